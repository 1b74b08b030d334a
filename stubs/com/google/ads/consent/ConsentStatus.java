/*
 * Stand-in for the ad consent service, which cannot be had here: named as the app calls it.
 * The consent a user gave for ads.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
