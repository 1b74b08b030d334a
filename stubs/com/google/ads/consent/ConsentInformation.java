/*
 * Stand-in for the ad consent service, which cannot be had here: named as the app calls it.
 * Keeps the status in SharedPreferences and answers an update request with the stored status on
 * the main thread. No server can say where the user is, so the location counts as unknown.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String KEY_STATUS = "consent_status";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /**
     * Answers with the stored status, or with an error when the stored value is not a status.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final String stored = preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConsentStatus status;
                try {
                    status = ConsentStatus.valueOf(stored);
                } catch (IllegalArgumentException e) {
                    listener.onFailedToUpdateConsentInfo("Unknown consent status: " + stored);
                    return;
                }
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(KEY_STATUS, status.name()).apply();
    }

    /**
     * Whether the request location is in the EEA or unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
