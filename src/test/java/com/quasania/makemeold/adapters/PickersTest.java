/*
 * Checks the color and sticker pickers' selection rules by hosting each adapter in a horizontal
 * RecyclerView and clicking its cells. Cells are ImageViews whose drawable shows the selected
 * state, compared by drawable constant state; heard collects what each listener receives so the
 * tests can count callbacks and check values.
 */
package com.quasania.makemeold.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.ShapeAction;
import com.quasania.makemeold.listener.ActionListener;
import com.quasania.makemeold.listener.IntListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickers' selection rules, in a RecyclerView as the editor shows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> heard = new ArrayList<>();

    @Test
    public void colorPickerKeepsOneSwatchSelected() {
        ColorPickerAdapter adapter = new ColorPickerAdapter(context, R.color.grayBackground);
        RecyclerView list = host(adapter);
        // White starts selected; without a listener a tap changes nothing.
        cell(list, 1).performClick();
        assertTrue(shows(cell(list, 0), R.drawable.color_white_on));
        assertTrue(shows(cell(list, 1), R.drawable.color_black));
        adapter.setListener(new IntListener() {
            @Override
            public void onValue(int value) {
                heard.add(value);
            }
        });
        // Both taps on black reach the listener, so a repeat tap on the chosen swatch is still
        // reported, unlike sticker categories; the second value heard is Color.BLACK.
        cell(list, 1).performClick();
        cell(list, 1).performClick();
        assertTrue(shows(cell(list, 0), R.drawable.color_white));
        assertTrue(shows(cell(list, 1), R.drawable.color_black_on));
        assertEquals(2, heard.size());
        assertEquals(Color.BLACK, heard.get(1));
    }

    @Test
    public void stickerCategoryIgnoresRepeatTapsUntilCleared() {
        // The listener records each action's category, so heard counts the taps the adapter let
        // through.
        StickerAdapter adapter = new StickerAdapter(new ActionListener() {
            @Override
            public void onAction(ShapeAction action) {
                heard.add(action.getCategory());
            }
        });
        RecyclerView list = host(adapter);
        assertTrue(shows(cell(list, 2), R.drawable.t3));
        // The first tap on position 2 is reported and the repeat is ignored; tapping position 3 is
        // reported and moves the selection, so t3 goes back to plain and t4_on shows, with two
        // callbacks heard.
        cell(list, 2).performClick();
        cell(list, 2).performClick();
        cell(list, 3).performClick();
        assertTrue(shows(cell(list, 2), R.drawable.t3));
        assertTrue(shows(cell(list, 3), R.drawable.t4_on));
        // Clearing unselects position 3, so tapping it again is reported once more: the third
        // callback, category 4.
        adapter.clearSelection(true);
        assertTrue(shows(cell(list, 3), R.drawable.t4));
        cell(list, 3).performClick();
        assertEquals(3, heard.size());
        assertEquals(4, heard.get(2));
    }

    private RecyclerView host(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Lays the list out wide enough for every cell and returns the one at position.
     */
    private static ImageView cell(RecyclerView list, int position) {
        // A new RecyclerView has no children until measured and laid out; 2000 by 100 lays out a
        // holder for every position, and doing it on each call picks up rebinds after a selection
        // changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        return (ImageView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean shows(ImageView view, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so identity here means
        // the cell shows that resource.
        return view.getDrawable().getConstantState()
                == context.getDrawable(drawable).getConstantState();
    }
}
