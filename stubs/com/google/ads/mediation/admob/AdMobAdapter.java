/*
 * Stand-in for the mobile ads service's adapter, which cannot be had here: the app only names its
 * class as the key of the extras it adds to a request.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
