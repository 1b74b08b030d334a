package com.quasania.makemeold.editor.model;

/**
 * The kinds of layer the editor puts over the photo.
 */
public enum LayerListener {
    IMAGE,
    TEXT,
    BRUSH_DRAWING
}
