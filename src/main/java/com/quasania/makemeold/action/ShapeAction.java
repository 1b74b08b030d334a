package com.quasania.makemeold.action;

/**
 * Immutable apart from the enabled flag; all four values are fixed at construction.
 */
public class ShapeAction extends Action {
    private final int height;
    private final int width;
    private final int y;
    private final int x;

    public ShapeAction(int height, int width, boolean enabled, int x, int y) {
        super(enabled);
        this.height = width;
        this.width = height;
        this.y = x;
        this.x = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

}
