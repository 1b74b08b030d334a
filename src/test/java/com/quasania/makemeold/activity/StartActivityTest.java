/*
 * Exercises the start screen under Robolectric: its buttons, the permission requests behind Camera
 * and Gallery, the results that open the editor, and the ad-consent dialog with the ad requests it
 * leads to. The start and tap helpers idle the main looper after acting, so work posted during
 * setup or a click, such as the consent answer, has run before anything is asserted. Consent
 * status is read and written straight in a shared preferences file, so a test can preset it before
 * a screen starts. Several helpers here are also used by InfoActivityTest.
 */
package com.quasania.makemeold.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.quasania.makemeold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The Uri a gallery pick returns; the tests only compare its string form with the editor
     * intent's extra.
     */
    static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");

    /**
     * Starts a screen and lets the consent answer arrive.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible; the
        // extra idle then drains messages posted to the main looper during those steps.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static StartActivity start() {
        return start(StartActivity.class, null);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets any work the click posted to the main looper finish before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences consent() {
        return getApplication().getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    static void store(String status) {
        // commit writes synchronously, so the status is in place before the next screen starts and
        // reads it.
        consent().edit().putString("consent_status", status).commit();
    }

    static String stored() {
        // Returns null when no status has been written.
        return consent().getString("consent_status", null);
    }

    /**
     * Taps a button that needs permissions and returns the request, whose dialog it drops.
     */
    static PermissionsRequest ask(Activity activity, int id) {
        tap(activity, id);
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records the permission dialog as a started activity with this action;
        // popping it here leaves the started queue holding only what the screen itself starts
        // next.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadow.getNextStartedActivity().getAction());
        // The returned request carries the permission names and request code the screen asked
        // with.
        return shadow.getLastRequestedPermission();
    }

    static void assertEditorOn(Activity activity, String uri) {
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must be opened explicitly and carry the image Uri as a string extra under
        // this key.
        assertEquals(uri, editor.getStringExtra("StartActivity.Extra.ImageUri"));
    }

    /**
     * Takes the latest screen started for a result off both of Robolectric's stacks.
     */
    static IntentForResult forResult(Activity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A startActivityForResult call is recorded in both the for-result list and the plain
        // started list; popping only one would leave a stale entry that a later
        // getNextStartedActivity check would see.
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    static void pick(StartActivity activity, Intent result) {
        tap(activity, R.id.GalleryBtn);
        // Assumes storage is already granted, so the Gallery tap starts the chooser directly; the
        // result is sent back against that chooser intent, and result may be null to model an
        // empty pick.
        shadowOf(activity).receiveResult(forResult(activity).intent, RESULT_OK, result);
    }

    /**
     * Installs a camera app, as a device has, and clears FileProvider's cached roots.
     */
    static void addCamera() throws Exception {
        // Writing a 1x1 photo also clears FileProvider's cached roots, so the capture Uri the
        // screen builds resolves under this test's files dir.
        EditorTestSupport.writePhoto(1, 1);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity intents only resolve to activities whose filter includes the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        // Registers an activity matching ACTION_IMAGE_CAPTURE with the package manager, as a
        // device with a camera app would have.
        shadowOf(getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    static AdView banner(Activity activity) {
        return activity.findViewById(R.id.adView);
    }

    @Test
    public void startShowsButtonsAndGivesBannerItsRequest() {
        // A preset answer skips the dialog, so the banner gets the screen's request at once; with
        // no AdMob extras bundle it carries none of the non-personalized flags checked below.
        store("PERSONALIZED");
        StartActivity activity = start();
        for (int id : new int[] {R.id.CameraBtn, R.id.GalleryBtn, R.id.MoreAppsBtn, R.id.InfoBtn})
            assertTrue(activity.findViewById(id).isShown());
        assertFalse(activity.findViewById(R.id.consentDialogSimplified).isShown());
        assertNotNull(activity.adRequest);
        assertEquals(activity.adRequest, banner(activity).getAdRequest());
        assertNull(activity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void cameraAsksThenCapturesAndOpensEditor() throws Exception {
        addCamera();
        // Kept as a controller so the same screen can be recreated later in the test.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        String[] both = {CAMERA, WRITE_EXTERNAL_STORAGE};
        PermissionsRequest request = ask(activity, R.id.CameraBtn);
        assertArrayEquals(both, request.requestedPermissions);
        assertEquals(520, request.requestCode);
        // Until permissions are granted only the dialog starts, and ask already popped that, so
        // the queue must be empty.
        assertNull(shadow.getNextStartedActivity());

        // The shadow grant is set before the callback so the package state agrees with the answer
        // passed in.
        shadowOf(getApplication()).grantPermissions(both);
        activity.onRequestPermissionsResult(520, both, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        IntentForResult capture = forResult(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(52, capture.requestCode);
        // The camera is told to write into a content Uri under the app's FileProvider authority.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.quasania.makemeold.provider", output.getAuthority());

        shadow.receiveResult(capture.intent, RESULT_CANCELED, null);
        // A cancelled capture must not open the editor.
        assertNull(shadow.getNextStartedActivity());
        // The screen may be made anew while the camera app is in front.
        activity = controller.recreate().get();
        // The result arrives at the new instance with no data intent, so that instance must still
        // know the output Uri from before recreation for the editor extra to equal it.
        shadowOf(activity).receiveResult(capture.intent, RESULT_OK, null);
        assertEditorOn(activity, output.toString());
    }

    @Test
    public void galleryAsksThenPicksAndOpensEditor() {
        StartActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        String[] write = {WRITE_EXTERNAL_STORAGE};
        PermissionsRequest request = ask(activity, R.id.GalleryBtn);
        assertArrayEquals(write, request.requestedPermissions);
        // Gallery asks only for storage, with its own request code.
        assertEquals(521, request.requestCode);

        shadowOf(getApplication()).grantPermissions(write);
        activity.onRequestPermissionsResult(521, write, new int[] {PERMISSION_GRANTED});
        IntentForResult chooser = forResult(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(53, chooser.requestCode);
        // The chooser wraps a GET_CONTENT intent as its EXTRA_INTENT.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());

        // The picked Uri comes back as the result's data and is passed on unchanged to the editor.
        shadow.receiveResult(chooser.intent, RESULT_OK, new Intent().setData(PICTURE));
        assertEditorOn(activity, PICTURE.toString());
    }

    @Test
    public void deniedOrEmptyPickOpensNothing() {
        StartActivity activity = start();
        ask(activity, R.id.GalleryBtn);
        shadowOf(getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(521, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PERMISSION_DENIED});
        // After a denial the Gallery flow stops: no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A result without a picture is caught and opens nothing.
        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        pick(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionsGrantOnlyWhenAllAndAskOnlyMissing() throws Exception {
        addCamera();
        StartActivity activity = start();
        String[] both = {CAMERA, WRITE_EXTERNAL_STORAGE};
        ask(activity, R.id.CameraBtn);
        // The user allows storage but not the camera.
        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Results are matched by index to the permissions array: camera denied and storage granted
        // means not all are granted, so nothing starts.
        activity.onRequestPermissionsResult(520, both, new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A cancelled request answers with no results.
        shadowOf(getApplication()).grantPermissions(both);
        activity.onRequestPermissionsResult(520, both, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Revoking the camera leaves storage granted from above, so the next Camera tap should ask
        // only for the missing permission.
        shadowOf(getApplication()).denyPermissions(CAMERA);

        // On the next visit only the camera is asked for.
        assertArrayEquals(new String[] {CAMERA}, ask(start(), R.id.CameraBtn).requestedPermissions);
    }

    @Test
    public void moreAppsAndInfoOpen() {
        StartActivity activity = start();
        tap(activity, R.id.MoreAppsBtn);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // More apps opens a view intent on a Play store host; Info then starts InfoActivity by
        // explicit component.
        assertEquals("play.google.com", view.getData().getHost());

        tap(activity, R.id.InfoBtn);
        assertEquals(InfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentYesLoadsAds() {
        // No status is stored, so the dialog shows and no ad request exists yet.
        StartActivity activity = start();
        View dialog = activity.findViewById(R.id.consentDialogSimplified);
        assertTrue(dialog.isShown());
        // Both answers are wholly on the screen.
        Rect seen = new Rect();
        for (int id : new int[] {R.id.button_consent_yes, R.id.button_consent_no}) {
            View answer = activity.findViewById(id);
            // getGlobalVisibleRect returns true if any part is visible; equal heights also show
            // neither button is clipped vertically.
            assertTrue(answer.getGlobalVisibleRect(seen));
            assertEquals(answer.getHeight(), seen.height());
        }
        // No banner request may be made before the user answers.
        assertNull(banner(activity).getAdRequest());

        // Yes stores PERSONALIZED, hides the dialog, and only then gives the banner a request and
        // loads the interstitial.
        tap(activity, R.id.button_consent_yes);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals("PERSONALIZED", stored());
        assertNotNull(banner(activity).getAdRequest());
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void consentNoLoadsNonPersonalizedAdsNowAndLater() {
        StartActivity activity = start();
        tap(activity, R.id.button_consent_no);
        assertEquals("NON_PERSONALIZED", stored());
        // The screen's own preferences also get gad_rdp set to 1.
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", 0));
        Bundle extras = banner(activity).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        // The banner's AdMob extras carry npa as the string "1" and rdp as the int 1.
        assertEquals(1, extras.getInt("rdp"));

        // A second start finds NON_PERSONALIZED stored, skips the dialog and builds a
        // non-personalized request straight away.
        activity = start();
        assertFalse(activity.findViewById(R.id.consentDialogSimplified).isShown());
        assertEquals("1", activity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void failedConsentUpdateLoadsNothing() {
        // An unrecognised stored status: the screen must show no dialog and build no ad request at
        // all.
        store("garbage");
        StartActivity activity = start();
        assertFalse(activity.findViewById(R.id.consentDialogSimplified).isShown());
        assertNull(activity.adRequest);
        assertNull(banner(activity).getAdRequest());
    }

    @Test
    public void interstitialShowsBeforeEditor() {
        // Granting storage up front lets pick start the chooser without a permission round.
        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        StartActivity activity = start();
        Intent picked = new Intent().setData(PICTURE);
        // Before any answer the editor opens at once.
        pick(activity, picked);
        // Before consent there is no interstitial object at all, so nothing delays the editor.
        assertNull(activity.interstitialAd);
        assertEditorOn(activity, PICTURE.toString());

        tap(activity, R.id.button_consent_yes);
        assertTrue(activity.interstitialAd.isLoaded());
        pick(activity, picked);
        // The loaded interstitial is used up by the next pick, and the editor still opens with the
        // same Uri.
        assertFalse(activity.interstitialAd.isLoaded());
        assertEditorOn(activity, PICTURE.toString());
    }
}
