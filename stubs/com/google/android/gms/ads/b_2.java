/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * Listener of an interstitial; a() is called when the ad is closed.
 */
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }
}
