/*
 * RecyclerView adapter that shows a fixed palette of twelve color swatches and reports the color
 * the user taps. The constructor builds the palette with white preselected and stores a color
 * resource used as the background of every swatch. Binding picks each swatch's icon from its own
 * selection flag. A tap, only once a listener is set, moves the single selection to the tapped
 * item, sends its resolved color to the listener and rebinds every row. The ColorItem flags are
 * the one selection state, shared by binding and clicks.
 */
package com.quasania.makemeold.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.ColorItem;
import com.quasania.makemeold.listener.IntListener;
import com.quasania.makemeold.viewholders.ColorPickerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerViewHolder> {

    private final List<ColorItem> colors;
    private Context context;
    private IntListener listener;
    private int backgroundColor;

    /**
     * background_color is later passed to ContextCompat.getColor, so it must be a color resource
     * id, not an ARGB value; the palette is built through the private constructor before these
     * fields are set.
     */
    public ColorPickerAdapter(Context mContext, int background_color) {
        this(mContext, createColors(mContext));

        backgroundColor = background_color;
        context = mContext;
    }

    /**
     * The only place the final colors list is assigned, which is why the public constructor must
     * chain here instead of filling the list itself.
     */
    private ColorPickerAdapter(Context context, List<ColorItem> colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Each palette color is resolved to an ARGB int now, with this context, so clicks can report
     * it without a context; only the first entry (white) starts selected, so exactly one swatch is
     * selected initially.
     */
    private static List<ColorItem> createColors(Context context) {
        ArrayList<ColorItem> colorItems = new ArrayList<>();

        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.white), R.drawable.color_white_on, R.drawable.color_white, true));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.black), R.drawable.color_black_on, R.drawable.color_black, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.navy_color_picker), R.drawable.color_navy_on, R.drawable.color_navy, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.green_color_picker), R.drawable.color_green_on, R.drawable.color_green, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.terracotta_color_picker), R.drawable.color_terracotta_on, R.drawable.color_terracotta, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.orange_color_picker), R.drawable.color_orange_on, R.drawable.color_orange, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.yellow_color_picker), R.drawable.color_yellow_on, R.drawable.color_yellow, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.lime_color_picker), R.drawable.color_lime_on, R.drawable.color_lime, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.blue_color_picker), R.drawable.color_blue_on, R.drawable.color_blue, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.violet_color_picker), R.drawable.color_violet_on, R.drawable.color_violet, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.brown_color_picker), R.drawable.color_brown_on, R.drawable.color_brown, false));
        colorItems.add(new ColorItem(ContextCompat.getColor(context, R.color.red_color_picker), R.drawable.color_red_on, R.drawable.color_red, false));

        return colorItems;
    }

    @Override
    public int getItemCount() {
        // Always 12, since the list is only filled in createColors and never resized afterwards.
        return colors.size();
    }

    /**
     * Until this is called, taps are ignored entirely, including the selection change, because
     * onClick checks listener for null.
     */
    public void setListener(IntListener colorPickerListener) {
        listener = colorPickerListener;
    }

    @Override
    public void onBindViewHolder(ColorPickerViewHolder holder, final int position) {

        final ColorItem currentItem = colors.get(position);

        // set background color of the item
        holder.getImageView().setBackgroundColor(ContextCompat.getColor(context, backgroundColor));

        // The icon comes from the item's flag, not from the holder, so a recycled holder always
        // shows the current selection of the item it now binds.
        if (currentItem.isSelected()){
            holder.getImageView().setImageResource(currentItem.getSelectedIcon());
        }else {
            holder.getImageView().setImageResource(currentItem.getIcon());
        }

        // set on click listener to image view
        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap leaves every flag and icon unchanged.
                if (listener != null) {

                    // clear off all selections and apply only on selected item
                    for (int i = 0; i < colors.size(); i++){
                        colors.get(i).setSelected(false);
                    }

                    currentItem.setSelected(true);
                    // Swaps the tapped holder's icon at once; the rebind below would do the same
                    // but only after layout.
                    holder.getImageView().setImageResource(currentItem.getSelectedIcon());
                    // Sends the ARGB int resolved in createColors, e.g. the navy swatch sends its
                    // resolved color, not R.color.navy_color_picker.
                    listener.onValue(currentItem.getColor());

                    // A full rebind is needed because the previously selected swatch sits in
                    // another holder whose icon must revert to its plain version.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ColorPickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, viewGroup, false);

        return new ColorPickerViewHolder(view);
    }
}
