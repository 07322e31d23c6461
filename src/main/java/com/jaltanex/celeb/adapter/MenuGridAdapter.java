/*
 * Shows a grid of menu buckets. Each cell has an icon on the app bar colour and, for active
 * buckets, the bucket's upper-cased name. Tapping the icon reports code 1, the current adapter
 * position and the bound item to clickListener. The context, items and clickListener fields have
 * no constructor to set them, so they must be assigned before the grid binds.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.BucketDetails;

import java.util.ArrayList;
import java.util.Locale;

public class MenuGridAdapter extends RecyclerView.Adapter<MenuGridAdapter.ViewHolder> {

    public ClickItemPosition clickListener;
    public Context context;
    public ArrayList<BucketDetails> items;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, LayoutInflater does not turn the XML root's layout_ attributes into
        // layout params, so RecyclerView supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_grid_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.icon.setBackgroundColor(context.getResources().getColor(R.color.app_bar));
        // The name text and visibility are reset first, so a recycled holder does not keep
        // earlier values. Inactive items leave the name empty; the "favourite" code hides it.
        viewHolder.name.setVisibility(View.VISIBLE);
        viewHolder.name.setText("");
        // Status matches case-insensitively ("ACTIVE" counts), but the code match is
        // case-sensitive.
        if (items.get(position).status.equalsIgnoreCase("active")) {
            if (items.get(position).code.equals("favourite")) {
                viewHolder.name.setVisibility(View.GONE);
            } else {
                // Locale.ENGLISH keeps upper-casing independent of the device locale, e.g. Turkish
                // dotted i.
                viewHolder.name.setText(items.get(position).name.toUpperCase(Locale.ENGLISH));
            }
        }
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the holder at tap time, but the item is the one captured
                // at bind time; they can differ if the list changes without a rebind.
                clickListener.onItemClick2(1, viewHolder.getAdapterPosition(), items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_menu_name);
            icon = itemView.findViewById(R.id.iv_grid_icon);
        }
    }
}
