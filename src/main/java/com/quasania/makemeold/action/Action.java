package com.quasania.makemeold.action;

/**
 * Base for actions; only the enabled flag can change after construction.
 */
public abstract class Action {
    private boolean enabled;

    Action(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return this.enabled;
    }
}
