package com.quasania.makemeold.editor.callback;

/**
 * Callback that a brush view calls as a stroke starts and as it ends.
 */
public interface EditorApi {
    void startBrush();

    void endBrush();
}
