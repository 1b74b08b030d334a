package com.quasania.makemeold.action;

/**
 * Immutable apart from the enabled flag; the size is fixed at construction.
 */
public class SizeAction extends Action {
    private final int height;
    private final int width;

    public SizeAction(int height, int width, boolean enabled) {
        super(enabled);
        this.height = width;
        this.width = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
