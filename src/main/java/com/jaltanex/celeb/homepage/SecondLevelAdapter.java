/*
 * RecyclerView adapter that shows one row of content thumbnails, using a landscape or portrait
 * card layout depending on the orientation passed in. onCreateViewHolder inflates the card and
 * wraps it in a ContentViewHolder. onBindViewHolder picks the thumbnail source, sets the lock and
 * unlock badges from the content type, coin price and purchase state, and then attaches a click
 * handler. A click goes to the ClickItemPositionHome listener with a Callback that lets the
 * listener ask this adapter to redraw a single row. The items list is held by reference and read
 * again on every bind.
 */
package com.jaltanex.celeb.homepage;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPositionHome;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.Utils;

import java.util.List;

public class SecondLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ClickItemPositionHome clickListener;
    /**
     * A value of 0 selects the landscape card layout; any other value selects the portrait one.
     */
    public int orientation;
    public List<BucketContentsData> items;

    public SecondLevelAdapter(Context context, int orientation, List<BucketContentsData> items,
                       ClickItemPositionHome clickListener) {
        this.context = context;
        this.items = items;
        this.orientation = orientation;
        // getItemId returns the position, so each item's stable id belongs to its slot rather than
        // to its data.
        setHasStableIds(true);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position;
        // onCreateViewHolder does not look at the type.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        if (items != null) {
            BucketContentsData listdata = items.get(position);
            // The cast holds because onCreateViewHolder only ever returns a ContentViewHolder.
            ContentViewHolder holder = (ContentViewHolder) viewHolder;

            int coin = Utils.toInt(listdata.coins);
            // The medium photo thumbnail is used first, then the video cover. getVideoCover turns
            // a missing cover into an empty string, so an item with neither field passes "" to the
            // loader.
            String thumbData = listdata.photo_thumb_m != null ? listdata.photo_thumb_m : getVideoCover(listdata);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                holder.thumbImage.setClipToOutline(true);

            // Only photo and poll items can be priced, and for them a coin value above zero marks
            // paid content. For example, type "photo" with coins "5" and a user who is not logged
            // in shows the lock badge.
            if ("photo".equals(listdata.type) || "poll".equals(listdata.type)) {
                if (coin > 0) {
                    // Logged in and already unlocked
                    if (SingletonUserInfo.getInstance().isLoggedIn() && Utils.isPurchased(listdata._id)) {
                        holder.unlockIcon.setVisibility(View.VISIBLE);
                        holder.lockIcon.setVisibility(View.GONE);
                        if (thumbData != null) {
                            ImageUtils.loadImage(holder.thumbImage, thumbData);
                        } else {
                            holder.thumbImage.setImageResource(R.mipmap.ic_launcher);
                        }
                    } else {
                        // Locked paid content
                        holder.lockIcon.setVisibility(View.VISIBLE);
                        holder.unlockIcon.setVisibility(View.GONE);
                        if (thumbData != null) {
                            // Locked items pass the holder's progress bar to the loader; the other
                            // branches load the image without it.
                            ImageUtils.loadImageWithProgress(holder.thumbImage, thumbData, holder.progressBar);
                        } else {
                            holder.thumbImage.setImageResource(R.mipmap.ic_launcher);
                        }
                    }
                } else {
                    //For free content
                    holder.unlockIcon.setVisibility(View.GONE);
                    holder.lockIcon.setVisibility(View.GONE);
                    if (thumbData != null) {
                        ImageUtils.loadImage(holder.thumbImage, thumbData);
                    } else {
                        holder.thumbImage.setImageResource(R.mipmap.ic_launcher);
                    }
                }

            } else {
                // Other content types show no lock icons
                holder.unlockIcon.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                if (thumbData != null) {
                    ImageUtils.loadImage(holder.thumbImage, thumbData);
                } else {
                    holder.thumbImage.setImageResource(R.mipmap.ic_launcher);
                }
            }
            // The listener is attached again on every bind so that it captures the position and
            // item currently shown.
            setItemClickListener(holder, position, listdata);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if (orientation == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dashboard_content_adapter_landscape, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dashboard_content_adapter_portrait, parent, false);
        }
        return new ContentViewHolder(v);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage, unlockIcon, lockIcon;
        public View cardView;
        public ProgressBar progressBar;

        public ContentViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.image_title);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_imageLoader);
            cardView = (View) itemView.findViewById(com.sapnasappuofficialapp.R.id.card_view);
            unlockIcon = itemView.findViewById(R.id.iv_unlock_icon);
            lockIcon = itemView.findViewById(R.id.iv_lock_icon);
        }
    }

    /**
     * Only the thumbnail reacts to clicks. The listener receives touch code 0, the bound position
     * and item, and a Callback. The Callback's own position argument, not the captured one,
     * decides which row notifyItemChanged redraws.
     */
    public final void setItemClickListener(ContentViewHolder holder, int position, final BucketContentsData listdata) {

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClickHome(0,
                        position, listdata, new Callback() {
                            @Override
                            public void refresh(int position) {
                                notifyItemChanged(position);
                            }
                        });
            }
        });
    }

    /**
     * Returns video_cover whenever it is non-null, even when it is empty, and an empty string when
     * it is null, so the result is never null.
     */
    public final String getVideoCover(BucketContentsData bucketContentsData) {
        if (bucketContentsData.video_cover != null && bucketContentsData.video_cover.length() > 0) {
            return bucketContentsData.video_cover;
        } else {
            return bucketContentsData.video_cover != null ? bucketContentsData.video_cover : "";
        }
    }

    /**
     * Given to the click listener so it can ask for one row to be redrawn through
     * notifyItemChanged.
     */
    public interface Callback {
        void refresh(int position);
    }
}
