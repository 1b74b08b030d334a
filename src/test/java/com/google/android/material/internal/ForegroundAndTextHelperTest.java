/*
 * Runs under Robolectric with native graphics, so drawn pixels can be read back. The first two
 * tests build a ForegroundLinearLayout through draw and check where its foreground lands for a
 * gravity and a padding setting. The third drives a TextDrawableHelper through a recording
 * delegate and checks its width caching and how it takes a text appearance.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * L1 ForegroundLinearLayout and L2 TextDrawableHelper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForegroundAndTextHelperTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light);

    /** A 100x50 layout with a red child under a blue 20x10 foreground, drawn. */
    private Bitmap draw(AttributeSet attrs, int padding, int gravity) {
        ForegroundLinearLayout layout = new ForegroundLinearLayout(context, attrs);
        layout.setPadding(padding, padding, padding, padding);
        View child = new View(context);
        child.setBackgroundColor(Color.RED);
        // -1 is MATCH_PARENT for both sides, so the red child fills the layout inside its padding.
        layout.addView(child, -1, -1);
        GradientDrawable foreground = new GradientDrawable();
        foreground.setColor(Color.BLUE);
        foreground.setSize(20, 10);
        layout.setForeground(foreground);
        // Zero leaves the gravity from the attributes or the default.
        if (gravity != 0) {
            layout.setForegroundGravity(gravity);
        }
        // Exact 100x50 measuring and layout fix the pixel coordinates that the tests check.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 50);
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void foregroundIsDrawnOverTheChildrenWhereItsGravityPutsIt() {
        Bitmap drawn = draw(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right").build(), 0, 0);
        // bottom|right puts the 20x10 foreground at x 80 to 99 and y 40 to 49: these two pixels
        // fall inside it, 79,45 just left of it and 90,39 just above it.
        assertEquals(Color.BLUE, drawn.getPixel(81, 41));
        assertEquals(Color.BLUE, drawn.getPixel(99, 49));
        assertEquals(Color.RED, drawn.getPixel(79, 45));
        assertEquals(Color.RED, drawn.getPixel(90, 39));
    }

    @Test
    public void foregroundKeepsOutOfThePaddingOnlyWhenAsked() {
        Bitmap drawn = draw(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.foregroundInsidePadding, "false").build(), 10, Gravity.CENTER_VERTICAL);
        // With padding 10 the content spans x 10 to 89 and y 10 to 39, and vertical centring gives
        // a foreground at y 20 to 29 starting at x 10. At 30,25 only the child shows, and 9,25
        // lies in the padding with nothing drawn. Without the attribute, centring over the full 50
        // rows still gives y 20 to 29, but the foreground starts at x 0, over the padding.
        assertEquals(Color.BLUE, drawn.getPixel(10, 20));
        assertEquals(Color.RED, drawn.getPixel(30, 25));
        assertEquals(0, drawn.getPixel(9, 25));
        assertEquals(Color.BLUE, draw(null, 10, Gravity.CENTER_VERTICAL).getPixel(0, 20));
    }

    @Test
    public void textHelperKeepsItsWidthUntilDirtyAndTakesAnAppearance() {
        // What the delegate heard: 't' text changed, 's' state change for its state.
        final StringBuilder told = new StringBuilder();
        // An empty state has no enabled flag, and the delegate checks that the helper passes this
        // very array, not a copy.
        final int[] state = new int[0];
        TextDrawableHelper helper = new TextDrawableHelper(new TextDrawableHelper.TextDrawableDelegate() {
            @Override
            public void onTextChanged() {
                told.append('t');
            }

            @Override
            public boolean onStateChange(int[] changed) {
                told.append(changed == state ? 's' : '?');
                return true;
            }

            @Override
            public int[] getState() {
                return state;
            }
        });
        float width = helper.getTextWidth("wide text");
        assertEquals(helper.getTextPaint().measureText("wide text"), width, 0);
        // The width stays cached, so the narrower "i" still reports the width of "wide text".
        assertEquals(width, helper.getTextWidth("i"), 0);
        helper.setTextWidthDirty(true);
        assertTrue(helper.getTextWidth("i") < width);
        // The paint takes the size, and the colour for the delegate's state (not enabled).
        TextAppearance appearance = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Headline1);
        helper.setTextAppearance(appearance, context);
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0);
        int color = appearance.textColor.getColorForState(state, 0);
        // Checks that the state colour differs from the default, so the next assertion proves the
        // state was used.
        assertNotEquals(appearance.textColor.getDefaultColor(), color);
        assertEquals(color, helper.getTextPaint().getColor());
        // The new size led to a fresh measure, so setting an appearance also discards the cached
        // width.
        assertEquals(helper.getTextPaint().measureText("i"), helper.getTextWidth("i"), 0);
        // The same appearance again does nothing; none tells the delegate and keeps the paint.
        helper.setTextAppearance(appearance, context);
        helper.setTextAppearance(null, context);
        // The first appearance gives "ts" and the null call the second "ts"; the repeated
        // appearance adds nothing.
        assertEquals("tsts", told.toString());
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0);
    }
}
