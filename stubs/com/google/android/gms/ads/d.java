/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * An ad request, built by d.a_2 from the extras it was given.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class d {
    private final Map<Class<?>, Bundle> networkExtras;

    private d(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * The extras given for an adapter, or null.
     */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /**
     * Builder of a request.
     */
    public static class a_2 {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public a_2 a(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public d a() {
            return new d(new HashMap<>(networkExtras));
        }
    }
}
