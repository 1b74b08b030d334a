/*
 * Stand-in for the mobile ads service, which cannot be had here: named as the app calls it.
 * The status handed to the initialization listener.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
