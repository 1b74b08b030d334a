/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * Listener called once initialization is complete.
 */
package com.google.android.gms.ads.v;

public interface c_2 {
    void a(b_2 initializationStatus);
}
