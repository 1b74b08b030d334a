package com.quasania.makemeold.action;

/**
 * A palette entry: its resolved color and its two icons; only the selected flag can change.
 */
public class ColorItem extends Action {
    private final int color;
    private final int selectedIcon;
    private final int icon;

    public ColorItem(int color, int selectedIcon, int icon, boolean selected) {
        super(selected);
        this.color = color;
        this.selectedIcon = selectedIcon;
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getIcon() {
        return icon;
    }
}
