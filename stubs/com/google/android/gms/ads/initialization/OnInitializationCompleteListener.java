/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * Listener called once initialization is complete.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
