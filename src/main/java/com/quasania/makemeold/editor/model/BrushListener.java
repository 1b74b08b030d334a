package com.quasania.makemeold.editor.model;

/**
 * The filters that PhotoEditorView can show the photo through; NONE shows it as it is.
 */
public enum BrushListener {
    NONE,
    AUTO_FIX,
    BRIGHTNESS,
    FILL_LIGHT,
    BLACK_WHITE,
    CONTRAST,
    VIGNETTE,
    GRAIN,
    DOCUMENTARY,
    GRAY_SCALE,
    SEPIA,
    DUE_TONE,
    TINT,
    NEGATIVE,
    TEMPERATURE,
    SATURATE,
    POSTERIZE,
    CROSS_PROCESS,
    LOMISH
}
