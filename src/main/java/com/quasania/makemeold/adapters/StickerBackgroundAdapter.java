/*
 * Adapter for the stickers of one category, built by StickerBackgroundFactory from the
 * ShapeAction's category and count. Each row shows the item's layer drawable when selected and its
 * state drawable otherwise. A tap, only when a listener exists, moves the single selection to the
 * tapped sticker, sends its full bitmap to listener.onBitmap and rebinds every row.
 */
package com.quasania.makemeold.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.ShapeAction;
import com.quasania.makemeold.action.StickerButton;
import com.quasania.makemeold.listener.BitmapListener;
import com.quasania.makemeold.utils.StickerBackgroundFactory;
import com.quasania.makemeold.viewholders.FilterCellViewHolder;

import java.util.List;

public class StickerBackgroundAdapter extends RecyclerView.Adapter<FilterCellViewHolder> {

    private List<StickerButton> stickers;
    private final BitmapListener listener;

    /**
     * The item must be non-null, since its category and count are read here to build the list
     * once; the list is not rebuilt later.
     */
    public StickerBackgroundAdapter(Context context,
                                    BitmapListener mListener,
                                    ShapeAction item) {

        listener = mListener;

        stickers = StickerBackgroundFactory.createStickers(context, item.getCategory(), item.getCount());
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(final FilterCellViewHolder holder, final int position) {

        final StickerButton item = stickers.get(position);

        // The two drawables come from the StickerButton, so the look of a selected sticker is
        // decided by the factory's items, not here.
        if (item.isSelected())
            holder.getImageView().setImageDrawable(item.getLayerDrawable());
        else
            holder.getImageView().setImageDrawable(item.getStateDrawable());

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a listener the tap changes no selection and loads no bitmap.
                if (listener != null){

                    for (int i = 0; i < stickers.size(); i++){
                        stickers.get(i).setSelected(false);
                    }

                    item.setSelected(true);
                    holder.getImageView().setImageDrawable(item.getLayerDrawable());

                    // Unlike the other adapters, a tap on the already selected sticker is not
                    // filtered out, so the full bitmap is loaded and sent again each time.
                    listener.onBitmap(stickers.get(position).loadFullBitmap());

                    // Rebinds all rows so the previously selected sticker switches back to its
                    // state drawable.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public FilterCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sticker_with_background, viewGroup, false);

        return new FilterCellViewHolder(view);
    }
}
