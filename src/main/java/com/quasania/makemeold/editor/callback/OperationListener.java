package com.quasania.makemeold.editor.callback;

/**
 * Callback that a layer calls to have itself taken out of the editor.
 */
public interface OperationListener {
    void onOperation();
}
