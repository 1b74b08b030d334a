/*
 * Info screen with back, privacy-policy and withdraw-consent buttons, running the same consent
 * check and ad loading as the other screens through setupConsentDialog. Withdrawing stores UNKNOWN
 * as the consent status and reruns checkConsent, so in the region where the status is consulted
 * the consent panel can be shown again.
 */
package com.quasania.makemeold.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.quasania.makemeold.R;

public class InfoActivity extends ConsentAdActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView because it requests a window feature.
        setFullscreen();
        setContentView(R.layout.activity_info);
        // Needs the layout in place, since it looks up the consent panel and AdView.
        setupConsentDialog();
        setupInfoButtons();
    }

    private void setupInfoButtons()
    {
        ImageView backBtn = findViewById(R.id.BackBtn);
        backBtn.setOnClickListener(this);

        ImageView privacyBtn = findViewById(R.id.PrivacyBtn);
        privacyBtn.setOnClickListener(this);

        ImageView withdrawBtn = findViewById(R.id.WithdrawBtn);
        withdrawBtn.setOnClickListener(this);
        // Shown only in the EEA or where the location is unknown, the same condition under which
        // checkConsent consults the stored status.
        withdrawBtn.setVisibility(ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids not listed do nothing.
        switch (v.getId())
        {
            case R.id.BackBtn:
                onBackPressed();
                break;
            case R.id.PrivacyBtn:
                // Opens the privacy policy in whatever app handles ACTION_VIEW for this address.
                Uri uri = Uri.parse("http://www.developer.example/privacypolicy.html");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.WithdrawBtn:

                ConsentInformation cInfo = ConsentInformation.getInstance(getApplicationContext());
                // Resetting before checkConsent is what lets the UNKNOWN case bring back the
                // consent panel.
                cInfo.setConsentStatus(ConsentStatus.UNKNOWN);
                checkConsent();
                break;
        }

    }
}
