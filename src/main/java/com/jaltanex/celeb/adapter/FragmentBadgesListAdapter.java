/*
 * Adapts the badges list of a UserData to row_badge rows, each with an icon, a name and a level.
 * The constructor keeps a reference to userData.badges rather than a copy. Later changes to that
 * list appear once the owner calls a notify method. When the user or the list is null, the adapter
 * keeps its own empty list and reports zero items.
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
import com.jaltanex.celeb.models.UserData;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's badges in a row: icon, name and level. No user or no badges shows an empty row.
 */
public class FragmentBadgesListAdapter extends RecyclerView.Adapter<FragmentBadgesListAdapter.ViewHolder> {

    public Context context;
    /**
     * Starts as an empty list, so getItemCount and onBindViewHolder never see null even when the
     * constructor takes no badges.
     */
    public List<UserData.Badge> badges = new ArrayList<>();

    public FragmentBadgesListAdapter(Context context, UserData userData) {
        this.context = context;
        if (userData != null && userData.badges != null) {
            badges = userData.badges;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_badge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position comes from RecyclerView and always lies below getItemCount, so get cannot
        // run past the end of the list.
        UserData.Badge badge = badges.get(position);
        if (badge.icon != null) {
            ImageUtils.loadImage(holder.icon, badge.icon);
        }
        ViewUtils.setTextOrHide(holder.name, badge.name);
        ViewUtils.setTextOrHide(holder.level, badge.level);
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name, level;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_badge);
            name = view.findViewById(R.id.tv_badge_name);
            level = view.findViewById(R.id.tv_badge_level);
        }
    }
}
