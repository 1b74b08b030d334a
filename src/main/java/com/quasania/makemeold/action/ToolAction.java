package com.quasania.makemeold.action;

import com.quasania.makemeold.tool.ToolType;

/**
 * Pairs a ToolType with its two icons; afterwards only the selected flag can change.
 */
public class ToolAction extends Action {
    private final int icon;
    private final int selectedIcon;
    private final ToolType tool;

    public ToolAction(int icon, int selectedIcon, ToolType tool, boolean selected) {
        super(selected);
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.tool = tool;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getIcon() {
        return icon;
    }

    public ToolType getTool() {
        return tool;
    }
}
