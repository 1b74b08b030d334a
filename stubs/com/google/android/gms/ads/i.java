/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * An interstitial: loaded once it has been given a request; showing it ends at once, as an ad
 * that is dismissed, in its listener's close callback.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    private b_2 listener;
    private boolean loaded;

    public i(Context context) {
    }

    /**
     * Takes the ad unit id; with no service behind it, every unit serves the same.
     */
    public void a(String adUnitId) {
    }

    public void a(d request) {
        loaded = request != null;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Whether an ad is loaded and can be shown.
     */
    public boolean b() {
        return loaded;
    }

    /**
     * Shows the loaded ad, which is closed at once.
     */
    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
