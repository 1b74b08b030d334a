package com.quasania.makemeold.action;

import com.quasania.makemeold.editor.model.BrushListener;

public class BrushAction extends Action {
    private final int size;
    private final int color;
    private final BrushListener listener;

    /**
     * Takes color before size, while the fields are declared size then color, so match arguments
     * by position.
     */
    public BrushAction(int color, int size, BrushListener listener, boolean enabled) {
        super(enabled);
        this.size = size;
        this.color = color;
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public BrushListener getListener() {
        return listener;
    }
}
