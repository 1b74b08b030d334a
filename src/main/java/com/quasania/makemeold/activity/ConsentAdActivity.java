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
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.v.c_2;
import com.quasania.makemeold.R;

/**
 * Base for screens with the consent dialog and ads. Subclasses call setupConsentDialog after
 * setContentView.
 */
public abstract class ConsentAdActivity extends BaseActivity
{
    private ConstraintLayout consentDialog;

    // adRequest stays null until ads have been loaded
    protected d adRequest;
    protected i interstitialAd;

    private void loadBanner(d adRequest)
    {
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.a(adRequest);
    }

    private void loadNonPersonalizedAds()
    {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // gad_rdp in the preferences and rdp in the extras flag restricted data processing; npa=1
        // requests non-personalized ads.
        editor.putInt("gad_rdp", 1);
        editor.apply();

        k.a(this, new c_2() {
            @Override
            public void a(com.google.android.gms.ads.v.b_2 initializationStatus) {}
        });

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        extras.putInt("rdp", 1);
        d.a_2 builder = new d.a_2();
        builder.a(AdMobAdapter.class, extras);
        // Set before onAction and loadBanner, which both use it; showAdAndEdit also checks it for
        // null.
        adRequest = builder.a();
        onAction(adRequest);
        loadBanner(adRequest);
    }

    private void loadPersonalizedAds()
    {
        k.a(this, new c_2() {
            @Override
            public void a(com.google.android.gms.ads.v.b_2 initializationStatus) {}
        });

        d.a_2 builder = new d.a_2();
        adRequest = builder.a();
        onAction(adRequest);
        loadBanner(adRequest);
    }

    void onAction(d adRequest)
    {
        // Each call replaces the interstitial, so only the one from the latest request is kept.
        interstitialAd = new i(getApplicationContext());
        interstitialAd.a("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.a(adRequest);
    }

    void checkConsent()
    {
        ConsentInformation consentInformation = ConsentInformation.a(getApplicationContext());
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.a(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void a(ConsentStatus consentStatus) {

                ConsentInformation cInfo = ConsentInformation.a(getApplicationContext());

                // The returned status is consulted only when d() is true; otherwise personalized
                // ads load without the dialog.
                if (!cInfo.d())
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
                            // Ads stay unloaded until the user answers in the dialog.
                            consentDialog.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            }

            // On failure nothing loads, so adRequest stays null and no interstitial is shown.
            @Override
            public void a(String errorDescription) {
                // User's consent status failed to update.

                Log.e("Consent", errorDescription);
            }
        });
    }

    void setupConsentDialog()
    {
        // Requires the layout to be set already; these ids are looked up in it.
        consentDialog = (ConstraintLayout) findViewById(R.id.consentDialogSimplified);
        TextView consentText = (TextView) findViewById(R.id.textViewConsent_text);
        consentText.setMovementMethod(LinkMovementMethod.getInstance());

        Button button = (Button) findViewById(R.id.button_consent_yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each answer hides the dialog, stores the status, then loads the matching kind of
                // ads.
                consentDialog.setVisibility(View.GONE);

                ConsentInformation cInfo = ConsentInformation.a(getApplicationContext());
                cInfo.a(ConsentStatus.PERSONALIZED);
                loadPersonalizedAds();

            }
        });

        button = (Button) findViewById(R.id.button_consent_no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                consentDialog.setVisibility(View.GONE);

                ConsentInformation cInfo = ConsentInformation.a(getApplicationContext());
                cInfo.a(ConsentStatus.NON_PERSONALIZED);
                loadNonPersonalizedAds();

            }
        });

        // The first consent check runs as soon as the dialog is wired.
        checkConsent();
    }

}
