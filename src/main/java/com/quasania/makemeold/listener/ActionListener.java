/*
 * Single-method callback that hands a ShapeAction to its implementer.
 */
package com.quasania.makemeold.listener;

import com.quasania.makemeold.action.ShapeAction;

public interface ActionListener {
    void onAction(ShapeAction action);
}
