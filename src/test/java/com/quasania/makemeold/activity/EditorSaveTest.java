/*
 * Runs the editor's filter strip, undo and redo, save, share and back navigation on photos written
 * through EditorTestSupport. Results are checked through visible state, started intents, snackbar
 * text and the pixels of saved images. The static helpers click or tap by id and idle the main
 * looper after each action. save presses the save button and the short dialog's apply, then waits
 * for the loading view to hide before the asserts run.
 */
package com.quasania.makemeold.activity;

import static com.quasania.makemeold.activity.EditorTestSupport.openEditor;
import static com.quasania.makemeold.activity.EditorTestSupport.waitFor;
import static com.quasania.makemeold.activity.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.quasania.makemeold.R;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;
import com.quasania.makemeold.util.ImageSaverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters, undo and redo, save, share and back in the editor on a real photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {
    /**
     * Used both to grant the permission and as the permissions passed back to
     * onRequestPermissionsResult.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at position in the list with the given id. */
    private static void tap(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        view.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is only found after the scroll and idle above have bound it.
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Puts the first sticker of a category on the photo, confirmed if asked. */
    private static void addSticker(Activity activity, boolean confirm) {
        tap(activity, R.id.rvStickerView, 0);
        tap(activity, R.id.rvStickerListView, 0);
        if (confirm) {
            click(activity, R.id.confirmBtn);
        }
    }

    private static PhotoEditorView editor(Activity activity) {
        return activity.findViewById(R.id.photoEditorView);
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) editor(activity).getSource().getDrawable()).getBitmap();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Which of undo and redo show enabled; each disabled twin must show otherwise. */
    private static String history(Activity activity) {
        // Exactly one of each button and its disabled twin must be visible; the result reads, for
        // example, "undo -".
        assertNotEquals(shows(activity, R.id.imgBtnUndo), shows(activity, R.id.imgBtnUndoDisabled));
        assertNotEquals(shows(activity, R.id.imgBtnRedo), shows(activity, R.id.imgBtnRedoDisabled));
        return (shows(activity, R.id.imgBtnUndo) ? "undo" : "-")
                + (shows(activity, R.id.imgBtnRedo) ? " redo" : " -");
    }

    private static String message(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar has been shown.
        return text == null ? null : text.getText().toString();
    }

    /** Saves from the short dialog and waits until the loading animation hides. */
    private static void save(Activity activity) throws Exception {
        click(activity, R.id.imgBtnSave);
        click(activity, R.id.save_dialog_simplified_apply);
        waitFor(() -> !shows(activity, R.id.loadDialog));
    }

    private static Bitmap read(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void filtersShowThePhotoEachInItsOwnWay() throws Exception {
        Uri uri = writePhoto(64, 32);
        // Mid tones, which every filter changes, in place of pure red and blue.
        Bitmap photo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                // Channels step with x and y: red 60 to 186, green 80 to 173, blue 150 down to 87,
                // so no channel reaches 0 or 255.
                photo.setPixel(x, y, Color.rgb(60 + 2 * x, 80 + 3 * y, 150 - x));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditImageActivity activity = openEditor(uri);
        List<Bitmap> seen = new ArrayList<>();
        seen.add(shown(activity));
        int[] before = pixels(seen.get(0));
        tap(activity, R.id.rvConstraintTools, 3);
        // Filters 1 to 18 must each give an image unlike the original and unlike every filter
        // before it; cell 0, tapped at the end, brings back the original.
        for (int filter = 1; filter <= 18; filter++) {
            tap(activity, R.id.rvFilterView, filter);
            for (Bitmap other : seen) {
                assertFalse("filter " + filter, shown(activity).sameAs(other));
            }
            seen.add(shown(activity));
            int[] after = pixels(shown(activity));
            for (int p = 0; p < after.length; p++) {
                int r = Color.red(after[p]), g = Color.green(after[p]), b = Color.blue(after[p]);
                // Three filters get checks on every pixel: 9 must give equal channels, 10 a warm
                // order of red, green, blue, and 13 the inverse of each RGB channel with alpha
                // ignored.
                if (filter == 9) {
                    assertTrue("gray scale", r == g && g == b);
                } else if (filter == 10) {
                    assertTrue("sepia", r >= g && g >= b && r > b);
                } else if (filter == 13) {
                    // For example, an original (60, 80, 150) must become (195, 175, 105).
                    assertEquals("negative", 0xFFFFFF - (before[p] & 0xFFFFFF), after[p] & 0xFFFFFF);
                }
            }
        }
        tap(activity, R.id.rvFilterView, 0);
        assertTrue(shown(activity).sameAs(seen.get(0)));
    }

    @Test
    public void undoAndRedoFollowTheLayers() throws Exception {
        EditImageActivity activity = openEditor(writePhoto(200, 100));
        PhotoEditorView editor = editor(activity);
        // On a fresh editor both undo and redo are disabled.
        assertEquals("- -", history(activity));
        addSticker(activity, false);
        View sticker = editor.getChildAt(1);
        // Both disabled while the sticker waits in the confirm panel.
        assertEquals("- -", history(activity));
        click(activity, R.id.confirmBtn);
        assertEquals("undo -", history(activity));
        // A stroke with the paint tool.
        tap(activity, R.id.rvConstraintTools, 1);
        View brush = editor.getChildAt(editor.getChildCount() - 1);
        // A down and an up with no move make a stroke on the brush layer that the paint tool
        // added; the first undo removes that layer itself.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 120, 0));
        click(activity, R.id.imgBtnUndo);
        assertEquals(-1, editor.indexOfChild(brush));
        assertEquals("undo redo", history(activity));
        click(activity, R.id.imgBtnUndo);
        assertEquals(-1, editor.indexOfChild(sticker));
        assertEquals("- redo", history(activity));
        // Redo restores in the same order, the sticker first and then the brush, leaving undo
        // enabled and redo disabled.
        click(activity, R.id.imgBtnRedo);
        assertTrue(editor.indexOfChild(sticker) > 0);
        click(activity, R.id.imgBtnRedo);
        assertTrue(editor.indexOfChild(brush) > 0);
        assertEquals("undo -", history(activity));
    }

    @Test
    public void saveWritesTheShownAreaWithItsLayersAndShowsIt() throws Exception {
        // A stored consent makes ads load on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.ads.consent", 0)
                .edit().putString("consent_status", "PERSONALIZED").commit();
        EditImageActivity activity = openEditor(writePhoto(200, 100));
        final boolean[] adShown = {false};
        // The subclass records that show was called, so the test can see the ad appear after the
        // save.
        activity.interstitialAd = new InterstitialAd(activity) {
            @Override
            public void show() {
                adShown[0] = true;
                super.show();
            }
        };
        activity.interstitialAd.loadAd(activity.adRequest);
        addSticker(activity, true);
        tap(activity, R.id.rvConstraintTools, 3);
        // Filter 13 is the negative, so the red and blue halves become cyan and yellow.
        tap(activity, R.id.rvFilterView, 13);
        View area = editor(activity).getSource();
        // Dismiss and cancel each close the short dialog without saving.
        click(activity, R.id.imgBtnSave);
        click(activity, R.id.save_dialog_simplified_dismiss);
        assertFalse(shows(activity, R.id.saveDialogSimplified));
        click(activity, R.id.imgBtnSave);
        click(activity, R.id.save_dialog_simplified_cancel);
        assertFalse(shows(activity, R.id.saveDialogSimplified));
        // Asks to write first.
        save(activity);
        assertFalse(shows(activity, R.id.saveDialogSimplified));
        // The save first asks for write permission with request code 523, and the result below is
        // passed back with that same code.
        assertEquals(523, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // A grant result of 0 (PERMISSION_GRANTED) lets the waiting save go on.
        activity.onRequestPermissionsResult(523, WRITE, new int[]{0});
        waitFor(() -> !shows(activity, R.id.loadDialog));
        assertTrue(adShown[0]);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", activity.getContentResolver().getType(view.getData()));
        Bitmap saved = read(activity, view.getData());
        // The file has the size of the shown source view, not of the 200x100 photo.
        assertEquals(area.getWidth(), saved.getWidth());
        assertEquals(area.getHeight(), saved.getHeight());
        // The negative of red and blue, with the sticker over them.
        assertEquals(Color.CYAN, saved.getPixel(2, 2));
        assertEquals(Color.YELLOW, saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3));
        // Every pixel that is neither cyan nor yellow counts as sticker; more than 100 such pixels
        // shows that the layer was drawn into the file.
        int sticker = 0;
        for (int pixel : pixels(saved)) {
            sticker += pixel == Color.CYAN || pixel == Color.YELLOW ? 0 : 1;
        }
        assertTrue(sticker > 100);
        assertEquals("Image saved", message(activity));
        // The saved picture is the new source, without layers, and the strip starts at Original.
        assertEquals(1, editor(activity).getChildCount());
        assertTrue(shown(activity).sameAs(saved));
        assertEquals("- -", history(activity));
        // Filter 13 on the saved negative gives red back at (2, 2), so filters now start from the
        // saved picture.
        tap(activity, R.id.rvFilterView, 13);
        assertEquals(Color.RED, shown(activity).getPixel(2, 2));
    }

    @Test
    public void aDeniedFailedRenderOrWriteKeepsTheLayers() throws Exception {
        EditImageActivity activity = openEditor(writePhoto(200, 100));
        PhotoEditorView editor = editor(activity);
        addSticker(activity, true);
        save(activity);
        // A result of -1 (PERMISSION_DENIED) stops the save: the loader hides and no snackbar
        // appears.
        activity.onRequestPermissionsResult(523, WRITE, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(activity, R.id.loadDialog));
        assertNull(message(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Nothing to draw: the render fails.
        editor.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        save(activity);
        assertEquals("Failed to save the image", message(activity));
        assertEquals(2, editor.getChildCount());
        editor.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Registering the full media store under the media authority makes the write fail with a
        // no space message.
        Robolectric.setupContentProvider(ImageSaverTest.FullMediaStore.class, "media");
        save(activity);
        assertEquals("No space left", message(activity));
        assertEquals(2, editor.getChildCount());
        // Drains every started intent; none may be a chooser, since no save completed.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    @Test
    public void shareSavesThenOffersTheImageStream() throws Exception {
        EditImageActivity activity = openEditor(writePhoto(200, 100));
        click(activity, R.id.imgBtnShare);
        // Asked for storage first, the share goes on once it is allowed.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Takes the intent started before the grant off the queue, so the next one read is the
        // chooser that follows the grant.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(request, WRITE, new int[]{0});
        waitFor(() -> !shows(activity, R.id.loadDialog));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The streamed file must equal the shown source, since nothing was edited.
        assertTrue(read(activity, stream).sameAs(shown(activity)));
        assertEquals("Image saved", message(activity));
    }

    @Test
    public void backCancelsLeavesTheListAsksToSaveOrCloses() throws Exception {
        Uri photo = writePhoto(200, 100);
        EditImageActivity activity = openEditor(photo);
        addSticker(activity, false);
        // Back with a pending sticker cancels it: only the source remains and the confirm panel
        // hides.
        activity.onBackPressed();
        assertEquals(1, editor(activity).getChildCount());
        assertFalse(shows(activity, R.id.confirmView));
        // From a sticker list back to the categories.
        tap(activity, R.id.rvStickerView, 1);
        click(activity, R.id.imgBtnBack);
        assertTrue(shows(activity, R.id.imgBtnHome));
        assertFalse(shows(activity, R.id.imgBtnBack));
        // With history the long save dialog: close, save, discard and leave.
        addSticker(activity, true);
        // With a confirmed sticker in the history, home opens the long save dialog, and close
        // hides it again.
        click(activity, R.id.imgBtnHome);
        click(activity, R.id.save_dialog_close);
        assertFalse(shows(activity, R.id.saveDialog));
        click(activity, R.id.imgBtnHome);
        assertTrue(shows(activity, R.id.saveDialog));
        // Apply starts a save, which asks for write permission with code 523.
        click(activity, R.id.save_dialog_apply);
        assertFalse(shows(activity, R.id.saveDialog));
        assertEquals(523, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(activity, R.id.imgBtnHome);
        assertFalse(activity.isFinishing());
        // Cancel in the long dialog discards the edits and finishes the activity.
        click(activity, R.id.save_dialog_cancel);
        assertTrue(activity.isFinishing());
        // With no history the screen closes.
        EditImageActivity untouched = openEditor(photo);
        // A second editor with no history closes at once when home is pressed.
        click(untouched, R.id.imgBtnHome);
        assertTrue(untouched.isFinishing());
    }
}
