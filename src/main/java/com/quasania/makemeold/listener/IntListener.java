/*
 * Single-method callback that reports one int value to its implementer.
 */
package com.quasania.makemeold.listener;

public interface IntListener {
    void onValue(int value);
}
