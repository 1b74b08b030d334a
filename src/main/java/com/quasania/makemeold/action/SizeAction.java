package com.quasania.makemeold.action;

/**
 * Immutable apart from the selected flag; both icons are fixed at construction.
 */
public class SizeAction extends Action {
    private final int selectedIcon;
    private final int icon;

    public SizeAction(int icon, int selectedIcon, boolean selected) {
        super(selected);
        this.selectedIcon = selectedIcon;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

}
