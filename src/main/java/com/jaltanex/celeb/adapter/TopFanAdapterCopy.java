/*
 * Shows at most ten rows of a fan leaderboard, each with the fan's first name and picture. A tap
 * on the picture opens that fan's profile through Utils.openFanProfile. The list is taken as given
 * and read by position, so it must already be in display order. getItemCount caps the rows, so
 * entries past the tenth are never bound.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;

import java.util.List;

public class TopFanAdapterCopy extends RecyclerView.Adapter<TopFanAdapterCopy.ViewHolder> {


    public Context context;
    public int startCount = 0;
    /**
     * Row cap used by getItemCount when the list holds more than ten fans.
     */
    public  int maxCount = 10;
    public List<TopFansLeaderboard> fans;



    public TopFanAdapterCopy(Context context, List<TopFansLeaderboard> fans) {
        this.context = context;
        this.fans = fans;
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // An empty list binds nothing; no rows exist in that case anyway, because the count is
        // zero.
        if (this.fans.size() > 0) {

            final TopFansLeaderboard topFansLeaderboard = this.fans.get(position);
            if (topFansLeaderboard != null) {
                if (topFansLeaderboard.first_name != null) {
                    // Only the first word of the name is shown.
                    if (topFansLeaderboard.first_name.contains(" ")){
                        String arr[] = topFansLeaderboard.first_name.split(" ");
                        // For example, "Ana Maria" shows as "Ana".
                        ViewUtils.setTextOrHide(ViewHolder.getLevelText(holder), arr[0]);
                    }else {
                        ViewUtils.setTextOrHide(ViewHolder.getLevelText(holder), topFansLeaderboard.first_name == null?" ":topFansLeaderboard.first_name);
                    }
                }else {
                    // A single space is passed rather than an empty string when there is no name.
                    ViewUtils.setTextOrHide(ViewHolder.getLevelText(holder), " ");
                }
                // A null or empty picture skips the load, so the image view keeps whatever it
                // showed before.
                if ((topFansLeaderboard.picture != null) && (topFansLeaderboard.picture.length() > 0)) {
                    ImageUtils.loadUserImage(ViewHolder.getUserImage(holder), topFansLeaderboard.picture == null ? "" : topFansLeaderboard.picture);
                }
                // The lambda keeps this row's fan entry, so the profile opened is the one bound
                // here, not one looked up again at tap time.
                ViewHolder.getUserImage(holder).setOnClickListener((view -> Utils.openFanProfile(context,topFansLeaderboard)));
            }
        }

    }

    @Override
    public int getItemCount() {
        if(fans != null) {
            // Lists of 0 to 10 fans show every entry. For example, 25 fans give 10 rows, the first
            // ten in the list.
            if (fans.size() >= 0 && fans.size() <= 10)
                return fans.size();
            else
                return maxCount;
        }
        return 0;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fans, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it says nothing about which fan is shown.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are only reused at the same position.
        return position;
    }

    /**
     * Looks up the row's name, picture and badge views once per holder. The bind code reaches the
     * name and picture through the static getters.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView levelText;
        public ImageView userImage;

        public ImageView badgeImage;
        public  ViewHolder(View itemView) {
            super(itemView);
            levelText = itemView.findViewById(R.id.tvFanLevel);
            userImage = itemView.findViewById(R.id.imgUser);
            badgeImage = itemView.findViewById(R.id.ivFanBadge);

        }
        public static TextView getLevelText(ViewHolder vh) {
            return vh.levelText;
        }
        public static ImageView getUserImage(ViewHolder vh) {
            return vh.userImage;
        }


    }

}
