/*
 * Adapter listing nineteen photo filters, each pairing a plain icon, a selected icon and a
 * BrushListener constant, with NONE selected first. A tap on an unselected filter clears all
 * flags, selects it, passes its constant to listener.onElement and rebinds every row; a tap on the
 * selected filter is ignored. Selection is kept only in the BrushAction items, so the list order
 * is also the display order.
 */
package com.quasania.makemeold.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.BrushAction;
import com.quasania.makemeold.editor.model.BrushListener;
import com.quasania.makemeold.listener.ElementListener;
import com.quasania.makemeold.viewholders.FilterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private final List<BrushAction> filters = new ArrayList<>();
    private final ElementListener listener;

    /**
     * The listener is used in onClick without a null check, so it must be non-null.
     */
    public FilterAdapter(ElementListener mListener) {

        listener = mListener;

        populateFilters();
    }

    /**
     * Order here is the on-screen order; only the first entry, NONE, starts selected, so exactly
     * one filter is marked at any time after construction.
     */
    private void populateFilters(){

        filters.add(new BrushAction(R.drawable.original, R.drawable.original_on, BrushListener.NONE, true));
        filters.add(new BrushAction(R.drawable.auto_fix, R.drawable.auto_fix_on, BrushListener.AUTO_FIX, false));
        filters.add(new BrushAction(R.drawable.brightness, R.drawable.brightness_on, BrushListener.BRIGHTNESS, false));
        filters.add(new BrushAction(R.drawable.fill_light, R.drawable.fill_light_on, BrushListener.FILL_LIGHT, false));
        filters.add(new BrushAction(R.drawable.b_n_w, R.drawable.b_n_w_on, BrushListener.BLACK_WHITE, false));
        filters.add(new BrushAction(R.drawable.contrast, R.drawable.contrast_on, BrushListener.CONTRAST, false));
        filters.add(new BrushAction(R.drawable.vignette, R.drawable.vignette_on, BrushListener.VIGNETTE, false));
        filters.add(new BrushAction(R.drawable.grain, R.drawable.grain_on, BrushListener.GRAIN, false));
        filters.add(new BrushAction(R.drawable.documentary, R.drawable.documentary_on, BrushListener.DOCUMENTARY, false));
        filters.add(new BrushAction(R.drawable.gray_scale, R.drawable.gray_scale_on, BrushListener.GRAY_SCALE, false));
        filters.add(new BrushAction(R.drawable.sepia, R.drawable.sepia_on, BrushListener.SEPIA, false));
        filters.add(new BrushAction(R.drawable.dual_tone, R.drawable.dual_tone_on, BrushListener.DUE_TONE, false));
        filters.add(new BrushAction(R.drawable.tint, R.drawable.tint_on, BrushListener.TINT, false));
        filters.add(new BrushAction(R.drawable.negative, R.drawable.negative_on, BrushListener.NEGATIVE, false));
        filters.add(new BrushAction(R.drawable.temperature, R.drawable.temperature_on, BrushListener.TEMPERATURE, false));
        filters.add(new BrushAction(R.drawable.saturate, R.drawable.saturate_on, BrushListener.SATURATE, false));
        filters.add(new BrushAction(R.drawable.posterize, R.drawable.posterize_on, BrushListener.POSTERIZE, false));
        filters.add(new BrushAction(R.drawable.cross_process, R.drawable.cross_process_on, BrushListener.CROSS_PROCESS, false));
        filters.add(new BrushAction(R.drawable.lomish, R.drawable.lomish_on, BrushListener.LOMISH, false));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {

        // The item is captured per bind, so the click handler acts on the item bound at that
        // moment, not on whatever the holder shows later.
        final BrushAction item = filters.get(position);

        if (item.isSelected()){
            holder.getImageView().setImageResource(item.getSelectedIcon());
        }else {
            holder.getImageView().setImageResource(item.getIcon());
        }

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Prevents re-sending the active filter when its button is tapped again.
                if (!item.isSelected()){

                    for (int i = 0; i < filters.size(); i++){
                        filters.get(i).setSelected(false);
                    }

                    item.setSelected(true);
                    holder.getImageView().setImageResource(item.getSelectedIcon());
                    // For example tapping the sepia button sends BrushListener.SEPIA; the listener
                    // receives the constant, not the icon or position.
                    listener.onElement(item.getFilter());

                    // Needed so the previously selected filter, bound in another holder, redraws
                    // its unselected icon.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Shares the row_filter_view layout with FontAdapter.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_filter_view, viewGroup, false);

        return new FilterViewHolder(view);
    }
}
