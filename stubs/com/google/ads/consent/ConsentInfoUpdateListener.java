/*
 * Stand-in for the ad consent service, which cannot be had here: named as the app calls it.
 * Answer to a consent update request: the status, or why it failed.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
