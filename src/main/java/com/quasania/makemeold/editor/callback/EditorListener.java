package com.quasania.makemeold.editor.callback;

import com.quasania.makemeold.editor.model.LayerListener;

/**
 * Callback that hears about layers as they are added, removed and changed in the editor.
 */
public interface EditorListener {
    void onAddView(LayerListener viewType);

    void onRemoveView(LayerListener viewType);

    void onStartViewChange(LayerListener viewType);

    void onStopViewChange(LayerListener viewType);
}
