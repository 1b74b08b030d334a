/*
 * Adapter for a list of font choices, currently a single entry that starts unselected. Tapping an
 * unselected font clears all flags through clearSelection, selects it, calls listener.onComplete
 * with no argument and rebinds the rows. Callers can also reset the selection from outside with
 * clearSelection.
 */
package com.quasania.makemeold.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.SizeAction;
import com.quasania.makemeold.listener.CompleteListener;
import com.quasania.makemeold.viewholders.FilterRowViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FilterRowViewHolder> {

    private final List<SizeAction> fonts = new ArrayList<>();
    private final CompleteListener listener;

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public FontAdapter(CompleteListener mListener) {

        listener = mListener;

        populateFonts();
    }

    private void populateFonts(){

        fonts.add(new SizeAction(R.drawable.roboto_bold, R.drawable.roboto_bold_on, false));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(FilterRowViewHolder holder, final int position) {

        final SizeAction item = fonts.get(position);

        if (item.isSelected()){
            holder.getImageView().setImageResource(item.getSelectedIcon());
        }else {
            holder.getImageView().setImageResource(item.getIcon());
        }

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Since no font starts selected, the first tap always fires onComplete; later taps
                // on the same font do nothing until clearSelection resets it.
                if (!item.isSelected()){

                    // false here because notifyDataSetChanged is called once below, after the new
                    // item is selected.
                    clearSelection(false);

                    item.setSelected(true);
                    holder.getImageView().setImageResource(item.getSelectedIcon());
                    // onComplete carries no value, so the listener learns only that a font was
                    // picked, not which one.
                    listener.onComplete();

                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public FilterRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_filter_view, viewGroup, false);

        return new FilterRowViewHolder(view);
    }

    /**
     * With notify true the rows are rebound immediately, so external callers see all icons revert;
     * with false the caller must trigger its own rebind.
     */
    public void clearSelection(boolean notify){
        for (int i = 0; i < fonts.size(); i++){
            fonts.get(i).setSelected(false);
        }

        if (notify)
            notifyDataSetChanged();
    }
}
