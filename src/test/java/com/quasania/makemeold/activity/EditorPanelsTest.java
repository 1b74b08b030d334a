/*
 * Drives the editor through taps, clicks and synthetic touches on a 640x320 photo, and checks
 * results from rendered pixels and from private fields read by reflection. Each test opens a fresh
 * editor in open, and close tears Glide down afterwards. The helpers tap list cells by adapter
 * position or click views by id, then idle the main looper so layout and posted work settle before
 * the asserts. drag and pinch draw the sticker first so its handles exist, and a panel counts as
 * shown when its left edge is at 0.
 */
package com.quasania.makemeold.activity;

import static com.quasania.makemeold.activity.EditorTestSupport.intField;
import static com.quasania.makemeold.activity.EditorTestSupport.openEditor;
import static com.quasania.makemeold.activity.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasania.makemeold.R;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;
import com.quasania.makemeold.photoeditor.views.StickerTextView;
import com.quasania.makemeold.photoeditor.views.StickerView;
import com.quasania.makemeold.util.EncryptedAssetLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * The editor opened on a 640x320 photo (red left, blue right), used through its views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {
    private EditImageActivity activity;
    private PhotoEditorView editorView;

    @Before
    public void open() throws Exception {
        activity = openEditor(writePhoto(640, 320));
        editorView = activity.findViewById(R.id.photoEditorView);
    }

    @After
    public void close() {
        Glide.tearDown();
    }

    @Test
    public void loadShowsPhotoFitted() throws Exception {
        ImageView source = editorView.getSource();
        Bitmap shot = shot(source);
        // Halved to the 320 px screen width and centred in the 320x260 editor area.
        assertEquals(320, shot.getWidth());
        assertEquals(160, shot.getHeight());
        // The image is 160 high in a 260 high area, so centring gives (260 - 160) / 2 = 50 for its
        // top.
        assertEquals(50, source.getTop());
        // Both samples are at mid height 80: x 5 lies in the red left half and x 315 in the blue
        // right half.
        assertEquals(Color.RED, shot.getPixel(5, 80));
        assertEquals(Color.BLUE, shot.getPixel(315, 80));
        assertEquals(320, intField(activity, "imageWidth"));
        assertEquals(160, intField(activity, "imageHeight"));
        assertEquals(320, intField(activity, "viewWidth"));
        assertEquals(260, intField(activity, "viewHeight"));
        ImageView loading = activity.findViewById(R.id.loadDialogImage);
        // Once the photo is in place, the loading animation must have stopped and its dialog must
        // be gone.
        assertFalse(((AnimationDrawable) loading.getDrawable()).isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.loadDialog).getVisibility());
    }

    @Test
    public void toolBarSwitchesPanels() {
        int[] icons = {R.drawable.stickers_on, R.drawable.paint_on, R.drawable.text_on,
                R.drawable.filters_on};
        int[] panels = {R.id.rvStickerView, R.id.paintView, R.id.rvTextView, R.id.rvFilterView};
        // Tool 0 starts selected, so it is checked without a tap; after each later tap, only that
        // tool's highlighted icon and panel are expected.
        for (int tool = 0; tool < 4; tool++) {
            if (tool > 0) {
                tap(R.id.rvConstraintTools, tool);
            }
            for (int i = 0; i < 4; i++) {
                assertEquals(i == tool, shows(cell(R.id.rvConstraintTools, i), icons[i]));
                assertEquals(i == tool, onScreen(panels[i]));
            }
        }
        // Paint adds a brush layer; a second tap on it does nothing.
        tap(R.id.rvConstraintTools, 1);
        int layers = editorView.getChildCount();
        tap(R.id.rvConstraintTools, 1);
        assertEquals(layers, editorView.getChildCount());
        assertTrue(onScreen(R.id.paintView));
    }

    @Test
    public void stickerIsPlacedEditedAndConfirmed() throws Exception {
        // Each of the six categories opens a list of ten stickers; back returns to the categories
        // every time except after the last, whose list stays open for the pick below.
        for (int category = 0; category < 6; category++) {
            tap(R.id.rvStickerView, category);
            RecyclerView list = activity.findViewById(R.id.rvStickerListView);
            assertTrue(onScreen(list.getId()));
            assertEquals(10, list.getAdapter().getItemCount());
            if (category < 5) {
                click(R.id.imgBtnBack);
            }
        }
        // Cell 2 of the sixth category is expected to carry the decrypted full-size asset
        // stickers/t6/3 as its bitmap.
        tap(R.id.rvStickerListView, 2);
        // Child 0 is the photo source, so the first added layer is child 1.
        View sticker = editorView.getChildAt(1);
        Bitmap asset = EncryptedAssetLoader.loadEncryptedBitmap(activity, "stickers/t6/3", "_full", ".png");
        assertTrue(((Bitmap) field(sticker, "bitmap")).sameAs(asset));
        assertTrue((Boolean) field(sticker, "inEdit"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmView).getVisibility());
        // The 240 px sticker starts at scale 0.75 around (160, 160).
        Matrix matrix = (Matrix) field(sticker, "matrix");
        drag(sticker, 160, 160, 140, 130);
        assertMaps(matrix, 120, 120, 140, 130);
        // The handle on corner (w, h) scales about the centre, the one on (0, h) turns it.
        drag(sticker, 230, 220, 248, 238);
        // At scale 0.75, centre to corner is 90 px; moving corner (w, h) from (230, 220) to (248,
        // 238) makes it 108, so the scale is 0.9, corner (0, 0) sits at (32, 22) and (0, h) at
        // (32, 238).
        assertMaps(matrix, 240, 240, 248, 238);
        // Dragging (0, h) from (32, 238) to (32, 22) turns its offset from the centre, (-108,
        // 108), into (-108, -108): a quarter turn about (140, 130) that carries corner (0, 0) to
        // (248, 22).
        drag(sticker, 32, 238, 32, 22);
        assertMaps(matrix, 0, 240, 32, 22);
        // The handle on corner (0, 0), now at (248, 22), mirrors it about its centre.
        drag(sticker, 248, 22, 248, 22);
        assertMaps(matrix, 0, 0, 32, 22);
        // The mirror keeps the centre fixed, so bitmap point (120, 120) still lands on (140, 130).
        assertMaps(matrix, 120, 120, 140, 130);

        // Confirming ends edit mode but keeps the layer in place and makes undo available.
        click(R.id.confirmBtn);
        assertFalse((Boolean) field(sticker, "inEdit"));
        assertEquals(sticker, editorView.getChildAt(1));
        assertEquals(View.GONE, activity.findViewById(R.id.confirmView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBtnUndo).getVisibility());
    }

    @Test
    public void pendingStickerIsReplacedOrCancelled() {
        tap(R.id.rvStickerView, 0);
        tap(R.id.rvStickerListView, 0);
        View first = editorView.getChildAt(1);
        // Picking again, even the same sticker, replaces the pending one.
        tap(R.id.rvStickerListView, 0);
        // Two children: the source plus a single pending sticker, the second pick having taken the
        // first one's place.
        assertEquals(2, editorView.getChildCount());
        assertNotSame(first, editorView.getChildAt(1));
        // Cancel removes it, and neither sticker can be redone.
        click(R.id.cancelBtn);
        assertEquals(1, editorView.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.confirmView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgBtnRedo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgBtnUndo).getVisibility());
        // After cancel, the category panel is back on screen.
        assertTrue(onScreen(R.id.rvStickerView));
    }

    @Test
    public void pinchScalesStickerAndTextWhereverTheyStand() throws Exception {
        tap(R.id.rvStickerView, 0);
        tap(R.id.rvStickerListView, 0);
        View sticker = editorView.getChildAt(1);
        // Moved to the left edge, both still shrink by the pinch's 0.955.
        drag(sticker, 190, 160, 10, 160);
        // width gives the length of one bitmap pixel under the matrix, so the pinch ratio can be
        // compared directly.
        float width = width(sticker);
        pinch(sticker);
        assertEquals(width * 0.955f, width(sticker), 0.01);
        click(R.id.confirmBtn);
        tap(R.id.rvConstraintTools, 2);
        tap(R.id.rvTextView, 0);
        ((EditText) activity.findViewById(R.id.add_text_edit_text)).setText("Hi");
        click(R.id.addTextConfirmBtn);
        View text = editorView.getChildAt(2);
        // The text is dragged 280 px left, past the editor's left edge, before it is pinched.
        drag(text, 100, 160, -180, 160);
        pinch(text);
        // An expected width of exactly the pinch ratio means the text started at scale 1.
        assertEquals(0.955f, width(text), 0.001);
        // New text starts again from the 600x200 text bitmap centred on (160, 160).
        ((StickerTextView) text).setTextAndColor("Bye", Color.WHITE);
        // Bitmap centre (300, 100) maps to (160, 160), so setting new text undoes the earlier
        // drag.
        assertMaps((Matrix) field(text, "matrix"), 300, 100, 160, 160);
    }

    @Test
    public void textIsPlacedInChosenColour() throws Exception {
        tap(R.id.rvConstraintTools, 2);
        tap(R.id.rvTextView, 0);
        View dialog = activity.findViewById(R.id.addTextDialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // Picks colour cell 2; the shot below expects more than 20 pixels of the navy picker
        // colour.
        tap(R.id.add_text_color_picker_recycler_view, 2);
        ((EditText) activity.findViewById(R.id.add_text_edit_text)).setText("Hi");
        click(R.id.addTextConfirmBtn);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmView).getVisibility());
        View text = editorView.getChildAt(1);
        assertTrue(count(shot(text), ContextCompat.getColor(activity, R.color.navy_color_picker)) > 20);
    }

    @Test
    public void addTextDialogCancelDefaultAndEmpty() throws Exception {
        tap(R.id.rvConstraintTools, 2);
        tap(R.id.rvTextView, 0);
        View dialog = activity.findViewById(R.id.addTextDialog);
        EditText input = activity.findViewById(R.id.add_text_edit_text);
        // Cancel with nothing typed closes the dialog and adds no layer, leaving only the source.
        click(R.id.addTextCancelBtn);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(1, editorView.getChildCount());
        assertTrue(onScreen(R.id.rvTextView));
        // With no colour picked the text is white.
        tap(R.id.rvTextView, 0);
        input.setText("Hi");
        click(R.id.addTextConfirmBtn);
        // Confirming commits the text, so the next shot draws it without edit handles.
        click(R.id.confirmBtn);
        assertTrue(count(shot(editorView.getChildAt(1)), Color.WHITE) > 20);
        // Cancel with typed text places nothing and keeps the text placed before.
        tap(R.id.rvTextView, 0);
        input.setText("Bye");
        click(R.id.addTextCancelBtn);
        assertEquals(2, editorView.getChildCount());
        // Empty text places nothing.
        tap(R.id.rvTextView, 0);
        click(R.id.addTextConfirmBtn);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(2, editorView.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.confirmView).getVisibility());
    }

    @Test
    public void paintStrokesAreUndoneOneByOne() {
        tap(R.id.rvConstraintTools, 1);
        // Palette cell 2 is the navy that the expected pixel below is built from.
        tap(R.id.rvColors, 2);
        ((SeekBar) activity.findViewById(R.id.sbSize)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.sbOpacity)).setProgress(50);
        // Strokes at y 100 and y 160 are 40 px wide, covering 80 to 120 and 140 to 180, so y 125
        // between them stays red.
        stroke(100);
        stroke(160);
        // Navy at alpha 127 over the red half, as a canvas paints it; the strokes are 40 px wide.
        Bitmap expected = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        expected.eraseColor(Color.RED);
        Paint navy = new Paint();
        navy.setColor(ContextCompat.getColor(activity, R.color.navy_color_picker));
        navy.setAlpha(127);
        // drawPaint blends navy at alpha 127 over red, giving the value that a painted pixel of
        // the red half must have.
        new Canvas(expected).drawPaint(navy);
        int paint = expected.getPixel(0, 0);
        Bitmap shot = shot(editorView);
        assertEquals(paint, shot.getPixel(100, 115));
        assertEquals(Color.RED, shot.getPixel(100, 125));
        assertEquals(paint, shot.getPixel(100, 160));

        // Undo takes away only the later stroke at y 160; the one at y 100 stays.
        click(R.id.imgBtnUndo);
        shot = shot(editorView);
        assertEquals(paint, shot.getPixel(100, 100));
        assertEquals(Color.RED, shot.getPixel(100, 160));
        // Leaving Paint keeps the strokes.
        tap(R.id.rvConstraintTools, 0);
        assertEquals(paint, shot(editorView).getPixel(100, 100));
    }

    /**
     * Requesting layout before idling makes the looper run a fresh measure and layout pass, so
     * moved panels and new children have positions when they are read.
     */
    private void idle() {
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolling first makes sure a holder is bound at that position;
     * findViewHolderForAdapterPosition gives null otherwise, and the cast would then fail.
     */
    private ImageView cell(int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.scrollToPosition(position);
        idle();
        return (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int list, int position) {
        cell(list, position).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Panels are moved off the right edge when hidden.
     */
    private boolean onScreen(int id) {
        return activity.findViewById(id).getLeft() == 0;
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so comparing the states tells
     * which icon the cell shows.
     */
    private boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState()
                == activity.getDrawable(drawable).getConstantState();
    }

    /**
     * The field is looked up on StickerView itself, so the name must be declared in that class.
     */
    private static Object field(Object sticker, String name) throws Exception {
        Field field = StickerView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sticker);
    }

    /**
     * Drawing the view at its laid-out size runs its drawing code, which drag and pinch use to
     * place the sticker's handles.
     */
    private static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts the pixels that exactly equal the colour, scanning the whole bitmap.
     */
    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                found += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }

    private void touch(int action, float x, float y) {
        // The event goes to the editor, so x and y are in the editor's coordinates.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        editorView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws the sticker first, which places its handles, then drags a finger across the editor.
     */
    private void drag(View sticker, float fromX, float fromY, float toX, float toY) {
        shot(sticker);
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * A finger stroke from left to right at height y of the editor.
     */
    private void stroke(float y) {
        // Idling first lets the paint view be laid out before the finger goes down.
        idle();
        touch(MotionEvent.ACTION_DOWN, 40, y);
        touch(MotionEvent.ACTION_MOVE, 160, y);
        touch(MotionEvent.ACTION_MOVE, 280, y);
        touch(MotionEvent.ACTION_UP, 280, y);
        idle();
    }

    /**
     * Draws the sticker, then two fingers on it at height 160 pinch from 100 px apart to 50.
     */
    private static void pinch(View sticker) {
        shot(sticker);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer index 1 is shifted into the action's index bits so that the second down names
        // the second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The fingers stay 100 apart for both downs, one move brings them to 50, and the up ends
        // at 50.
        float[] spans = {100, 100, 50, 50};
        for (int i = 0; i < actions.length; i++) {
            // The x values are symmetric about 0, in the sticker's own coordinates, since the
            // event goes straight to the sticker.
            at[0].x = -spans[i] / 2;
            at[1].x = spans[i] / 2;
            at[0].y = at[1].y = 160;
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i],
                    i == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            sticker.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The sticker's scale: how long one bitmap pixel shows.
     */
    private static float width(View sticker) throws Exception {
        // Mapping the vector (1, 0) ignores translation, and its length gives the scale even when
        // the matrix also turns or mirrors.
        float[] vector = {1, 0};
        ((Matrix) field(sticker, "matrix")).mapVectors(vector);
        return (float) Math.hypot(vector[0], vector[1]);
    }

    private static void assertMaps(Matrix matrix, float x, float y, float toX, float toY) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        // Half a pixel of tolerance absorbs float rounding in the matrix.
        assertEquals(toX, point[0], 0.5);
        assertEquals(toY, point[1], 0.5);
    }
}
