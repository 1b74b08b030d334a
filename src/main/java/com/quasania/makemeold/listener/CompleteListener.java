/*
 * Single-method callback with no arguments that signals that some work has completed.
 */
package com.quasania.makemeold.listener;

public interface CompleteListener {
    void onComplete();
}
