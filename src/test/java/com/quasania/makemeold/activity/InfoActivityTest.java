/*
 * Drives the info screen the way a user reaches it: each test starts StartActivity, taps its Info
 * button, and launches InfoActivity with the intent that tap queued. It reuses StartActivityTest's
 * static helpers for starting, tapping and reading or writing the stored consent status, so a
 * status stored before open is what the screen finds. Back must finish the screen, Privacy must
 * fire a view intent at a page ending in privacypolicy.html, and Withdraw must reset the status to
 * UNKNOWN and bring the consent dialog back.
 */
package com.quasania.makemeold.activity;

import static com.quasania.makemeold.activity.StartActivityTest.start;
import static com.quasania.makemeold.activity.StartActivityTest.store;
import static com.quasania.makemeold.activity.StartActivityTest.stored;
import static com.quasania.makemeold.activity.StartActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quasania.makemeold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Opens the info screen from the start screen's Info button.
     */
    private static InfoActivity open() {
        StartActivity startActivity = start();
        tap(startActivity, R.id.InfoBtn);
        // getNextStartedActivity pops the intent the Info tap queued; starting InfoActivity with
        // it matches how the app opens the screen.
        return start(InfoActivity.class, shadowOf(startActivity).getNextStartedActivity());
    }

    @Test
    public void backCloses() {
        InfoActivity activity = open();
        tap(activity, R.id.BackBtn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyOpensPolicy() {
        InfoActivity activity = open();
        tap(activity, R.id.PrivacyBtn);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("privacypolicy.html"));
    }

    @Test
    public void withdrawShowsDialogAgain() {
        // An answered status is stored first so the dialog starts hidden, and only the withdraw
        // step can bring it back.
        store("PERSONALIZED");
        InfoActivity activity = open();
        assertFalse(activity.findViewById(R.id.consentDialogSimplified).isShown());
        assertTrue(activity.findViewById(R.id.WithdrawBtn).isShown());

        tap(activity, R.id.WithdrawBtn);
        assertEquals("UNKNOWN", stored());
        assertTrue(activity.findViewById(R.id.consentDialogSimplified).isShown());
    }
}
