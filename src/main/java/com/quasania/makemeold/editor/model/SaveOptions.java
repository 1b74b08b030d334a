package com.quasania.makemeold.editor.model;

/**
 * Options for an export. The layers are kept after rendering; the caller clears them once the
 * picture has been written.
 */
public class SaveOptions {
    private final boolean clearViewsEnabled = false;

    public boolean isClearViewsEnabled() {
        return clearViewsEnabled;
    }
}
