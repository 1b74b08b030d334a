/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * Listener of an interstitial; onAdClosed() is called when the ad is closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
