package com.quasania.makemeold.action;

import com.quasania.makemeold.tool.ToolType;

/**
 * Pairs a ToolType with a height and width; afterwards only the enabled flag can change.
 */
public class ToolAction extends Action {
    private final int height;
    private final int width;
    private final ToolType tool;

    public ToolAction(int height, int width, ToolType tool, boolean enabled) {
        super(enabled);
        this.height = height;
        this.width = width;
        this.tool = tool;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ToolType getTool() {
        return tool;
    }
}
