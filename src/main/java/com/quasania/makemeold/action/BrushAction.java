/*
 * Holds one brush option: an icon value for the normal state, one for the selected state, and the
 * BrushListener filter to apply. The selected flag comes from Action and can still change later.
 */
package com.quasania.makemeold.action;

import com.quasania.makemeold.editor.model.BrushListener;

public class BrushAction extends Action {
    private final int selectedIcon;
    private final int icon;
    private final BrushListener filter;

    public BrushAction(int icon, int selectedIcon, BrushListener filter, boolean selected) {
        super(selected);
        this.selectedIcon = selectedIcon;
        this.icon = icon;
        this.filter = filter;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public BrushListener getFilter() {
        return filter;
    }
}
