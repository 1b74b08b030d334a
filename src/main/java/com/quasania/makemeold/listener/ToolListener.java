/*
 * Single-method callback that hands a ToolType value to its implementer.
 */
package com.quasania.makemeold.listener;

import com.quasania.makemeold.tool.ToolType;

public interface ToolListener {
    void onElement(ToolType element);
}
