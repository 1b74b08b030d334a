/*
 * Fixed set of five tool kinds, which ToolAction pairs with its icons.
 */
package com.quasania.makemeold.tool;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    STICKER
}
