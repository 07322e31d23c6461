/*
 * Shows a fan leaderboard where each row holds the fan's name, picture, a login icon picked from
 * the identity string, and a rank label. Rank is kept in a shared field that is set, used and
 * reset to 0 within each bind. The row of any fan whose first name equals the signed-in user's
 * first name is highlighted. The list passed in is kept, not copied. removeItem deletes from it
 * and rebinds every row, so later ranks shift.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to construct the leader board layout
 */

public class LeaderBoardAdapterCopy extends RecyclerView.Adapter<LeaderBoardAdapterCopy.ViewHolder> {

    public ArrayList<TopFansLeaderboard> leaderboard;
    public Context context;
    public int rank = 0;

    public LeaderBoardAdapterCopy(Context context, List<TopFansLeaderboard> leaderboard) {
        this.context = context;
        // This is a cast, so a List that is not an ArrayList throws ClassCastException here. Later
        // removals change the caller's list.
        this.leaderboard = (ArrayList<TopFansLeaderboard>) leaderboard;
    }

    /**
     * Returns null only when the list is null or empty; a position out of range on a non-empty
     * list still throws.
     */
    public TopFansLeaderboard getItem(int position) {
        TopFansLeaderboard item = null;
        if (getItemCount() > 0) {
            item = leaderboard.get(position);
        }
        return item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_leader_board_items, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TopFansLeaderboard fan = leaderboard.get(i);
        // displayed rank is the position offset by two
        rank = i;
        // For example, position 0 shows #2 and position 5 shows #7.
        rank = rank + 2;
        if (fan != null) {
            try {
                // Any exception while setting the name falls back to an empty name instead of
                // failing the bind.
                ViewUtils.setTextOrHide(viewHolder.nameText, fan.first_name != null ? fan.first_name : "");
            } catch (Exception e) {
                ViewUtils.setTextOrHide(viewHolder.nameText, "");
                e.printStackTrace();
            }

            // Null or empty picture values show the default user image.
            if (fan.picture != null && fan.picture.length() > 0) {
                ImageUtils.loadImage(viewHolder.fanImage, fan.picture);
            } else {
                viewHolder.fanImage.setImageResource(R.drawable.default_user);
            }
            // Cleared before matching so a recycled holder never keeps an earlier fan's icon.
            viewHolder.loginIcon.setImageDrawable(null);
            if (fan.identity != null) {
                // The login icon comes from the first match of google, email then facebook; with
                // no match no icon is shown.
                if (fan.identity.contains("google"))
                    viewHolder.loginIcon.setImageResource(R.drawable.gplus);
                else if (fan.identity.contains("email"))
                    viewHolder.loginIcon.setImageResource(R.drawable.email_icon);
                else if (fan.identity.contains("facebook"))
                    viewHolder.loginIcon.setImageResource(R.drawable.img_fb);
            }
            ViewUtils.setTextOrHide(viewHolder.rankText, "#" + rank);

            // Reset after use; the field holds a rank only during a bind.
            rank = 0;
            try {
                // If the user data or its first name is null, the exception is caught and the
                // background is left unchanged. Matching is by first name alone, so every fan with
                // that name is highlighted.
                String fanName = SingletonUserInfo.getInstance().getUserData().first_name;
                if (fanName.equals(fan.first_name)) {
                    viewHolder.rowLayout.setBackgroundResource(R.color.top_fan_leader_board);
                } else viewHolder.rowLayout.setBackgroundResource(R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener does nothing, so taps on the row have no effect.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Does nothing on an empty list; an out-of-range position throws. notifyDataSetChanged rebinds
     * all rows, so removing position 0 makes the old position 1 show #2.
     */
    public void removeItem(int position) {
        if (getItemCount() > 0) {
            leaderboard.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both report zero rows.
        return (leaderboard != null && leaderboard.size() > 0) ? leaderboard.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView rankText;
        public TextView nameText;
        public TextView labelText;
        public CircleImageView fanImage;
        public CircleImageView loginIcon;
        public ImageView fanIcon;
        public RelativeLayout rowLayout;

        /**
         * labelText and fanIcon are looked up here but never set by onBindViewHolder.
         */
        public ViewHolder(View view) {
            super(view);
            rankText = (TextView) view.findViewById(R.id.tvHashTagId);
            nameText = (TextView) view.findViewById(R.id.txtFanName);
            labelText = (TextView) view.findViewById(R.id.tvFanLabel);
            fanImage = (CircleImageView) view.findViewById(R.id.ivFan);
            loginIcon = (CircleImageView) view.findViewById(R.id.ivLoginVia);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rowLayout);
            fanIcon = (ImageView) view.findViewById(R.id.ivFanIcon);
        }
    }
}
