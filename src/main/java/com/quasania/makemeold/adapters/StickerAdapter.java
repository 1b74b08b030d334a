/*
 * Adapter for six sticker categories, none selected at start, each carrying two extra integers
 * that are stored in its ShapeAction. Tapping an unselected category clears all flags, selects it,
 * hands the whole ShapeAction to listener.onAction and rebinds every row. clearSelection lets
 * callers reset the row from outside.
 */
package com.quasania.makemeold.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.ShapeAction;
import com.quasania.makemeold.listener.ActionListener;
import com.quasania.makemeold.viewholders.FilterItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<FilterItemViewHolder> {

    private final List<ShapeAction> stickers = new ArrayList<>();
    private final ActionListener listener;

    /**
     * The listener is invoked without a null check, so it must be non-null.
     */
    public StickerAdapter(ActionListener mListener) {

        listener = mListener;

        populateStickers();
    }

    private void populateStickers(){

        // The last two arguments are kept on the ShapeAction unchanged; StickerBackgroundAdapter
        // later reads them back through getCategory and getCount.
        stickers.add(new ShapeAction(R.drawable.t1, R.drawable.t1_on, false, 1, 10));
        stickers.add(new ShapeAction(R.drawable.t2, R.drawable.t2_on, false, 2, 10));
        stickers.add(new ShapeAction(R.drawable.t3, R.drawable.t3_on, false, 3, 10));
        stickers.add(new ShapeAction(R.drawable.t4, R.drawable.t4_on, false, 4, 10));
        stickers.add(new ShapeAction(R.drawable.t5, R.drawable.t5_on, false, 5, 10));
        stickers.add(new ShapeAction(R.drawable.t6, R.drawable.t6_on, false, 6, 10));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, final int position) {

        final ShapeAction item = stickers.get(position);

        if (item.isSelected()){
            holder.getImageView().setImageResource(item.getSelectedIcon());
        }else {
            holder.getImageView().setImageResource(item.getIcon());
        }

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap on the category already selected is ignored, so onAction fires only when
                // the choice changes or after clearSelection.
                if (!item.isSelected()){

                    clearSelection(false);

                    item.setSelected(true);
                    holder.getImageView().setImageResource(item.getSelectedIcon());
                    // Passes the item itself rather than an index, so the receiver can read its
                    // icons and stored integers directly.
                    listener.onAction(item);

                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sticker_view, viewGroup, false);

        return new FilterItemViewHolder(view);
    }

    /**
     * Pass true to rebind immediately; onClick passes false because it rebinds once after
     * selecting the new item.
     */
    public void clearSelection(boolean notify){
        for (int i = 0; i < stickers.size(); i++){
            stickers.get(i).setSelected(false);
        }

        if (notify)
            notifyDataSetChanged();
    }
}
