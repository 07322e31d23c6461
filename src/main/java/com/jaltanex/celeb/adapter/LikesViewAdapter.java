/*
 * Shows a paginated list of users who liked something, one LikesInfo per row, in a RecyclerView.
 * Callers append rows with addItem or addItems and append an empty LikesInfo as a footer with
 * addLoadingFooter; removeLast drops the last row again. onBindViewHolder shows a row with a
 * customer as a name and picture, and shows a row without one as a footer whose look depends on
 * showError. Tapping the footer's error area calls the callback's onLoadMore so the host can fetch
 * the next page. clear removes rows one at a time so each removal is notified.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.LikesInfo;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LikesViewAdapter extends RecyclerView.Adapter<LikesViewAdapter.ViewHolder> {

    public List<LikesInfo> items;
    /**
     * Set true by addLoadingFooter and false by removeLast and clear; nothing in this class reads
     * it.
     */
    public boolean isLoading = false;
    public Context context;
    /**
     * Built once and shared by every row: images are cached in memory and on disk, decoded as
     * RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and faded in over 100 ms.
     */
    public DisplayImageOptions displayOptions;
    /**
     * Read only when binding a row that has no customer; change it through setShowError so visible
     * rows are rebound.
     */
    public boolean showError = true;
    public PaginationAdapterCallback callback;

    public LikesViewAdapter(PaginationAdapterCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        items = new ArrayList<>();
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Stable ids are the positions returned by getItemId, so an id follows the slot, not the
        // item: after removing position 0, the item that was at 1 takes id 0.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was created for.
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_likes_view_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        LikesInfo item = items.get(position);
        if (item != null) {
            if (item.customer != null) {
                // All three areas are set explicitly so a holder that last showed a footer now
                // shows only the user row.
                holder.loadMoreProgress.setVisibility(View.GONE);
                holder.loadMoreErrorLayout.setVisibility(View.GONE);
                holder.rowLayout.setVisibility(View.VISIBLE);
                // The text defaults to " Anonymous" with a leading space; a non-empty first name
                // replaces it, e.g. "Ana" gives " Ana", while a null or empty one keeps the
                // default.
                String userName = " Anonymous";
                if (item.customer.first_name != null && item.customer.first_name.length() > 0) {
                    userName = " " + item.customer.first_name;
                }
                if (item.customer.last_name != null && item.customer.last_name.length() > 0) {
                    String lastName = " " + item.customer.last_name;
                }
                ViewUtils.setTextOrHide(holder.userName, userName);
                // A non-empty picture URL is loaded with the shared displayOptions; otherwise the
                // bundled ic_user drawable is shown instead.
                if (item.customer.picture != null && item.customer.picture.length() > 0) {
                    ImageLoader.getInstance().displayImage(item.customer.picture, holder.userImage, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Makes the image visible once the bitmap has been delivered.
                            if (holder.userImage != null) {
                                holder.userImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String s, View view, int i, int i1) {

                        }
                    });
                } else {
                    ImageUtils.loadImageResource(holder.userImage, R.drawable.ic_user);
                }
            } else {
                // Footer branch. With showError true, the row, the error area and the progress bar
                // end up hidden for an item without a customer. With showError false, only the
                // error area shows, and tapping it requests more data.
                if (showError) {
                    if (item.customer == null) {
                        holder.loadMoreProgress.setVisibility(View.GONE);
                    } else {
                        holder.loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                    holder.rowLayout.setVisibility(View.GONE);
                    holder.loadMoreErrorLayout.setVisibility(View.GONE);
                } else {
                    holder.loadMoreProgress.setVisibility(View.GONE);
                    holder.rowLayout.setVisibility(View.GONE);
                    holder.loadMoreErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Listeners are rebound on every bind, including when the item is null; the position
        // argument may be -1 if the holder is not currently attached to a position.
        bindClickListeners(holder, holder.getAdapterPosition(), item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clear items
     */
    public void clear() {
        isLoading = false;
        // Always removes index 0: indexOf on the first item returns 0, even for duplicates or
        // null, so the loop ends once the list is empty and each removal is notified.
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    public void addItem(LikesInfo appNotifyInfo) {
        items.add(appNotifyInfo);
        // The new item is last, e.g. a list grown to 5 items notifies position 4.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * add all items
     */
    public void addItems(List<LikesInfo> products) {
        // Sends one insert notification per item rather than a single range notification.
        for (LikesInfo product : products) {
            addItem(product);
        }
    }

    /**
     * Removes item (if exists)
     */
    public void removeItem(LikesInfo product) {
        // indexOf matches by equals, so only the first equal item is removed; an item not in the
        // list is ignored.
        int position = items.indexOf(product);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * add progress bar
     */
    public void addLoadingFooter() {
        // The footer is a real list entry, so getItemCount counts it until removeLast takes it
        // out.
        isLoading = true;
        addItem(new LikesInfo());

    }

    /**
     * remove last item
     */
    public void removeLast() {
        isLoading = false;
        int position = items.size() - 1;
        // A null last item is left in place, but isLoading has already been cleared either way.
        LikesInfo item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public LikesInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Binds click listeners for different view elements
     */
    public final void bindClickListeners(final ViewHolder holder, final int position, final LikesInfo product) {

        holder.loadMoreErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error area is the retry control: a tap asks the host to load the next page.
                callback.onLoadMore();
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    public void setShowError(boolean showError) {
        this.showError = showError;
        // Every row is rebound because footer visibility depends on this flag.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView userName;
        public CircleImageView userImage;
        public RelativeLayout rowLayout;
        public ProgressBar loadMoreProgress;
        public LinearLayout loadMoreErrorLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            userName = (TextView) itemView.findViewById(R.id.tvUserName);
            userImage = (CircleImageView) itemView.findViewById(R.id.ivUser);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rowLayout);
            loadMoreProgress = (ProgressBar) itemView.findViewById(com.sapnasappuofficialapp.R.id.loadmore_progress);
            loadMoreErrorLayout = (LinearLayout) itemView.findViewById(com.sapnasappuofficialapp.R.id.loadmore_errorlayout);
            // The error area starts hidden until onBindViewHolder decides what the row shows.
            loadMoreErrorLayout.setVisibility(View.GONE);
        }
    }

}
