package com.quasania.makemeold.photoeditor.views;

import com.quasania.makemeold.editor.callback.OperationListener;

/**
 * A layer that is placed in edit mode and confirmed or cancelled from the editor screen.
 */
public interface EditableView {
    /**
     * Shows or hides the edit frame and handles; outside edit mode the layer takes no touches.
     */
    void setInEdit(boolean inEdit);

    /**
     * The listener that takes this layer out of the editor.
     */
    OperationListener getOperationListener();
}
