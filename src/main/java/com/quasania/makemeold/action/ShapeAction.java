/*
 * Describes one shape choice: an icon value for the unselected state and one for the selected
 * state, plus a category and a count. This type is the argument that ActionListener.onAction
 * receives.
 */
package com.quasania.makemeold.action;

/**
 * Immutable apart from the selected flag; all four values are fixed at construction.
 */
public class ShapeAction extends Action {
    private final int selectedIcon;
    private final int icon;
    private final int category;
    private final int count;

    public ShapeAction(int icon, int selectedIcon, boolean selected, int category, int count) {
        super(selected);
        this.selectedIcon = selectedIcon;
        this.icon = icon;
        this.category = category;
        this.count = count;
    }

    public int getIcon() {
        return icon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }


    public int getCount() {
        return count;
    }

    public int getCategory() {
        return category;
    }

}
