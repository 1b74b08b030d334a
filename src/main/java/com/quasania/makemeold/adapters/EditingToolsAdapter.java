/*
 * Adapter for a row of four editing tools (sticker, brush, text, filter) with the sticker tool
 * selected at start. Tapping a tool that is not already selected clears every flag, selects it,
 * reports its ToolType through listener.onElement and rebinds all rows. Tapping the selected tool
 * again does nothing, so the listener only hears about changes.
 */
package com.quasania.makemeold.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.action.ToolAction;
import com.quasania.makemeold.listener.ToolListener;
import com.quasania.makemeold.tool.ToolType;
import com.quasania.makemeold.viewholders.ToolViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EditingToolsAdapter extends RecyclerView.Adapter<ToolViewHolder> {

    private final List<ToolAction> tools = new ArrayList<>();
    private final ToolListener listener;

    /**
     * The listener is called in onClick without a null check, so a non-null ToolListener is
     * required.
     */
    public EditingToolsAdapter(ToolListener mTool){
        listener = mTool;

        tools.add(new ToolAction(R.drawable.stickers, R.drawable.stickers_on, ToolType.STICKER, true));
        tools.add(new ToolAction(R.drawable.paint, R.drawable.paint_on, ToolType.BRUSH, false));
        tools.add(new ToolAction(R.drawable.text, R.drawable.text_on, ToolType.TEXT, false));
        tools.add(new ToolAction(R.drawable.filters, R.drawable.filters_on, ToolType.FILTER, false));
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    @Override
    public void onBindViewHolder(final ToolViewHolder viewHolder, final int position) {

        final ToolAction item = tools.get(position);

        if (item.isSelected()){
            viewHolder.getImageView().setImageResource(item.getSelectedIcon());
        }else {
            viewHolder.getImageView().setImageResource(item.getIcon());
        }

        viewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against repeat taps: re-selecting the active tool neither resets the
                // others nor notifies the listener.
                if (!item.isSelected()){

                    for (int i = 0; i < tools.size(); i++){
                        tools.get(i).setSelected(false);
                    }

                    item.setSelected(true);
                    viewHolder.getImageView().setImageResource(item.getSelectedIcon());
                    // Called after the flags are updated, so a listener that reads this adapter
                    // already sees the new selection.
                    listener.onElement(item.getTool());

                    // Rebinds every row so the previously selected tool's icon goes back to its
                    // plain drawable.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);

        return new ToolViewHolder(view);
    }
}
