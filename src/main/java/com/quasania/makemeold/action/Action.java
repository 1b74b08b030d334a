package com.quasania.makemeold.action;

/**
 * Base for actions; only the selected flag can change after construction.
 */
public abstract class Action {
    private boolean selected;

    Action(boolean selected) {
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
