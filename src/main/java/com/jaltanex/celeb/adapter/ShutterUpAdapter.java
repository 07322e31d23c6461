/*
 * Feeds a RecyclerView with a bucket's content list and shows each entry either as a media card or
 * as a poll card, chosen by the entry's type. Binding runs from onBindViewHolder into bindItem or
 * bindPoll. Each first separates real rows (non-null _id) from id-less placeholder rows, which
 * show a progress bar while loading is true and otherwise a retry layout that calls the pagination
 * callback. Real rows then branch on coins and purchase state into locked, unlocked or plain
 * layouts, write the resulting locked flag back into the shared items list, and get click handlers
 * for likes, comments, shares, links and reports. The host adds pages with addItems, appends a
 * placeholder with addPlaceholder, flips setLoading and drops the placeholder with
 * removeLoadingItem. Media taps reach the host through ClickItemPosition.onItemClick2 together
 * with the whole list.
 */
package com.jaltanex.celeb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.CommentsActivity;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.utils.BottomShareDialog;
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.TextViewUtils;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.SquareRelativeLayout;
import com.razrcorp.customui.doubletaplike.DoubleTapLikeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Both row kinds share adapter-wide state: items, the loading flag, screenName and the one
 * ReadMoreOption. Single taps cast context to Activity, so the context passed in must be an
 * Activity or that cast throws ClassCastException.
 */
public class ShutterUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The backing list is public. The add and remove helpers write to it, and so do the bind
     * methods, which set each entry's locked flag. This same list instance is passed to
     * onItemClick2, so the host reads the locked values set during binding.
     */
    public List<BucketContentsData> items;

    /**
     * Only used by the error layout of placeholder rows, whose tap asks the host for the next
     * page.
     */
    public PaginationAdapterCallback paginationCallback;

    /**
     * View type for everything that is not a poll, including null entries and entries with a null
     * type.
     */
    private static final int ITEM_VIEW = 0;
    /**
     * View type for entries whose type is exactly "poll".
     */
    private static final int POLL_VIEW = 1;
    /**
     * Decides what an id-less placeholder row shows: the progress bar while true, the tap-to-retry
     * error layout when false. It starts true, so a placeholder added before the first response
     * shows progress.
     */
    public boolean loading = true;

    public Context context;
    /**
     * Sent as BUCKET_ID to the comments screen from poll rows only. Media rows send the entry's
     * own bucket_id instead.
     */
    public String bucketId;

    /**
     * One instance is reused by every caption bound in bindMedia rather than one per row.
     */
    public ReadMoreOption readMoreOption;

    /**
     * Receives media and lock taps as onItemClick2(kind, position, items): kind 0 is used for
     * photos, polls and poll locks, and kind 1 for videos.
     */
    public ClickItemPosition clickListener;

    /**
     * Passed as the first argument to each Utils.logEvent call and to Utils.postLike. It stays
     * empty until setScreenName is called, so events logged earlier carry an empty screen name.
     */
    public String screenName = "";

    /**
     * The list starts empty and is filled only through the add helpers.
     */
    public ShutterUpAdapter(PaginationAdapterCallback paginationCallback, Context context, ClickItemPosition listener, String bucketId) {
        this.paginationCallback = paginationCallback;
        items = new ArrayList<>();
        this.context = context;
        this.bucketId = bucketId;
        this.clickListener = listener;
        // Stable ids are turned on, but getItemId returns the position, so an entry's id shifts
        // whenever rows before it are inserted or removed.
        setHasStableIds(true);

        // This assigns a static field on Appconstants, so creating any adapter replaces the
        // preferences object that other code reading Appconstants.preferences sees.
        Appconstants.preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Built with default builder settings.
        readMoreOption = new ReadMoreOption.Builder(context).build();
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the index: the third row has id 2 until an earlier row is removed, and
        // then it has id 1.
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder in that
        // state.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison is case-sensitive and null-tolerant. A null entry, a null type or "Poll"
        // all give ITEM_VIEW, and only "poll" gives POLL_VIEW.
        if (items.get(position) != null && items.get(position).type != null && items.get(position).type.equals("poll")) {
            return POLL_VIEW;
        } else {
            return ITEM_VIEW;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation passes attachToRoot false because RecyclerView attaches the item view itself.
        // Any unknown view type falls through to the media layout.
        switch (viewType) {
            case POLL_VIEW: {
                // The poll layout pairs with PollViewHolder, whose constructor looks up the option
                // list, lock overlay and poll-specific ids.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_poll, parent, false);
                return new PollViewHolder(itemView);
            }
            default: {
                // The media layout pairs with ViewHolder. Its card starts GONE until bindItem
                // decides between content, progress and error.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shutter_up, parent, false);
                return new ViewHolder(itemView);
            }
        }
    }

    /**
     * Delegates directly to the list, so an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public BucketContentsData getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the same position, so the holder cast below matches
        // what onCreateViewHolder built for that type.
        if (items != null) {
            BucketContentsData result = items.get(position);
            switch (getItemViewType(position)) {
                case POLL_VIEW: {
                    bindPoll((PollViewHolder) holder, result);
                    break;
                }
                default: {
                    bindItem((ViewHolder) holder, position, result);
                    break;
                }
            }
        }
    }

    /**
     * A row is in one of three states. A non-null _id shows the card and binds media. A null _id
     * while loading shows only the progress bar. A null _id after loading is false shows only the
     * error layout. Each branch sets all three views, because a recycled holder may carry another
     * state's visibility.
     */
    public final void bindItem(final ViewHolder holder, final int position, final BucketContentsData content) {
        if (content._id != null) {
            holder.progress.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.VISIBLE);
            bindMedia(holder, position, content);
        } else if (loading) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.errorLayout.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.GONE);

            // Tapping the error row asks the host for the page again. The host is expected to call
            // setLoading(true) so this row turns back into a progress row.
            holder.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paginationCallback.onLoadMore();
                }
            });
        }
    }

    /**
     * Binds the media card's type-specific views, caption, web link, album badge, date, counters
     * and like state, then attaches all click handlers. Only the first block is inside the try.
     * Date, counters and listeners are bound even if that block throws.
     */
    public final void bindMedia(final ViewHolder holder, final int position, final BucketContentsData content) {
        // Any exception from the type switch, caption, link or album section lands in the catch
        // below. The rest of the section is then skipped and the photo falls back to the launcher
        // icon.
        try {
            // A null type skips the whole switch, leaving play, duration, views and download views
            // as the recycled holder had them.
            if (content.type != null) {
                switch (content.type) {
                    // Photos hide video-only views and then choose the lock layout from coins and
                    // purchase state in bindCoinsItem.
                    case "photo":
                        holder.playIcon.setVisibility(View.GONE);
                        holder.duration.setVisibility(View.GONE);
                        holder.viewsLayout.setVisibility(View.GONE);
                        bindCoinsItem(content, holder);
                        break;

                    // Videos show the play icon and let bindVideoItem handle duration, views and
                    // the lock state.
                    case "video":
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.VISIBLE);
                        bindVideoItem(content, holder);
                        break;

                    // For any other type the image-related overlays are hidden and no image is
                    // loaded here.
                    default:
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        holder.mainProgress.setVisibility(View.GONE);
                        holder.albumIcon.setVisibility(View.GONE);
                        break;
                }
            }

            // The name takes priority over the caption. An entry with name "A" and caption "B"
            // shows "A" in the caption view.
            if (content.name != null && content.name.length() > 0) {
                holder.caption.setVisibility(View.VISIBLE);
                ViewUtils.setTextOrHide(holder.caption, content.name);
                // Read-more is applied using the name that was set as the text.
                readMoreOption.addReadMoreTo(holder.caption, content.name);
            } else if (content.caption != null && content.caption.length() > 0) {
                holder.caption.setVisibility(View.VISIBLE);
                ViewUtils.setTextOrHide(holder.caption, content.caption);
                readMoreOption.addReadMoreTo(holder.caption, content.caption);
            } else {
                // INVISIBLE rather than GONE keeps the caption's space in the layout when both
                // name and caption are empty.
                holder.caption.setVisibility(View.INVISIBLE);
            }


            // The label is shown underlined. The URL itself is read only when the link is tapped,
            // in setClickListeners.
            if (content.web_label != null && content.web_label.length() > 0) {
                holder.webLink.setVisibility(View.VISIBLE);
                holder.webLink.setText(TextViewUtils.underlineText(content.web_label));
            } else {
                holder.webLink.setVisibility(View.GONE);
            }
            // Only "true" in any letter case shows the album badge. A null is_album throws a
            // NullPointerException here, which the catch below handles by showing the launcher
            // icon.
            if (content.is_album.equalsIgnoreCase("true")) {
                holder.albumIcon.setVisibility(View.VISIBLE);
                holder.albumCount.setVisibility(View.VISIBLE);
            } else {
                holder.albumIcon.setVisibility(View.GONE);
                holder.albumCount.setVisibility(View.GONE);
            }
            // A null count clears the text, so a recycled holder does not keep another album's
            // count.
            if (content.count != null) {
                holder.albumCount.setText(content.count);
            } else {
                holder.albumCount.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // After a failure in the block above, the image view shows the launcher icon.
            holder.countryPhoto.setImageResource(R.mipmap.ic_launcher);
        }

        // A null date_diff_for_human is passed as an empty string.
        ViewUtils.setTextOrHide(holder.dateTime, content.date_diff_for_human == null ? "" : content.date_diff_for_human);

        // Comments are hidden only when the flag equals "false" ignoring case. A null, empty or
        // any other value keeps the comment views visible.
        if (content.is_commentbox_enable != null && content.is_commentbox_enable.length() > 0 && content.is_commentbox_enable.equalsIgnoreCase("false")) {
            holder.commentCount.setVisibility(View.INVISIBLE);
            holder.commentLayout.setVisibility(View.GONE);
        } else {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
            // A null or non-numeric comment_count is shown as 0.
            ViewUtils.setTextOrHide(holder.commentCount, "" + Utils.formatCount(parseCount(content.comment_count)));
        }
        // A null or non-numeric like_count is shown as 0.
        ViewUtils.setTextOrHide(holder.likesCount, "" + Utils.formatCount(parseCount(content.like_count)));

        // When Utils.isLiked reports true for this id, one is added to the stored count for
        // display. For example, like_count "9" is shown as formatCount(10), and a null count is
        // shown as formatCount(1).
        if (Utils.isLiked(content._id)) {
            holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
            long currentMoviePlays = parseCount(content.like_count);
            ViewUtils.setTextOrHide(holder.likesCount, "" + Utils.formatCount(currentMoviePlays + 1));
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
        }

        // Listeners are attached on every bind, replacing those from the previous entry the holder
        // showed.
        setClickListeners(holder, holder.getAdapterPosition());
    }

    /**
     * Turns a count string into a long and returns zero on failure. "42" gives 42, while "abc", ""
     * and null all give 0, because Long.parseLong throws NumberFormatException for each of them.
     */
    private static long parseCount(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /**
     * Coins must be null or a numeric string, since Integer.parseInt throws otherwise. For
     * example, coins "10" gives the unlocked layout if Utils.isPurchased is true and the locked
     * one if not, while null or "0" gives the plain layout.
     */
    public final void bindCoinsItem(BucketContentsData content, ViewHolder holder) {
        if (content.coins != null && Integer.parseInt(content.coins) > 0) {
            if (Utils.isPurchased(content._id)) {
                bindUnlockedItem(content, holder);
            } else {
                bindLockedItem(content, holder);
            }
        } else {
            bindPlainItem(content, holder);
        }
    }

    /**
     * Locked photos show the paid lock with "Tap to unlock", hide the premium button and load a
     * blurred image.
     */
    public final void bindLockedItem(BucketContentsData content, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.INVISIBLE);
        holder.paidLock.setVisibility(View.VISIBLE);
        holder.contentCost.setText("Tap to unlock");

        // The locked flag is written at the holder's current adapter position, which matches the
        // bound entry during onBindViewHolder.
        items.get(holder.getAdapterPosition()).locked = "true";

        // The report icon is changed only when user data is stored. Otherwise it keeps whatever
        // visibility the layout or a previous bind gave it.
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.GONE);
        }
        holder.premiumButton.setVisibility(View.GONE);
        // The blurred loader drives mainProgress, so that spinner follows the image load.
        ImageUtils.loadBlurredImageWithProgress(holder.countryPhoto, Utils.getImageUrl(content), holder.mainProgress);

        bindAgeRestriction(content, holder);
    }

    /**
     * Shows the rating only for a positive age_restriction. For example, 18 gives "Rated 18+",
     * while null or 0 hides the label.
     */
    public final void bindAgeRestriction(BucketContentsData content, ViewHolder holder) {
        if (content.age_restriction != null && content.age_restriction > 0) {
            holder.contentRating.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.contentRating, "Rated " + content.age_restriction + "+");
        } else {
            holder.contentRating.setVisibility(View.GONE);
        }
    }

    /**
     * Purchased paid photos show the unlocked badge, mark the entry unlocked and load the full
     * image.
     */
    public final void bindUnlockedItem(BucketContentsData content, ViewHolder holder) {
        holder.paidLock.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.VISIBLE);

        items.get(holder.getAdapterPosition()).locked = "false";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
        holder.premiumButton.setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(holder.countryPhoto, Utils.getImageUrl(content), holder.mainProgress);

        bindAgeRestriction(content, holder);
    }

    /**
     * Free photos show neither the paid lock nor the unlocked badge. The entry's locked flag is
     * not written here.
     */
    public final void bindPlainItem(BucketContentsData content, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.INVISIBLE);
        holder.paidLock.setVisibility(View.GONE);

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
        holder.premiumButton.setVisibility(View.GONE);
        ImageUtils.loadImageWithProgress(holder.countryPhoto, Utils.getImageUrl(content), holder.mainProgress);

        bindAgeRestriction(content, holder);
    }

    /**
     * Binds the duration and view count and then picks the video lock layout with the same coins
     * and purchase rules as photos.
     */
    public final void bindVideoItem(BucketContentsData content, ViewHolder holder) {
        // The duration is shown when non-empty. If it is empty but a caption exists it is hidden.
        // If both are empty, the visibility is left as the recycled holder had it.
        if (content.duration != null && content.duration.length() > 0) {
            holder.duration.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.duration, content.duration);
        } else if (content.caption != null && content.caption.length() > 0) {
            holder.duration.setVisibility(View.GONE);
        }

        // A null or zero view count hides the views row. For example, views 1500 shows
        // formatCount(1500).
        if (content.views == null || content.views == 0) {
            holder.viewsLayout.setVisibility(View.GONE);
        } else {
            holder.viewsLayout.setVisibility(View.VISIBLE);

            ViewUtils.setTextOrHide(holder.viewsCount, "" + Utils.formatCount(content.views));
        }

        // Coins must be null or numeric here as well. A parse failure propagates to the try in
        // bindMedia.
        if (content.coins != null && Integer.parseInt(content.coins) > 0) {
            if (Utils.isPurchased(content._id)) {
                bindUnlockedVideo(content, holder);
            } else {
                bindLockedVideo(content, holder);
            }
        } else {
            bindUnlockedVideoPlain(content, holder);
        }
    }

    /**
     * Locked videos show the premium button and hide the paid lock, unlike locked photos, which do
     * the reverse. The thumbnail is not blurred.
     */
    public final void bindLockedVideo(BucketContentsData content, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.INVISIBLE);

        items.get(holder.getAdapterPosition()).locked = "true";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.GONE);
        }
        holder.premiumButton.setVisibility(View.VISIBLE);
        // Null player_type defaults to "internal", and null video_cover and embed_code become
        // empty strings before the thumbnail loader receives them.
        ImageUtils.loadYoutubeThumbnail(holder.countryPhoto, content.player_type == null ? "internal" : content.player_type,
                content.video_cover == null ? "" : content.video_cover,
                content.embed_code == null ? "" : content.embed_code);
        holder.paidLock.setVisibility(View.GONE);
        holder.contentCost.setText("Tap to unlock");

        bindAgeRestriction(content, holder);
    }

    /**
     * Purchased videos show the unlocked badge and mark the entry unlocked.
     */
    public final void bindUnlockedVideo(BucketContentsData content, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.VISIBLE);

        items.get(holder.getAdapterPosition()).locked = "false";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
        holder.premiumButton.setVisibility(View.GONE);
        ImageUtils.loadYoutubeThumbnail(holder.countryPhoto, content.player_type == null ? "internal" : content.player_type,
                content.video_cover == null ? "" : content.video_cover,
                content.embed_code == null ? "" : content.embed_code);
        holder.paidLock.setVisibility(View.GONE);

        bindAgeRestriction(content, holder);
    }

    /**
     * Free videos hide the lock, the badge and the cost text. The entry's locked flag is not
     * written.
     */
    public final void bindUnlockedVideoPlain(BucketContentsData content, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.INVISIBLE);

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
        holder.premiumButton.setVisibility(View.GONE);
        ImageUtils.loadYoutubeThumbnail(holder.countryPhoto, content.player_type == null ? "internal" : content.player_type,
                content.video_cover == null ? "" : content.video_cover,
                content.embed_code == null ? "" : content.embed_code);
        holder.paidLock.setVisibility(View.GONE);
        // contentCost is hidden only on this path. Other bind paths set its text but never make it
        // visible again, so a recycled holder keeps it hidden.
        holder.contentCost.setVisibility(View.GONE);

        bindAgeRestriction(content, holder);
    }

    /**
     * The position argument is captured once at bind time. Only the web-link handler uses it. The
     * other handlers read holder.getAdapterPosition() at click time, or the content captured
     * below.
     */
    public final void setClickListeners(final ViewHolder holder, final int position) {
        // An empty handler makes taps on the count do nothing.
        holder.likesCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.webLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is
                // detached or its row was removed, so such taps are ignored.
                if (holder.getAdapterPosition() > -1) {
                    // The URL is read from the bind-time position, not the current one. A missing
                    // or empty web_url shows a generic error toast.
                    if (items != null && items.get(position).web_url != null && items.get(position).web_url.length() > 0) {
                        // The activity is started from the adapter's context with the URL passed
                        // as the "webURL" extra.
                        Intent intent = new Intent(context, WebLinkActivity.class);
                        intent.putExtra("webURL", items.get(position).web_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // This entry is captured once per bind, and every handler below that reads content sees
        // this object even if the list later shifts.
        final BucketContentsData content = items.get(holder.getAdapterPosition());

        // Photo taps report kind 0 and video taps report kind 1, with the current position and the
        // full list. Other types are ignored.
        holder.countryPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() > -1) {
                    if (content.type != null) {
                        switch (content.type) {
                            case "photo":
                                clickListener.onItemClick2(0, holder.getAdapterPosition(), items);
                                break;

                            case "video":
                                clickListener.onItemClick2(1, holder.getAdapterPosition(), items);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });

        // The paid lock reports the same kinds as the image, so the host decides how to handle
        // locked items from the locked flag stored in items.
        holder.paidLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() > -1) {
                    if (content.type != null) {
                        switch (content.type) {
                            case "photo":
                                clickListener.onItemClick2(0, holder.getAdapterPosition(), items);
                                break;

                            case "video":
                                clickListener.onItemClick2(1, holder.getAdapterPosition(), items);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Like flow: with no network it tracks a failure and shows a toast. With network, double
        // clicks are ignored, logged-out users are sent to login, and already liked items do
        // nothing. Otherwise the like is shown at once, saved locally and posted.
        holder.likeInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {

                        if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                            // coins is parsed for tracking. A null or non-numeric value is
                            // tracked as 0.
                            MoEngageUtil.trackLike(content._id, content.code, parseCount(content.coins), "Failed", "Not Logged In");
                            Utils.logEvent(screenName, "Like : " + items.get(position)._id, "Not Logged In");
                            Utils.openLogin(context);
                        } else if (!Utils.isLiked(items.get(position)._id)) {
                            Long moviePlays = 0L;
                            // Only all-digit strings are parsed, so null, "" or "-3" start from
                            // zero. For example, "41" becomes 42 and is shown as formatCount(42),
                            // and "0" or null becomes 1 and is shown as "1".
                            if (items.get(position).like_count != null && items.get(position).like_count.matches("\\d+")) {
                                moviePlays = Long.parseLong(items.get(position).like_count);
                            }
                            moviePlays += 1;
                            String likes = "1";
                            // After the increment the value is at least 1, so "1" is used only
                            // when the new total is exactly one.
                            if (moviePlays > 1) {
                                likes = Utils.formatCount(moviePlays);
                            }
                            holder.likesCount.setText(likes);
                            holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                            MoEngageUtil.trackLike(content._id, content.code, parseCount(content.coins), "Success", "");
                            // The like is saved locally before the request is posted. A rebind
                            // during the request already shows the liked state and the increased
                            // count from the bind logic above.
                            Utils.saveLike(items.get(position)._id);
                            ImageUtils.pulseView(holder.likeIcon);

                            // The callback only logs success. No code here reverts the count or
                            // icon.
                            Utils.postLike(items.get(position)._id, screenName, true, new Utils.Callback() {
                                @Override
                                public void onComplete() {
                                    Utils.logEvent(screenName, "Like : " + items.get(position)._id, "Success");
                                }
                            });

                        }

                    }
                } else {
                    // The toast text is hard-coded here, unlike the string resource used for other
                    // errors.
                    MoEngageUtil.trackLike(content._id, content.code, parseCount(content.coins), "Failed", "No Internet");
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the comment screen with the captured content's id, code and bucket_id. Taps during
        // the double-click window are ignored.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.logEvent(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.logEvent(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }
                    ImageUtils.pulseView(holder.commentIcon);
                    context.startActivity(new Intent(context, CommentsActivity.class)
                            .putExtra("CONTENT_ID", content._id)
                            .putExtra("BUCKET_CODE", content.code)
                            .putExtra("BUCKET_ID", content.bucket_id));
                }
            }
        });
        // Share: logs the name or id, builds the title and thumbnail, and opens the share dialog
        // for photos and videos only. Other types still reach the tracking calls.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.logEvent(screenName, "Share : " + content.name, "Shared");
                    } else {
                        Utils.logEvent(screenName, "Share : " + content._id, "Shared");
                    }

                    String code = content.code == null ? "" : content.code;
                    String _id = content._id == null ? "" : content._id;
                    // getDisplayTitle prefers the caption over the name, the reverse of the
                    // caption view above.
                    String screenTitle = getDisplayTitle(content);
                    String thumbUrl = getThumbnailUrl(content);

                    try {
                        ImageUtils.pulseView(holder.shareIcon);

                        if (content.type != null) {
                            switch (content.type) {
                                case "photo":
                                case "video":
                                    // The dialog receives null-safe id and code plus the content
                                    // type.
                                    BottomShareDialog bottomShareDialog = new BottomShareDialog(context, _id, code, screenTitle, thumbUrl, content.type);
                                    bottomShareDialog.show();
                                    break;

                                default:
                                    break;
                            }
                        }

                        // Coins is parsed with Long.parseLong, so a null or non-numeric value
                        // throws. That is caught below, and the FirebaseAnalyticsUtil.logShare
                        // call is then skipped.
                        MoEngageUtil.trackCoinShare(content._id, content.code, Long.parseLong(content.coins));
                        FirebaseAnalyticsUtil.logShare(content._id, content.code);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // A double tap clicks the like button programmatically, so it follows the same network,
        // login and double-click rules.
        holder.doubleTapLike.setOnTapListener(new DoubleTapLikeView.OnTapListener() {
            @Override
            public void onDoubleTap(View view) {

                holder.likeInner.performClick();
            }

            @Override
            public void onSingleTap() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.getAdapterPosition() > -1) {
                            if (content.type != null) {
                                switch (content.type) {
                                    case "photo":
                                        clickListener.onItemClick2(0, holder.getAdapterPosition(), items);
                                        break;

                                    case "video":
                                        // Video single taps need a non-null video_url. Without one
                                        // a generic error toast is shown. The image and lock
                                        // handlers above skip this check.
                                        if (content.video_url != null) {
                                            clickListener.onItemClick2(1, holder.getAdapterPosition(), items);
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });
            }
        });
        // Same as the comment layout handler but without the pulse animation.
        holder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.logEvent(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.logEvent(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }
                    context.startActivity(new Intent(context, CommentsActivity.class)
                            .putExtra("CONTENT_ID", content._id)
                            .putExtra("BUCKET_CODE", content.code)
                            .putExtra("BUCKET_ID", content.bucket_id));
                }
            }
        });
        // Both row kinds hand the report icon to Utils.showReportMenu as the menu anchor.
        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showReportMenu(context, holder.reportIcon);
            }
        });
    }

    /**
     * Locked polls show the overlay and paid lock, hide the unlocked badge and premium button, and
     * mark the entry locked.
     */
    public final void bindLockedPoll(BucketContentsData content, PollViewHolder holder) {
        holder.overlay.setVisibility(View.VISIBLE);
        holder.paidLock.setVisibility(View.VISIBLE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.GONE);

        holder.contentCost.setText("Tap to unlock");
        items.get(holder.getAdapterPosition()).locked = "true";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.GONE);
        }

        // The blurred loader is passed null as its progress view, since poll rows have no image
        // spinner.
        ImageUtils.loadBlurredImageWithProgress(holder.pollImage, Utils.getImageUrl(content), null);
    }

    /**
     * Purchased paid polls hide the lock and overlay, show the unlocked badge and load the full
     * image.
     */
    public final void bindUnlockedPoll(BucketContentsData content, PollViewHolder holder) {
        holder.overlay.setVisibility(View.GONE);
        holder.paidLock.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.VISIBLE);

        items.get(holder.getAdapterPosition()).locked = "false";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadImage(holder.pollImage, Utils.getImageUrl(content));
    }

    /**
     * Free polls show no lock, overlay or badge and do not write the locked flag.
     */
    public final void bindPollAsset(BucketContentsData content, PollViewHolder holder) {
        holder.overlay.setVisibility(View.GONE);
        holder.paidLock.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.GONE);

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadImage(holder.pollImage, Utils.getImageUrl(content));
    }

    /**
     * Uses the same rule as photos. Coins must be null or numeric, and a parse failure here is not
     * caught inside this class.
     */
    public final void bindPollByCoins(BucketContentsData content, PollViewHolder holder) {
        if (content.coins != null && Integer.parseInt(content.coins) > 0) {
            if (Utils.isPurchased(content._id)) {
                bindUnlockedPoll(content, holder);
            } else {
                bindLockedPoll(content, holder);
            }
        } else {
            bindPollAsset(content, holder);
        }
    }

    /**
     * Binds the lock state, texts, counters and a fresh option list, then replaces every poll
     * click handler. It runs on each rebind, including the rebinds caused by notifyDataSetChanged.
     */
    public final void bindPollContent(final PollViewHolder holder, final BucketContentsData content) {
        // poll content start
        bindPollByCoins(content, holder);

        // The timeline is set only when non-null, so otherwise the holder keeps its previous text.
        if (content.date_diff_for_human != null) {
            holder.pollTimeline.setText(content.date_diff_for_human);
        }

        // The literal string "null" is treated the same as a missing name.
        if (content.name != null && !content.name.equals("null") && content.name.length() > 0) {
            holder.pollBody.setText(content.name);
        }

        if (content.web_label != null && content.web_label.length() > 0) {
            holder.webLinkPoll.setVisibility(View.VISIBLE);
            holder.webLinkPoll.setText(TextViewUtils.underlineText(content.web_label));
        } else {
            holder.webLinkPoll.setVisibility(View.GONE);
        }

        // Only all-digit counts are shown. A liked entry shows one more, so "7" becomes
        // formatCount(8). A non-numeric count shows "0", and in that case the like icon is not
        // changed.
        if (content.like_count != null && content.like_count.matches("\\d+")) {
            String likes;
            if (Utils.isLiked(content._id)) {
                holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                likes = Long.parseLong(content.like_count) + 1 + "";
                likes = Utils.formatCount(Long.valueOf(likes));
            } else {
                likes = Utils.formatCount(Long.valueOf(content.like_count));
                holder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
            }
            holder.likesCount.setText(likes);
        } else {
            holder.likesCount.setText("0");
        }

        // A non-numeric comment count leaves the text as it was.
        if (content.comment_count != null && content.comment_count.matches("\\d+")) {
            String comments = Utils.formatCount(Long.valueOf(content.comment_count));
            holder.commentCount.setText(comments);
        }

        // poll option list
        LinearLayoutManager pollOptionLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Nested scrolling is off so the option list scrolls with the outer list. Fixed size is
        // declared for the inner list.
        holder.optionList.setLayoutManager(pollOptionLayoutManager);
        holder.optionList.setNestedScrollingEnabled(false);
        holder.optionList.setHasFixedSize(true);
        // A new option adapter is built on every bind from options stored in SQLite for this _id.
        // It then gets the expiry state, expiry time and vote total used to render the options.
        final PollOptionListAdapter optionAdapter = new PollOptionListAdapter(context,
                SqliteDBHandler.getInstance().getPollOptions(content._id));
        optionAdapter.setExpired(content.is_expired);
        optionAdapter.setExpiredAt(content.expired_at);
        optionAdapter.setTotalVotes(content.total_votes);

        holder.optionList.setAdapter(optionAdapter);
        // The option adapter is refreshed once more one second after binding.
        holder.optionList.postDelayed(new Runnable() {
            @Override
            public void run() {
                optionAdapter.notifyDataSetChanged();
            }
        }, 1000);

        // Poll like flow: same login and liked checks as media rows, but it uses the captured
        // content instead of a list position.
        holder.likeInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {

                        if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                            Utils.logEvent(screenName, "Like : " + content._id, "Not Logged In");
                            Utils.openLogin(context);
                            MoEngageUtil.trackLike(content._id, content.code, parseCount(content.coins), "Failed", "Not Logged In");

                        } else if (!Utils.isLiked(content._id)) {
                            // Here the stored count is shown without adding one. "5" displays
                            // formatCount(5), and "0", "1" or a non-numeric value displays "1".
                            Long moviePlays = 0L;
                            if (content.like_count != null && content.like_count.matches("\\d+")) {
                                moviePlays = Long.parseLong(content.like_count);
                            }
                            String likes = "1";
                            if (moviePlays > 1) {
                                likes = Utils.formatCount(moviePlays);
                            }

                            holder.likesCount.setText(likes);
                            holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                            // The full refresh rebinds rows through bindPollContent and its
                            // liked-count branch, which adds one to the stored count.
                            notifyDataSetChanged();
                            MoEngageUtil.trackLike(content._id, content.code, parseCount(content.coins), "Success", "");
                            Utils.saveLike(content._id);

                            Utils.postLike(content._id, screenName, true, new Utils.Callback() {
                                @Override
                                public void onComplete() {
                                    Utils.logEvent(screenName, "Like : " + content._id, "Success");
                                }
                            });
                        }

                    } else {
                        MoEngageUtil.trackLike(content._id, content.code, parseCount(content.coins), "Failed", "No Internet");
                    }

                }

            }
        });

        // Poll comments send the adapter's bucketId as BUCKET_ID, whereas media rows send
        // content.bucket_id.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.logEvent(screenName, "Comment : " + content.name, "Directed to Comment Screen");
                    } else {
                        Utils.logEvent(screenName, "Comment : " + content._id, "Directed to Comment Screen");
                    }

                    context.startActivity(new Intent(context, CommentsActivity.class)
                            .putExtra("CONTENT_ID", content._id)
                            .putExtra("BUCKET_CODE", content.code)
                            .putExtra("BUCKET_ID", bucketId));
                    ImageUtils.pulseView(holder.commentIcon);
                }
            }
        });

        // Same as the media share, except that polls also open the share dialog. The same coins
        // parsing applies before the tracking calls.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {

                    if (content.name != null && content.name.length() > 0) {
                        Utils.logEvent(screenName, "Share : " + content.name, "Shared");
                    } else {
                        Utils.logEvent(screenName, "Share : " + content._id, "Shared");
                    }

                    String code = content.code == null ? "" : content.code;
                    String _id = content._id == null ? "" : content._id;
                    String screenTitle = getDisplayTitle(content);
                    String thumbUrl = getThumbnailUrl(content);
                    try {

                        ImageUtils.pulseView(holder.shareIcon);
                        if (content.type != null) {
                            switch (content.type) {
                                case "photo":
                                case "video":
                                case "poll":
                                    BottomShareDialog bottomShareDialog = new BottomShareDialog(context, _id, code, screenTitle, thumbUrl, content.type);
                                    bottomShareDialog.show();
                                    break;

                                default:
                                    break;
                            }
                        }
                        MoEngageUtil.trackCoinShare(content._id, content.code, Long.parseLong(content.coins));
                        FirebaseAnalyticsUtil.logShare(content._id, content.code);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // A tap on the poll image logs a view and opens the content through Utils.openContent,
        // whatever the lock state.
        holder.pollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    if (content.name != null && content.name.length() > 0) {
                        Utils.logEvent(screenName, "View Photo : " + content.name, "Viewed");
                    } else {
                        Utils.logEvent(screenName, "View Photo : " + content._id, "Viewed");
                    }
                    Utils.openContent(context, content);
                }
            }
        });

        // Poll links open through Utils.openWebView with an empty title, unlike media links, which
        // start WebLinkActivity directly.
        holder.webLinkPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (content.web_url != null && content.web_url.length() > 0) {
                    Utils.openWebView(context, content.web_url, "");
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showReportMenu(context, holder.reportIcon);
            }
        });

        // Both the paid lock and the overlay report kind 0 with the current position. There is no
        // NO_POSITION check here.
        holder.paidLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick2(0, holder.getAdapterPosition(), items);
            }
        });
        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick2(0, holder.getAdapterPosition(), items);
            }
        });
    }

    /**
     * Uses the same three-state rule as bindItem, with pollLayout in place of the card. The retry
     * tap also calls onLoadMore.
     */
    public final void bindPoll(PollViewHolder holder, BucketContentsData content) {
        if (content._id != null) {
            holder.progress.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.GONE);
            holder.pollLayout.setVisibility(View.VISIBLE);
            bindPollContent(holder, content);
        } else if (loading) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.errorLayout.setVisibility(View.GONE);
            holder.pollLayout.setVisibility(View.GONE);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.VISIBLE);
            holder.pollLayout.setVisibility(View.GONE);

            holder.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paginationCallback.onLoadMore();
                }
            });
        }
    }

    /**
     * Appends and notifies a single insertion at the new last index, for example index 10 when the
     * list had 10 entries.
     */
    public void addItem(BucketContentsData content) {
        items.add(content);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Each entry is notified separately, so adding 20 entries issues 20 insertion events.
     */
    public void addItems(List<BucketContentsData> contentData) {
        for (BucketContentsData content : contentData) {
            addItem(content);
        }
    }

    /**
     * indexOf uses equals, so only the first matching entry is removed. An entry that is not found
     * is ignored.
     */
    public void removeItem(BucketContentsData content) {
        int position = items.indexOf(content);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from the head one at a time, each with its own notifyItemRemoved(0), until
     * getItemCount reports zero.
     */
    public void clearItems() {
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    /**
     * The placeholder is a new BucketContentsData. It is treated as a loading row as long as its
     * _id is null, which is the check removeLoadingItem and the bind methods use.
     */
    public void addPlaceholder() {
        addItem(new BucketContentsData());
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The full refresh rebinds every row, so existing placeholders switch between progress and
     * error.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Expects a non-empty list, since size 0 gives index -1 and getItem throws. The last row is
     * removed only if it has a null _id, so a real last row is kept.
     */
    public void removeLoadingItem() {
        int pos = items.size() - 1;
        BucketContentsData content = getItem(pos);
        if (content != null && content._id == null) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Holds the views of a poll row. The constructor hides the views row, the error layout and the
     * poll body so nothing shows before bindPoll runs.
     */
    class PollViewHolder extends RecyclerView.ViewHolder {

        public TextView pollTitle, pollTimeline, pollBody, contentCost, webLinkPoll;
        public CircleImageView profilePic;
        public ImageView pollImage;
        public RecyclerView optionList;
        public RelativeLayout paidLock;
        public TextView premiumButton;
        public SquareRelativeLayout unlockedLayout;
        public View overlay;

        public LinearLayout likeInner;
        public TextView likesCount;
        public ImageView likeIcon;

        public LinearLayout commentLayout;
        public TextView commentCount;
        public ImageView commentIcon;

        public LinearLayout shareLayout;
        public ImageView shareIcon;
        public TextView shareCount;

        public ImageView reportIcon;

        public LinearLayout viewsLayout;
        public TextView viewsCount;

        public ProgressBar progress;
        public LinearLayout errorLayout;

        public LinearLayout pollLayout;

        public PollViewHolder(View itemView) {
            super(itemView);
            contentCost = itemView.findViewById(R.id.tv_content_cost);
            profilePic = itemView.findViewById(R.id.iv_poll_profile_pic);
            pollImage = itemView.findViewById(R.id.iv_poll_image);
            pollTitle = itemView.findViewById(R.id.tv_poll_title);
            pollTimeline = itemView.findViewById(R.id.tv_poll_timeline);
            pollBody = itemView.findViewById(R.id.tv_poll_body);
            webLinkPoll = itemView.findViewById(R.id.tv_web_link_poll);
            optionList = itemView.findViewById(R.id.rcv_poll_option_list);

            paidLock = itemView.findViewById(R.id.relative_paid_lock);
            premiumButton = itemView.findViewById(R.id.tv_premium_button);
            unlockedLayout = itemView.findViewById(R.id.relative_unlocked);
            overlay = itemView.findViewById(R.id.overlay);

            likesCount = itemView.findViewById(R.id.tvLikesCount);
            likeInner = itemView.findViewById(R.id.ll_like_inner);
            likeIcon = itemView.findViewById(com.sapnasappuofficialapp.R.id.iv_like);

            commentCount = itemView.findViewById(R.id.tv_comment_count);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentIcon = itemView.findViewById(R.id.iv_comment);

            shareLayout = itemView.findViewById(com.sapnasappuofficialapp.R.id.ll_share);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCount = itemView.findViewById(R.id.tv_share_count);

            viewsLayout = itemView.findViewById(R.id.ll_views);
            viewsCount = itemView.findViewById(R.id.tvViewsCount);
            // Nothing in the poll bind path shows the views row again, so it stays hidden for
            // polls.
            viewsLayout.setVisibility(View.GONE);

            reportIcon = itemView.findViewById(R.id.iv_report_poll);

            errorLayout = itemView.findViewById(com.sapnasappuofficialapp.R.id.loadmore_errorlayout);
            errorLayout.setVisibility(View.GONE);

            pollLayout = itemView.findViewById(R.id.linear_poll);
            // The poll body starts hidden. Only bindPoll shows it, for entries with an id.
            pollLayout.setVisibility(View.GONE);
            progress = itemView.findViewById(com.sapnasappuofficialapp.R.id.loadmore_progress);
        }
    }

    /**
     * Holds the views of a media row. The card and error layout start hidden, and bindItem sets
     * them on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView caption;
        public ImageView countryPhoto;
        public ImageView albumIcon;
        public ProgressBar progress;
        public ProgressBar mainProgress;
        public LinearLayout errorLayout;
        public CardView cardView;

        public ImageView playIcon;
        public ImageView downloadIcon;

        public ImageView reportIcon;

        public LinearLayout likeInner;
        public TextView likesCount;
        public ImageView likeIcon;

        public LinearLayout commentLayout;
        public TextView commentCount;
        public ImageView commentIcon;

        public LinearLayout shareLayout;
        public ImageView shareIcon;
        public TextView shareCount;

        public LinearLayout viewsLayout;
        public TextView viewsCount;

        public TextView albumCount, dateTime, webLink;

        public DoubleTapLikeView doubleTapLike;

        public TextView duration;

        public SquareRelativeLayout unlockedLayout;
        public RelativeLayout paidLock;
        public ImageView unlockedIcon;
        public TextView contentCost;

        public TextView contentRating;
        public TextView premiumButton;

        public ViewHolder(View itemView) {
            super(itemView);

            unlockedIcon = itemView.findViewById(R.id.iv_unlocked);
            unlockedLayout = itemView.findViewById(R.id.relative_unlocked);

            cardView = itemView.findViewById(com.sapnasappuofficialapp.R.id.card_view);
            progress = itemView.findViewById(com.sapnasappuofficialapp.R.id.loadmore_progress);
            // The card starts hidden, so a freshly created holder shows nothing until bindItem
            // picks a state.
            cardView.setVisibility(View.GONE);
            errorLayout = itemView.findViewById(com.sapnasappuofficialapp.R.id.loadmore_errorlayout);
            errorLayout.setVisibility(View.GONE);
            duration = itemView.findViewById(com.sapnasappuofficialapp.R.id.tv_duration);
            doubleTapLike = itemView.findViewById(R.id.layout_double_tap_like);

            albumIcon = itemView.findViewById(R.id.iv_is_album);

            dateTime = itemView.findViewById(R.id.tvDateTime);

            caption = itemView.findViewById(R.id.tv_caption);
            webLink = itemView.findViewById(R.id.tv_web_link);
            albumCount = itemView.findViewById(R.id.tv_album_count);
            countryPhoto = itemView.findViewById(R.id.iv_country_photo);
            mainProgress = itemView.findViewById(R.id.main_progress);
            playIcon = itemView.findViewById(R.id.ivPlayVideo);

            paidLock = itemView.findViewById(R.id.relative_paid_lock);
            contentCost = itemView.findViewById(R.id.tv_content_cost);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            contentRating = itemView.findViewById(R.id.tv_content_rating);

            reportIcon = itemView.findViewById(R.id.iv_report);
            premiumButton = itemView.findViewById(R.id.tv_premium_button);

            likeInner = itemView.findViewById(R.id.ll_like_inner);
            likeIcon = itemView.findViewById(com.sapnasappuofficialapp.R.id.iv_like);
            likesCount = itemView.findViewById(R.id.tvLikesCount);

            commentCount = itemView.findViewById(R.id.tv_comment_count);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentIcon = itemView.findViewById(R.id.iv_comment);

            shareLayout = itemView.findViewById(com.sapnasappuofficialapp.R.id.ll_share);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCount = itemView.findViewById(R.id.tv_share_count);
            viewsCount = itemView.findViewById(R.id.tvViewsCount);
            viewsLayout = itemView.findViewById(R.id.ll_views);
        }
    }

    /**
     * The caption overrides the name when both are non-null. Name "A" with caption "B" gives "B".
     * Name only gives "A", and neither gives "".
     */
    public final String getDisplayTitle(BucketContentsData contentsData) {
        String screenTitle = "";
        if (contentsData.name != null) {
            screenTitle = contentsData.name;
        }
        if (contentsData.caption != null) {
            screenTitle = contentsData.caption;
        }
        return screenTitle;
    }

    // Falls back to the artist's small profile photo when the content has no usable cover
    public final String getThumbnailUrl(BucketContentsData contentsData) {
        // The result starts as the artist's small photo. The artistConfig, artist and photo chain
        // must be non-null, or this call throws before any branch runs.
        String thumbUrl = "";
        if (SingletonUserInfo.getInstance().artistConfig.artist.photo.getXsmall() != null) {
            thumbUrl = SingletonUserInfo.getInstance().artistConfig.artist.photo.getXsmall();
        }
        if (contentsData.type != null) {
            switch (contentsData.type) {
                case "poll":
                    // Free polls prefer photo_cover and then video.small. A null video object
                    // throws here. Paid polls keep the artist photo.
                    if (contentsData.coins == null || Integer.parseInt(contentsData.coins) == 0) {
                        if (contentsData.photo_cover != null) {
                            return contentsData.photo_cover;
                        }
                        if (contentsData.video.small != null) {
                            return contentsData.video.small;
                        }
                    }
                    break;
                case "photo":
                    // Only free photos use their own cover. A photo with coins "5" returns the
                    // artist photo instead.
                    if (contentsData.coins == null || Integer.parseInt(contentsData.coins) == 0) {
                        if (contentsData.photo_cover != null) {
                            return contentsData.photo_cover;
                        }
                    }
                    break;
                case "video":
                    // Videos return video.small whatever their coins value. A null video object
                    // throws a NullPointerException.
                    if (contentsData.video.small != null) {
                        return contentsData.video.small;
                    }
                    break;
                default:
                    break;
            }
        }
        return thumbUrl;
    }
}
