/*
 * Holds a tool entry's icon: the imgToolIcon ImageView is looked up in the constructor and
 * returned unchanged by getImageView on every bind.
 */
package com.quasania.makemeold.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;

public class ToolViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    public ToolViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imgToolIcon);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
