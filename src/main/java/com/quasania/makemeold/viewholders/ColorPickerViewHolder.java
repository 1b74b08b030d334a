/*
 * Holds one color picker item for a RecyclerView, looking up its color_picker_view ImageView once
 * in the constructor so binding skips findViewById.
 */
package com.quasania.makemeold.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;

public class ColorPickerViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    public ColorPickerViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.color_picker_view);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
