/*
 * Single-method callback that passes a BrushListener value to its implementer.
 */
package com.quasania.makemeold.listener;

import com.quasania.makemeold.editor.model.BrushListener;

public interface ElementListener {
    void onElement(BrushListener element);
}
