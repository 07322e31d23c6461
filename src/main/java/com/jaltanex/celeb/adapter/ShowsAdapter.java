/*
 * Shows a grid of photo, video and audio cards from a list of BucketContentsData, and forwards
 * taps on a card's cover to a ClickItemPosition listener. onBindViewHolder hands each entry to
 * bindItem, which picks a branch by type. Photo and audio go through bindCoinState; video goes
 * through bindVideoContent. The coin branches decide between a locked, unlocked or free look and
 * write a "true"/"false" locked flag back into the shared items list. The click handler later
 * passes that same list to the listener. Placeholder entries with a null _id can be appended and
 * removed so the list can show a pending row.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.razrcorp.customui.SquareRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShowsAdapter extends RecyclerView.Adapter<ShowsAdapter.ViewHolder> {


    public Context context;
    public ClickItemPosition clickListener;
    /**
     * Backing list for every position. The bind methods write each entry's locked field here, and
     * clicks hand the whole list to the listener.
     */
    public List<BucketContentsData> items = new ArrayList<>();
    public String filter;
    public boolean enabled = true;

    public ShowsAdapter(Context context, ClickItemPosition clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // Stable ids are switched on, but getItemId returns the position, so an item's id changes
        // whenever items before it are added or removed.
        setHasStableIds(true);
        // Building the adapter also replaces the static Appconstants.preferences with the private
        // "MyPrefs" store, so other code reading that static sees it from now on.
        Appconstants.preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public BucketContentsData getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, but getItem and onBindViewHolder index items without a
        // null check.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        BucketContentsData item = this.items.get(position);
        // Entries with a null _id, such as placeholders from addPlaceholder, are left unbound, so
        // their row keeps whatever the layout or a previous bind put there.
        if (item != null && item._id != null) {
            bindItem(holder, position, item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shows_card_details, parent, false);
        return new ViewHolder(view);
    }

    public final void bindItem(ViewHolder vh, int position, BucketContentsData item) {
        try {
            // A null type skips the media branch entirely, but the name, album and click steps
            // below still run.
            if (item.type != null) {
                switch (item.type) {
                    case "photo":
                        bindCoinState(item, vh);
                        break;
                    case "video":
                        bindVideoContent(item, vh);
                        break;
                    case "audio":
                        bindCoinState(item, vh);
                        break;
                    // Unknown types get no cover load; only the progress bar and album icon are
                    // hidden.
                    default:
                        ViewHolder.getProgressBar(vh).setVisibility(View.GONE);
                        ViewHolder.getAlbumIcon(vh).setVisibility(View.GONE);

                }
            }
            // Name wins over caption: a name "live set" shows as "LIVE SET" (upper-cased with the
            // English locale), and the caption is used as-is only when the name is null or empty.
            // With neither, the view goes INVISIBLE and keeps its space in the card.
            if (item.name != null && item.name.length() > 0) {
                ViewHolder.getNameText(vh).setVisibility(View.VISIBLE);
                ViewUtils.setTextOrHide(ViewHolder.getNameText(vh), item.name.toUpperCase(Locale.ENGLISH));
            } else if (item.caption != null && item.caption.length() > 0) {
                ViewHolder.getNameText(vh).setVisibility(View.VISIBLE);
                ViewUtils.setTextOrHide(ViewHolder.getNameText(vh), item.caption);
            } else {
                ViewHolder.getNameText(vh).setVisibility(View.INVISIBLE);
            }
            // is_album is compared as text, so only "true" in any letter case shows the album icon
            // and count; a null value throws and lands in the catch below.
            if (item.is_album.equalsIgnoreCase("true")) {
                ViewHolder.getAlbumIcon(vh).setVisibility(View.VISIBLE);
                ViewHolder.getAlbumCountText(vh).setVisibility(View.VISIBLE);
            } else {
                ViewHolder.getAlbumIcon(vh).setVisibility(View.GONE);
                ViewHolder.getAlbumCountText(vh).setVisibility(View.GONE);
            }
            // The count text is set even when the album views are hidden, so a later bind that
            // shows them displays a fresh value.
            if (item.count != null) {
                ViewHolder.getAlbumCountText(vh).setText(item.count);
            } else {
                ViewHolder.getAlbumCountText(vh).setText("");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ViewHolder.getCoverImage(vh).setImageResource(R.mipmap.ic_launcher);
        }
        // Runs after the try, so the card stays clickable even when binding failed.
        attachClickListener(vh, vh.getAdapterPosition());
    }


    /**
     * Each pass removes the current first entry with its own removal notice. indexOf always finds
     * that entry, so the list shrinks by one every time and the loop ends.
     */
    public void clearItems() {
        while (this.getItemCount() > 0) {
            this.removeItem(this.getItem(0));
        }
    }


    /**
     * Items not in the list are ignored. When equal entries exist, only the first match is
     * removed.
     */
    public void removeItem(BucketContentsData item) {
        int position = this.items.indexOf(item);
        if (position > -1) {
            this.items.remove(position);
            this.notifyItemRemoved(position);
        }
    }

    public void addPlaceholder() {
        BucketContentsData item = new BucketContentsData();
        addItem(item);
    }

    public void addItem(BucketContentsData item) {
        this.items.add(item);
        // Notifies the new last index: with three entries already present, the added item lands at
        // index 3 and position 3 is announced.
        this.notifyItemInserted(this.items.size() - 1);
    }


    public void removePlaceholder() {
        // Only the last entry is inspected. It is dropped only when its _id is null, so a real
        // item at the end stays put.
        int placeHolderPosition = this.items.size() - 1;
        BucketContentsData item = getItem(placeHolderPosition);
        if (item != null && item._id == null) {
            this.items.remove(placeHolderPosition);
            this.notifyItemRemoved(placeHolderPosition);
        }
    }


    /**
     * The position argument is not used for the click. The handler re-reads getAdapterPosition
     * when tapped, so it follows later inserts and removals, and it skips the tap when the holder
     * is no longer attached (position -1).
     */
    public final void attachClickListener(final ViewHolder vh, final int position) {
        ViewHolder.getCoverImage(vh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vh.getAdapterPosition() > -1 && items.get(vh.getAdapterPosition()).type != null) {
                    // Videos report mode 1; photos and audio both report mode 0; any other type
                    // produces no callback.
                    switch (items.get(vh.getAdapterPosition()).type) {
                        case "video":
                            clickListener.onItemClick2(1, vh.getAdapterPosition(), items);
                            break;
                        case "photo":
                            clickListener.onItemClick2(0, vh.getAdapterPosition(), items);
                            break;
                        case "audio":
                            clickListener.onItemClick2(0, vh.getAdapterPosition(), items);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only recycles a holder back into
        // the same position.
        return position;
    }

    /**
     * Free video: no lock or cost is shown, and the plain thumbnail is loaded.
     */
    public final void bindEmbedOnlyContent(BucketContentsData item, ViewHolder vh) {
        ViewHolder.getUnlockedLayout(vh).setVisibility(View.INVISIBLE);
        // A null player_type falls back to "internal", and null cover or embed values become empty
        // strings before they reach ImageUtils.
        ImageUtils.loadYoutubeThumbnail(ViewHolder.getCoverImage(vh), (item.player_type == null) ? "internal" : item.player_type, (item.video_cover == null) ? "" : item.video_cover, (item.embed_code == null) ? "" : item.embed_code);
        ViewHolder.getPaidLockLayout(vh).setVisibility(View.GONE);
        ViewHolder.getCostText(vh).setVisibility(View.GONE);
    }

    public final void bindVideoContent(BucketContentsData item, ViewHolder vh) {

        // A video with no duration but a caption hides the duration. With neither, the view's
        // visibility is left as it was.
        if (item.duration != null && item.duration.length() > 0) {
            ViewHolder.getDurationText(vh).setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(ViewHolder.getDurationText(vh), item.duration);
        } else if (item.caption != null && item.caption.length() > 0) {
            ViewHolder.getDurationText(vh).setVisibility(View.GONE);
        }
        // Same coin rule as bindCoinState, but it uses the embed/thumbnail variants. For example,
        // coins "0" or null counts as free, and coins "5" counts as paid, locked unless
        // Utils.isPurchased reports the _id as bought.
        if (item.coins != null && Integer.parseInt(item.coins) > 0) {
            if (Utils.isPurchased(item._id)) {
                bindUnlockedEmbed(item, vh);
            } else {
                bindLockedEmbed(item, vh);
            }
        } else {
            bindEmbedOnlyContent(item, vh);
        }
    }

    // Content that costs coins stays locked until the user has unlocked it.
    public final void bindCoinState(BucketContentsData item, ViewHolder vh) {
        // For example, coins "3" not yet purchased goes to bindLockedPremium and shows "Unlock
        // premium content for 3 coins."; negative or zero coins count as free.
        if (item.coins != null && Integer.parseInt(item.coins) > 0) {
            if (Utils.isPurchased(item._id)) {
                bindUnlockedPremium(item, vh);
            } else {
                bindLockedPremium(item, vh);
            }
        } else {
            bindUnpaidContent(item, vh);
        }
    }

    public final void bindLockedPremium(BucketContentsData item, final ViewHolder vh) {
        ViewHolder.getUnlockedLayout(vh).setVisibility(View.INVISIBLE);
        ViewHolder.getPaidLockLayout(vh).setVisibility(View.VISIBLE);
        ViewHolder.getCostText(vh).setText("Unlock premium content for " + item.coins + " coins.");
        // Marks the entry as locked in items by the holder's current adapter position, so the
        // listener can see the lock state on click.
        items.get(vh.getAdapterPosition()).locked = "true";
        // A locked cover is loaded blurred, with the progress bar shown while it loads.
        ImageUtils.loadBlurredImageWithProgress(ViewHolder.getCoverImage(vh), Utils.getImageUrl(item), ViewHolder.getProgressBar(vh));
    }

    /**
     * Free photo or audio: lock and unlocked overlays are both hidden, and the image loads
     * unblurred. The locked field is not touched here.
     */
    public final void bindUnpaidContent(BucketContentsData item, final ViewHolder vh) {
        ViewHolder.getUnlockedLayout(vh).setVisibility(View.INVISIBLE);
        ViewHolder.getPaidLockLayout(vh).setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(ViewHolder.getCoverImage(vh), Utils.getImageUrl(item), ViewHolder.getProgressBar(vh));
    }

    public final void bindLockedEmbed(BucketContentsData item, ViewHolder vh) {
        ViewHolder.getUnlockedLayout(vh).setVisibility(View.INVISIBLE);
        items.get(vh.getAdapterPosition()).locked = "true";
        // Same null fallbacks as bindEmbedOnlyContent, but the thumbnail is loaded blurred.
        ImageUtils.loadBlurredYoutubeThumbnail(ViewHolder.getCoverImage(vh), (item.player_type == null) ? "internal" : item.player_type, (item.video_cover == null) ? "" : item.video_cover, (item.embed_code == null) ? "" : item.embed_code);
        ViewHolder.getPaidLockLayout(vh).setVisibility(View.VISIBLE);
        ViewHolder.getCostText(vh).setText("Unlock premium content for " + item.coins + " coins.");
    }

    public final void bindUnlockedPremium(BucketContentsData item, ViewHolder vh) {
        ViewHolder.getPaidLockLayout(vh).setVisibility(View.GONE);
        // Bought content shows the unlocked overlay instead of the paid lock, and the locked flag
        // is reset to "false".
        ViewHolder.getUnlockedLayout(vh).setVisibility(View.VISIBLE);
        items.get(vh.getAdapterPosition()).locked = "false";
        ImageUtils.loadImageWithProgress(ViewHolder.getCoverImage(vh), Utils.getImageUrl(item), ViewHolder.getProgressBar(vh));
    }

    public final void bindUnlockedEmbed(BucketContentsData item, ViewHolder vh) {
        ViewHolder.getUnlockedLayout(vh).setVisibility(View.VISIBLE);
        items.get(vh.getAdapterPosition()).locked = "false";
        ImageUtils.loadYoutubeThumbnail(ViewHolder.getCoverImage(vh), (item.player_type == null) ? "internal" : item.player_type, (item.video_cover == null) ? "" : item.video_cover, (item.embed_code == null) ? "" : item.embed_code);
        ViewHolder.getPaidLockLayout(vh).setVisibility(View.GONE);

    }

    /**
     * Holds the card's views, looked up once when the holder is created. The static getters are
     * how the bind methods reach them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView unlockedIcon;
        public SquareRelativeLayout unlockedLayout;
        public RelativeLayout mainLayout;
        public TextView countryName;
        public TextView contentCost;
        public RelativeLayout paidLockLayout;
        public TextView albumCount;
        public ImageView coverImage;
        public ImageView albumIcon;
        public ProgressBar progressBar;
        public TextView durationText;

        public ViewHolder(View itemView) {
            super(itemView);
            unlockedIcon = itemView.findViewById(R.id.iv_unlocked);
            unlockedLayout = itemView.findViewById(R.id.relative_unlocked);
            mainLayout = itemView.findViewById(R.id.rv_main);
            // The name or caption of each item is shown in this view.
            countryName = itemView.findViewById(R.id.tv_country_name);
            coverImage = itemView.findViewById(R.id.iv_country_photo);
            progressBar = itemView.findViewById(R.id.main_progress);
            paidLockLayout = itemView.findViewById(R.id.relative_paid_lock);
            contentCost = itemView.findViewById(R.id.tv_content_cost);
            albumCount = itemView.findViewById(R.id.tv_album_count);
            albumIcon = itemView.findViewById(R.id.iv_is_album);
            durationText = itemView.findViewById(R.id.tv_duration);
        }

        public static ProgressBar getProgressBar(ViewHolder vh) {
            return vh.progressBar;
        }

        public static ImageView getAlbumIcon(ViewHolder vh) {
            return vh.albumIcon;
        }

        public static TextView getCostText(ViewHolder vh) {
            return vh.contentCost;
        }

        public static TextView getNameText(ViewHolder vh) {
            return vh.countryName;
        }

        public static TextView getAlbumCountText(ViewHolder vh) {
            return vh.albumCount;
        }


        public static ImageView getCoverImage(ViewHolder vh) {
            return vh.coverImage;
        }

        public static TextView getDurationText(ViewHolder vh) {
            return vh.durationText;
        }

        public static SquareRelativeLayout getUnlockedLayout(ViewHolder vh) {
            return vh.unlockedLayout;
        }

        public static RelativeLayout getPaidLockLayout(ViewHolder vh) {
            return vh.paidLockLayout;
        }
    }

    /**
     * Stores the flag and rebinds every visible card.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the value; it does not trigger a rebind.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Appends one at a time, so each item gets its own insertion notice, not a single range
     * update.
     */
    public void addItems(List<BucketContentsData> items) {
        for (BucketContentsData item : items) {
            this.addItem(item);
        }
    }
}
