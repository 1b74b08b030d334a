/*
 * Obtains ad consent and loads a banner and an interstitial to match it. setupConsentDialog must
 * run after setContentView: it wires the in-layout consent panel and its two buttons, then calls
 * checkConsent, which asks the consent SDK for the current status and loads personalized ads,
 * loads non-personalized ads, or shows the panel for the user to choose. Both load paths
 * initialize MobileAds, store one AdRequest in the shared adRequest field and pass it to a new
 * InterstitialAd and to the layout's AdView. Subclasses read adRequest and interstitialAd to
 * decide whether an interstitial can be shown.
 */
package com.quasania.makemeold.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quasania.makemeold.R;

public abstract class ConsentAdActivity extends BaseActivity
{
    /**
     * Assigned in setupConsentDialog; the UNKNOWN branch and both button handlers use it, so setup
     * must come before any consent check.
     */
    private ConstraintLayout consentDialog;

    // adRequest stays null until ads have been loaded
    protected AdRequest adRequest;
    /**
     * Replaced by a new instance on every load; null until the first load.
     */
    protected InterstitialAd interstitialAd;

    private void loadBanner(AdRequest adRequest)
    {
        // The subclass layout must contain an AdView with id adView.
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    private void loadNonPersonalizedAds()
    {
        // getPreferences is private to this activity class, so the gad_rdp value is stored per
        // activity.
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gad_rdp", 1);
        editor.apply();

        // The empty listener means loading goes on without waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        Bundle extras = new Bundle();
        // These extras, passed to the AdMob adapter, and the preference write are the only
        // differences from the personalized path.
        extras.putString("npa", "1");
        extras.putInt("rdp", 1);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        // Set before loadInterstitial and loadBanner, which both use it; showAdAndEdit also checks
        // it for null.
        adRequest = builder.build();
        loadInterstitial(adRequest);
        loadBanner(adRequest);
    }

    private void loadPersonalizedAds()
    {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Plain request with no network extras.
        AdRequest.Builder builder = new AdRequest.Builder();
        adRequest = builder.build();
        loadInterstitial(adRequest);
        loadBanner(adRequest);
    }

    void loadInterstitial(AdRequest adRequest)
    {
        // Each call drops the previous interstitial and any listener on it; the application
        // context keeps the ad from holding this activity.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(adRequest);
    }

    void checkConsent()
    {
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-0000000000000000"};
        // The callback is asynchronous; until it runs, no ads load and adRequest stays null.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                ConsentInformation cInfo = ConsentInformation.getInstance(getApplicationContext());

                // The returned status is consulted only in the EEA or where the location is
                // unknown; otherwise personalized ads load without the dialog.
                if (!cInfo.isRequestLocationInEeaOrUnknown())
                    loadPersonalizedAds();
                else
                {
                    // User's consent status successfully updated.
                    switch (consentStatus)
                    {
                        case PERSONALIZED:
                            loadPersonalizedAds();
                            break;
                        case NON_PERSONALIZED:
                            loadNonPersonalizedAds();
                            break;
                        case UNKNOWN:
                            // In this case ads load only after one of the panel's buttons is
                            // pressed.
                            consentDialog.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

                Log.e("Consent", errorDescription);
            }
        });
    }

    void setupConsentDialog()
    {
        consentDialog = findViewById(R.id.consentDialogSimplified);
        TextView consentText = findViewById(R.id.textViewConsent_text);
        // LinkMovementMethod makes links inside the consent text clickable.
        consentText.setMovementMethod(LinkMovementMethod.getInstance());

        Button button = findViewById(R.id.button_consent_yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the panel, stores the choice so later checks return it, then loads ads of
                // the chosen kind; the no button mirrors this.
                consentDialog.setVisibility(View.GONE);

                ConsentInformation cInfo = ConsentInformation.getInstance(getApplicationContext());
                cInfo.setConsentStatus(ConsentStatus.PERSONALIZED);
                loadPersonalizedAds();

            }
        });

        button = findViewById(R.id.button_consent_no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                consentDialog.setVisibility(View.GONE);

                ConsentInformation cInfo = ConsentInformation.getInstance(getApplicationContext());
                cInfo.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                loadNonPersonalizedAds();

            }
        });

        // Runs last so the panel and both buttons are wired before any callback can show the
        // panel.
        checkConsent();
    }

}
