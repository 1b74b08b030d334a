/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * Initializes the service; with nothing to start, the listener is called back at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.v.b_2;
import com.google.android.gms.ads.v.c_2;

public class k {
    public static void a(Context context, c_2 listener) {
        if (listener != null) {
            listener.a(new b_2());
        }
    }
}
