/*
 * Wraps a filter list item for a RecyclerView and resolves its imgFilterView ImageView once, so an
 * adapter can set the image on each bind.
 */
package com.quasania.makemeold.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;

public class FilterItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    public FilterItemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imgFilterView);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
