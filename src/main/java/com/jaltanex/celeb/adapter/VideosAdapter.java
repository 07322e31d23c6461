/*
 * Feeds a RecyclerView with a paged list of bucket contents. Entries whose type is "poll" get a
 * poll layout; all others get a video card. Callers append pages with addItems, add an empty
 * placeholder entry with showLoading while a page is fetched, and drop it with removeLoadingItem.
 * An entry whose _id is null is drawn as a spinner while hasMore is true, or as a tap-to-retry row
 * that calls the pagination callback once hasMore is false. Binding picks a free, locked or
 * unlocked look from the coin price and the locally stored purchases, and writes the locked flag
 * back into the shared list.
 */
package com.jaltanex.celeb.adapter;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.CommentsActivity;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The same list object is returned by getVideoList and passed to onItemClick2. Any change made
 * here, such as the locked flag written during binding, is seen by those receivers.
 */
public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean loading = false;
    private boolean pendingRefresh = false;
    /**
     * Starts true, so a placeholder row shows a spinner until setHasMore(false) turns it into the
     * retry row.
     */
    private boolean hasMore = true;
    /**
     * Used as the first argument of every logEvent and postLike call. Listeners read the field
     * when tapped, so a value set through setScreenName also applies to rows that are already
     * bound.
     */
    private String screenName = "Home Videos Screen";
    private PaginationAdapterCallback paginationCallback;
    private ClickItemPosition clickListener;
    private ArrayList<VideoBucketContentsData> videos;
    private Context context;
    /**
     * bucketCode goes to video like tracking, share tracking, share dialogs and video comment
     * screens. Poll like tracking uses data.code instead. bucketId is passed only when a poll's
     * comment area is tapped.
     */
    private String bucketId, bucketCode;
    /**
     * A single ReadMoreOption, built once from the context, is shared by every row and reapplied
     * to the title on each bind.
     */
    private ReadMoreOption readMoreOption;

    public VideosAdapter(PaginationAdapterCallback paginationCallback, Context context,ClickItemPosition clickListener,String bucketCode,String bucketId) {
        videos = new ArrayList<>();
        this.context = context;
        this.paginationCallback = paginationCallback;
        this.clickListener = clickListener;
        this.bucketId = bucketId;
        this.bucketCode = bucketCode;
        readMoreOption = new ReadMoreOption.Builder(context).build();

        // RecyclerView allows stable ids to be switched on only before any observer is registered,
        // which is why this is set in the constructor.
        setHasStableIds(true);
    }

    /**
     * Removes entries one at a time from the front, sending one removal notification for each,
     * until the list is empty. The loading flag is reset at the same time.
     */
    public void clear() {
        loading = false;
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    public VideoBucketContentsData getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves. After a removal, every later item takes on a new id,
        // matching its new position.
        return position;
    }


    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a non-null entry whose type is exactly "poll" gets type 1. Null entries, entries
        // with a null type and every other type get type 0, the video layout.
        if(videos.get(position) != null && videos.get(position).type != null && videos.get(position).type.equals("poll")){
            return 1;
        }else{
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if(videos != null) {

            // The holder cast below depends on getItemViewType returning the same value that
            // onCreateViewHolder received when the holder was made. Type 1 always pairs with
            // PollViewHolder, and type 0 with ViewHolder.
            final VideoBucketContentsData data = videos.get(position);

            if (getItemViewType(position) != 1) {
                bindVideoItem((ViewHolder) holder,position, data);
            } else {
                bindPollItem((PollViewHolder) holder, data);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Any type other than 1 inflates the video card, so new view types would fall into this
        // branch unless handled first.
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos, parent, false);
            return new ViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_poll, parent, false);
        return new PollViewHolder(view);
    }

    /**
     * Holds the views of one video card. The same layout also carries the placeholder's progress
     * bar and retry layout, which is why one holder serves both real and placeholder entries.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView unlockedIcon, albumIcon, playIcon, thumbnail, likeIcon, commentIcon, shareIcon, reportIcon;
        private ProgressBar loadMoreProgress, mainProgress;
        private TextView ratingText,titleText, durationText, dateTimeText, albumCountText, viewsCountText, likesCountText, commentCountText, shareCountText, webLinkText, contentCostText, premiumButton;
        private LinearLayout cardView, viewsLayout, likeLayout, commentLayout, shareLayout,loadMoreError;
        private SquareRelativeLayout unlockedLayout;
        private RelativeLayout paidLockLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            unlockedIcon = itemView.findViewById(R.id.iv_unlocked);
            albumIcon = itemView.findViewById(R.id.iv_is_album);
            playIcon = itemView.findViewById(R.id.ivPlayVideo);
            unlockedLayout = itemView.findViewById(R.id.relative_unlocked);
            albumCountText = itemView.findViewById(R.id.tv_album_count);
            cardView = itemView.findViewById(R.id.card_view);
            loadMoreProgress = itemView.findViewById(R.id.loadmore_progress);
            // The card and the retry layout start hidden. bindVideoItem decides on every bind
            // which of card, spinner and retry row is visible.
            cardView.setVisibility(View.GONE);
            loadMoreError = itemView.findViewById(R.id.loadmore_errorlayout);
            loadMoreError.setVisibility(View.GONE);
            thumbnail = itemView.findViewById(R.id.iv_videos_thumbnail);
            dateTimeText = itemView.findViewById(R.id.tvDateTime);
            titleText = itemView.findViewById(R.id.tv_videoName);
            mainProgress = itemView.findViewById(R.id.main_progress);
            durationText = itemView.findViewById(R.id.tv_duration);
            ratingText = itemView.findViewById(R.id.tv_content_rating);
            paidLockLayout = itemView.findViewById(R.id.relative_paid_lock);
            premiumButton = itemView.findViewById(R.id.tv_premium_button);
            contentCostText = itemView.findViewById(R.id.tv_content_cost);
            reportIcon = itemView.findViewById(R.id.iv_report);
            webLinkText = itemView.findViewById(R.id.tv_web_link);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentIcon = itemView.findViewById(R.id.iv_comment);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            likeLayout = itemView.findViewById(R.id.ll_like_inner);
            likesCountText = itemView.findViewById(R.id.tvLikesCount);
            likeIcon = itemView.findViewById(R.id.iv_like);
            shareLayout = itemView.findViewById(R.id.ll_share);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCountText = itemView.findViewById(R.id.tv_share_count);
            viewsLayout = itemView.findViewById(R.id.ll_views);
            viewsCountText = itemView.findViewById(R.id.tvViewsCount);
        }
    }

    /**
     * Holds the views of one poll row, including its nested options list. Like the video holder,
     * the same layout doubles as the placeholder row.
     */
    class PollViewHolder extends RecyclerView.ViewHolder {

        private TextView contentCostText, pollTitle, pollTimeline, pollBody, viewsCountText, webLinkText, likesCountText, commentCountText, shareCountText, premiumButton;
        private LinearLayout viewsLayout, shareLayout, commentLayout, likeLayout,pollLayout,loadMoreError;
        private ImageView pollImage, videoIndicator, likeIcon, commentIcon, shareIcon, reportIcon;
        private RecyclerView optionsList;
        private CircleImageView profilePic;
        private View overlay;
        private SquareRelativeLayout unlockedLayout;
        private RelativeLayout paidLockLayout;
        private ProgressBar loadMoreProgress;

        public PollViewHolder(@NonNull View itemView) {
            super(itemView);

            contentCostText = itemView.findViewById(R.id.tv_content_cost);
            profilePic = itemView.findViewById(R.id.iv_poll_profile_pic);
            pollImage = itemView.findViewById(R.id.iv_poll_image);
            pollTitle = itemView.findViewById(R.id.tv_poll_title);
            pollTimeline = itemView.findViewById(R.id.tv_poll_timeline);
            pollBody = itemView.findViewById(R.id.tv_poll_body);
            webLinkText = itemView.findViewById(R.id.tv_web_link_poll);
            optionsList = itemView.findViewById(R.id.rcv_poll_option_list);
            paidLockLayout = itemView.findViewById(R.id.relative_paid_lock);
            premiumButton = itemView.findViewById(R.id.tv_premium_button);
            unlockedLayout = itemView.findViewById(R.id.relative_unlocked);
            overlay = itemView.findViewById(R.id.overlay);
            videoIndicator = itemView.findViewById(R.id.iv_poll_video_indicator);
            likesCountText = itemView.findViewById(R.id.tvLikesCount);
            likeLayout = itemView.findViewById(R.id.ll_like_inner);
            likeIcon = itemView.findViewById(R.id.iv_like);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentIcon = itemView.findViewById(R.id.iv_comment);
            shareLayout = itemView.findViewById(R.id.ll_share);
            shareIcon = itemView.findViewById(R.id.iv_share);
            shareCountText = itemView.findViewById(R.id.tv_share_count);
            viewsLayout = itemView.findViewById(R.id.ll_views);
            viewsCountText = itemView.findViewById(R.id.tvViewsCount);
            // Poll rows never show a views count: the layout is hidden here, and no poll binding
            // makes it visible again.
            viewsLayout.setVisibility(View.GONE);
            reportIcon = itemView.findViewById(R.id.iv_report_poll);
            loadMoreError = itemView.findViewById(R.id.loadmore_errorlayout);
            loadMoreError.setVisibility(View.GONE);
            pollLayout = itemView.findViewById(R.id.linear_poll);
            pollLayout.setVisibility(View.GONE);
            loadMoreProgress = itemView.findViewById(R.id.loadmore_progress);
        }
    }


    /* View binding methods of video screen*/

    private void bindVideoItem(final ViewHolder holder,final int position, final VideoBucketContentsData data) {
        // A real entry has a non-null _id. An entry without one is the placeholder added by
        // showLoading. It shows a spinner while more pages are expected, otherwise a retry row.
        if (data._id != null) {

            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreError.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.VISIBLE);
            bindVideoDetails(holder,position,data);

        } else if (hasMore) {
            holder.loadMoreProgress.setVisibility(View.VISIBLE);
            holder.loadMoreError.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreError.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.GONE);
            // Tapping the retry row only asks the pagination callback for another page. The
            // placeholder stays in the list until the caller removes it.
            holder.loadMoreError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paginationCallback.onLoadMore();
                }
            });
        }


    }

    private void bindVideoDetails(final ViewHolder holder, final int position, final VideoBucketContentsData data) {

        holder.loadMoreProgress.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);

        // The name is preferred over the caption. For example, name "Trailer" with caption "Clip"
        // shows "Trailer". When both are empty or null, the title is hidden.
        if (data.name != null && data.name.length() > 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.titleText,data.name);

            readMoreOption.addReadMoreTo(holder.titleText, data.name);
        } else if (data.caption != null && data.caption.length() > 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.titleText,data.caption);

            readMoreOption.addReadMoreTo(holder.titleText, data.caption);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // When duration is empty and caption is present, the duration is hidden. When both are
        // missing, the view keeps whatever visibility it already had.
        if (data.duration != null && data.duration.length() > 0) {
            holder.durationText.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.durationText,data.duration);

        } else if (data.caption != null && data.caption.length() > 0) {
            holder.durationText.setVisibility(View.GONE);
        }

        // A null or zero view count hides the whole views layout. Otherwise the count is shown
        // through Utils.formatCount.
        if (data.views != null && data.views != 0) {
            holder.viewsLayout.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.viewsCountText,"" + Utils.formatCount(data.views));

        } else {
            holder.viewsLayout.setVisibility(View.GONE);
        }

        // The paid state is resolved before the counts, so the lock visuals and thumbnail are set
        // even if a count fails to parse below.
        bindVideoState(data,holder);


        try {
            // comment_count is turned into text before parsing. If it is null or not a number,
            // parseLong throws, the like count line is skipped too, and the exception is only
            // printed. The like line below still overwrites likesCountText for locally liked
            // items.
            ViewUtils.setTextOrHide(holder.commentCountText,"" + Utils.formatCount(Long.parseLong(String.valueOf(data.comment_count))));
            ViewUtils.setTextOrHide(holder.likesCountText,"" + Utils.formatCount(Long.parseLong(data.like_count)));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only the text "false", in any letter case, hides the comment count and comment area. A
        // null, empty or other value shows them.
        if (data.is_commentbox_enable != null && data.is_commentbox_enable.length() > 0 && data.is_commentbox_enable.equalsIgnoreCase("false")) {
            holder.commentCountText.setVisibility(View.INVISIBLE);
            holder.commentLayout.setVisibility(View.GONE);

        } else {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
        }

        ViewUtils.setTextOrHide(holder.dateTimeText,data.date_diff_for_human != null ? data.date_diff_for_human : "");

        if (data.web_label != null && data.web_label.length() > 0) {
            holder.webLinkText.setVisibility(View.VISIBLE);
            holder.webLinkText.setText(TextViewUtils.underlineText(data.web_label));
        } else {
            holder.webLinkText.setVisibility(View.GONE);
        }

        // A like stored locally is added on top of the server count, for example like_count "41"
        // with a local like shows 42. A missing or non-numeric like_count counts as 0 here.
        if (Utils.isLiked(data._id)) {
            holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
            long likes = data.like_count != null && data.like_count.matches("\\d+") ? Long.parseLong(data.like_count) : 0;
            ViewUtils.setTextOrHide(holder.likesCountText,"" + Utils.formatCount((likes + 1)));
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
        }

        // The icon and the count both follow the same is_album test, "true" in any letter case.
        holder.albumIcon.setVisibility(data.is_album != null && data.is_album.length() > 0 && data.is_album.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);

        holder.albumCountText.setVisibility(data.is_album != null && data.is_album.length() > 0 && data.is_album.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);

        // The child count text is written even when the album views are hidden, so it is already
        // right if the row is rebound as an album.
        ViewUtils.setTextOrHide(holder.albumCountText,"" + data.childrenCount);

        setVideoClickListeners(holder, data, position);
    }

    /**
     * Free content: hides the unlocked badge, shows the report icon to logged-in users, and loads
     * the thumbnail. Missing player type falls back to "internal", and missing cover or embed code
     * falls back to empty text.
     */
    private void resetVideo(VideoBucketContentsData data, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.INVISIBLE);
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadYoutubeThumbnailWithProgress(holder.thumbnail,data.player_type != null ? data.player_type : "internal",data.video_cover != null ? data.video_cover : "",data.embed_code != null ? data.embed_code : "",holder.mainProgress);

        holder.premiumButton.setVisibility(View.GONE);
        bindAgeRating(data, holder);

    }

    /**
     * Paid content that has not been bought: shows the premium button and hides the report icon
     * from logged-in users.
     */
    private void showVideoLocked(VideoBucketContentsData data, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.INVISIBLE);
        // Writes the state into the list entry at the holder's current adapter position, so later
        // readers of the list see "true" for this item.
        videos.get(holder.getAdapterPosition()).locked = "true";
        holder.premiumButton.setVisibility(View.VISIBLE);

        bindAgeRating(data, holder);

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.GONE);
        }

        ImageUtils.loadYoutubeThumbnailWithProgress(holder.thumbnail,data.player_type != null ? data.player_type : "internal",data.video_cover != null ? data.video_cover : "",data.embed_code != null ? data.embed_code : "",holder.mainProgress);
    }

    /**
     * Paid content already bought: shows the unlocked badge, hides the premium button and paid
     * lock layout, and marks the list entry "false".
     */
    private void showVideoUnlocked(VideoBucketContentsData data, ViewHolder holder) {
        holder.unlockedLayout.setVisibility(View.VISIBLE);
        holder.premiumButton.setVisibility(View.GONE);
        videos.get(holder.getAdapterPosition()).locked = "false";
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadYoutubeThumbnailWithProgress(holder.thumbnail,data.player_type != null ? data.player_type : "internal",data.video_cover != null ? data.video_cover : "",data.embed_code != null ? data.embed_code : "",holder.mainProgress);

        holder.paidLockLayout.setVisibility(View.GONE);
        bindAgeRating(data, holder);
    }

    /**
     * For example, age_restriction 18 shows "Rated 18+". A null, zero or negative value hides the
     * rating.
     */
    private void bindAgeRating(VideoBucketContentsData data, ViewHolder holder) {
        if(data.age_restriction != null && data.age_restriction > 0) {
            holder.ratingText.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.ratingText,"Rated "+data.age_restriction+"+");
        }else{
            holder.ratingText.setVisibility(View.GONE);
        }
    }

    private void bindVideoState(VideoBucketContentsData data, ViewHolder holder) {
        // coins must be null or numeric text, because Integer.parseInt throws on anything else.
        // For example, "0" or null gives the free look. "25" gives unlocked if the id is in the
        // local purchase store, locked otherwise.
        if (data.coins != null && Integer.parseInt(data.coins) > 0) {
            if (Utils.isPurchased(data._id)) {
                showVideoUnlocked(data, holder);
            } else {
                showVideoLocked(data, holder);
            }
        } else {
            resetVideo(data, holder);
        }
    }

    private void setVideoClickListeners(final ViewHolder holder, final VideoBucketContentsData data, final int position) {

        holder.likesCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound, along with the whole list,
                // so the receiver can pick the entry itself.
                clickListener.onItemClick2(0, position,videos);
            }
        });
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap takes the No Internet path. A second tap within a
                // second returns without any feedback.
                if (Utils.isNetworkAvailable(context)) {
                    if (Utils.isDoubleClick()) {
                        return;
                    }

                    if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                        // Coins are parsed as a number and a null value counts as 0. The same
                        // applies to every trackLike and trackCoinShare call below.
                        MoEngageUtil.trackLike(data._id, bucketCode, parseCoins(data.coins),"Failed","Not Logged In");
                        Utils.logEvent(screenName, "Like : " + videos.get(position)._id, "Not Logged In");
                        Utils.openLogin(context);

                        return;
                    }else if (Utils.isLiked(videos.get(position)._id)) {
                        return;
                    }

                    long likes = 0;
                    if(videos.get(position).like_count != null && videos.get(position).like_count.matches("\\d+")){
                        likes = Long.parseLong(videos.get(position).like_count);
                    }
                    // The server count plus this like. For example, "41" becomes 42 and is shown
                    // through formatCount. A missing count gives 1, which is shown as "1"
                    // directly.
                    likes = likes + 1;

                    String newLikes = "1";
                    if (likes > 1) {
                        newLikes = Utils.formatCount(likes);
                    }

                    holder.likesCountText.setText(newLikes);

                    holder.likeIcon.setImageResource(R.drawable.ic_like_feed);

                    MoEngageUtil.trackLike(data._id, bucketCode, parseCoins(data.coins),"Success","");

                    // The like is stored locally before the post is sent, so any rebind from now
                    // on adds one to the server count, as bindVideoDetails does.
                    Utils.saveLike(videos.get(position)._id);

                    ImageUtils.pulseView(holder.likeIcon);

                    // Only success is logged. The local like and the updated count stay in place
                    // whatever the post's outcome.
                    Utils.postLike(videos.get(position)._id, screenName, true, new Utils.Callback() {
                        @Override
                        public void onSuccess() {
                            Utils.logEvent(screenName, "Like : " + videos.get(position)._id, "Success");
                        }
                    });
                } else {
                    MoEngageUtil.trackLike(data._id, bucketCode, parseCoins(data.coins),"Failed","No Internet");
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    // The name is logged when present, otherwise the id. The comment and share
                    // handlers below follow the same rule.
                    if (data.name != null && data.name.length() > 0) {
                        Utils.logEvent(screenName, "Like : " + data.name, "No Internet");
                    } else {
                        Utils.logEvent(screenName, "Like : " + data._id, "No Internet");
                    }
                }
            }
        });
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) {
                    return;
                }

                if (data.name != null && data.name.length() > 0) {
                    Utils.logEvent(screenName, "Comment : " + data.name, "Directed to Comment Screen");
                } else {
                    Utils.logEvent(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                }
                ImageUtils.pulseView(holder.commentIcon);
                // The content and bucket ids are read at the holder's current adapter position at
                // tap time, not at the position captured when the row was bound.
                context.startActivity(new Intent(context, CommentsActivity.class)
                        .putExtra("CONTENT_ID", videos.get(holder.getAdapterPosition())._id)
                        .putExtra("BUCKET_CODE",bucketCode)
                        .putExtra("BUCKET_ID", videos.get(holder.getAdapterPosition()).bucket_id));
            }
        });
        holder.commentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) {
                    return;
                }

                if (data.name != null && data.name.length() > 0) {
                    Utils.logEvent(screenName, "Comment : " + data.name, "Directed to Comment Screen");
                } else {
                    Utils.logEvent(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                }
                context.startActivity(new Intent(context, CommentsActivity.class)
                        .putExtra("CONTENT_ID", videos.get(holder.getAdapterPosition())._id)
                        .putExtra("BUCKET_CODE",bucketCode)
                        .putExtra("BUCKET_ID", videos.get(holder.getAdapterPosition()).bucket_id));

            }
        });
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) {
                    return;
                }

                if (data.name != null && data.name.length() > 0) {
                    Utils.logEvent(screenName, "Share : " + data.name, "Shared");
                } else {
                    Utils.logEvent(screenName, "Share : " + data._id, "Shared");
                }

                ImageUtils.pulseView(holder.shareIcon);

                // The share dialog opens only when the entry at the current adapter position has a
                // video cover. Its title and thumbnail come from getTitleOrCaption and
                // getThumbnailUrl.
                if (videos.get(holder.getAdapterPosition()).video_cover != null && videos.get(holder.getAdapterPosition()).video_cover != null) {
                    String contentId = data._id != null ? data._id : "";
                    String title = getTitleOrCaption(data);
                    String thumbnail = getThumbnailUrl(data);
                    new BottomShareDialog(context, contentId,bucketCode, title, thumbnail,"video").show();
                }

                // Share tracking runs on every tap that passes the double-click check, whether or
                // not the dialog was shown.
                MoEngageUtil.trackCoinShare(data._id, bucketCode, parseCoins(data.coins));
                FirebaseAnalyticsUtil.logShare(data._id, bucketCode);


            }
        });
        holder.webLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the in-app web screen with the entry's web_url. An empty or null url shows
                // a generic error toast instead.
                if (videos != null && videos.get(position).web_url != null && videos.get(position).web_url.length() > 0) {
                    Intent intent = new Intent(context, WebLinkActivity.class);
                    intent.putExtra("url", videos.get(position).web_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }

            }
        });

        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report menu is anchored to the icon that was tapped.
                Utils.showReportMenu(context, holder.reportIcon);
            }
        });
    }


    /* View binding methods of poll screen*/


    private void bindPollItem(PollViewHolder holder, VideoBucketContentsData data) {

        // Same three-way choice as bindVideoItem: a real poll, a spinner while more pages are
        // expected, or a retry row that calls onLoadMore.
        if (data._id != null) {

            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreError.setVisibility(View.GONE);
            holder.pollLayout.setVisibility(View.VISIBLE);
            bindPollDetails(holder, data);
        } else if (hasMore) {
            holder.loadMoreProgress.setVisibility(View.VISIBLE);
            holder.loadMoreError.setVisibility(View.GONE);
            holder.pollLayout.setVisibility(View.GONE);
        } else {
            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreError.setVisibility(View.VISIBLE);
            holder.pollLayout.setVisibility(View.GONE);
            holder.loadMoreError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paginationCallback.onLoadMore();
                }
            });
        }

    }

    /**
     * Free poll: every lock visual and the overlay are hidden. The image is loaded without a
     * progress bar, which is why null is passed as the last argument.
     */
    private void resetPoll(VideoBucketContentsData data, PollViewHolder holder) {
        holder.paidLockLayout.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.GONE);
        holder.overlay.setVisibility(View.GONE);

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadYoutubeThumbnailWithProgress(holder.pollImage,data.player_type != null ? data.player_type : "internal",data.video_cover != null ? data.video_cover : "",data.embed_code != null ? data.embed_code : "",null);
    }

    /**
     * Paid poll that has not been bought: the overlay covers the poll and the cost text reads "Tap
     * to unlock". Taps on the overlay go to the item click listener.
     */
    private void showPollLocked(VideoBucketContentsData data, PollViewHolder holder) {
        holder.overlay.setVisibility(View.VISIBLE);
        holder.paidLockLayout.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.VISIBLE);
        holder.unlockedLayout.setVisibility(View.GONE);
        // The list entry is marked locked at the holder's current adapter position, as in the
        // video case.
        holder.contentCostText.setText("Tap to unlock");

        videos.get(holder.getAdapterPosition()).locked = "true";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.GONE);
        }

        ImageUtils.loadYoutubeThumbnailWithProgress(holder.pollImage,data.player_type != null ? data.player_type : "internal",data.video_cover != null ? data.video_cover : "",data.embed_code != null ? data.embed_code : "",null);
    }

    private void showPollUnlocked(VideoBucketContentsData data, PollViewHolder holder) {
        holder.overlay.setVisibility(View.GONE);
        holder.paidLockLayout.setVisibility(View.GONE);
        holder.premiumButton.setVisibility(View.GONE);
        holder.unlockedLayout.setVisibility(View.VISIBLE);

        videos.get(holder.getAdapterPosition()).locked = "false";

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            holder.reportIcon.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadYoutubeThumbnailWithProgress(holder.pollImage,data.player_type != null ? data.player_type : "internal",data.video_cover != null ? data.video_cover : "",data.embed_code != null ? data.embed_code : "",null);

        holder.paidLockLayout.setVisibility(View.GONE);
    }

    /**
     * Same rule as bindVideoState: coins must be null or numeric text, and a positive value checks
     * the local purchase store.
     */
    private void bindPollState(VideoBucketContentsData data, PollViewHolder holder) {
        if (data.coins != null && Integer.parseInt(data.coins) > 0) {
            if (Utils.isPurchased(data._id)) {
                showPollUnlocked(data, holder);
            } else {
                showPollLocked(data, holder);
            }
        } else {

            resetPoll(data, holder);
        }
    }

    private void bindPollDetails(PollViewHolder holder, VideoBucketContentsData data) {

        bindPollState(data, holder);

        // The timeline and body are set only when values are present. Otherwise a recycled row
        // keeps the text from its previous binding.
        if (data.date_diff_for_human != null)
            holder.pollTimeline.setText(data.date_diff_for_human);
        // Besides null and empty, the literal text "null" is also treated as having no name.
        if (data.name != null && !data.name.equals("null") && data.name.length() > 0) {
            holder.pollBody.setText(data.name);
        }
        if (data.web_label != null && data.web_label.length() > 0) {
            holder.webLinkText.setVisibility(View.VISIBLE);
            holder.webLinkText.setText(TextViewUtils.underlineText(data.web_label));
        } else {
            holder.webLinkText.setVisibility(View.GONE);
        }

        // For example, like_count "9" shows 10 when this poll is liked locally, and 9 otherwise. A
        // missing or non-numeric count shows "0" and leaves the like icon unchanged.
        if (data.like_count != null && data.like_count.matches("\\d+")) {
            String likes;

            if (Utils.isLiked(data._id)) {
                holder.likeIcon.setImageResource(R.drawable.ic_like_feed);
                long likeCount = Long.parseLong(data.like_count);
                likeCount = likeCount + 1;
                likes = Utils.formatCount(likeCount);
            } else {
                likes = Utils.formatCount(Long.parseLong(data.like_count));
                holder.likeIcon.setImageResource(R.drawable.ic_unlike_feed);
            }

            holder.likesCountText.setText(likes);

        } else {
            holder.likesCountText.setText("0");
        }

        // The comment count is set only when it is numeric, so other values leave the previous
        // text in place.
        if (data.comment_count != null && data.comment_count.matches("\\d+")) {
            String commentCount = Utils.formatCount(Long.parseLong(data.comment_count));
            holder.commentCountText.setText(commentCount);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context
                , LinearLayoutManager.VERTICAL, false);

        holder.optionsList.setLayoutManager(mLayoutManager);
        holder.optionsList.setNestedScrollingEnabled(false);
        holder.optionsList.setHasFixedSize(true);

        // A new options adapter is built on every bind from the options stored in SQLite for this
        // poll id. Its expiry and vote totals are set before it is attached to the list.
        final PollOptionListAdapter adapter = new PollOptionListAdapter(context,
                SqliteDBHandler.getInstance().getPollOptions(data._id));

        adapter.setExpired(data.is_expired);
        adapter.setExpiredAt(data.expired_at);
        adapter.setTotalVotes(data.total_votes);

        holder.optionsList.setAdapter(adapter);

        // One second after binding, the options adapter is told to redraw everything, so it picks
        // up the values set above once the nested list has laid out.
        holder.optionsList.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    if (Utils.isDoubleClick()) {
                        return;
                    }

                    if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                        Utils.logEvent(screenName, "Like : " + data._id, "Not Logged In");
                        Utils.openLogin(context);
                        // Poll like tracking passes the entry's own code as the bucket code, not
                        // the adapter's bucketCode field.
                        MoEngageUtil.trackLike(data._id, data.code, parseCoins(data.coins),"Failed","Not Logged In");
                        return;
                    }else if (Utils.isLiked(data._id)) {
                        return;
                    }

                    long likes = 0;
                    if(data.like_count != null && data.like_count.matches("\\d+")){
                        likes = Long.parseLong(data.like_count);
                    }

                    // Shows the server count as it stands: "1" when it is 0 or 1, otherwise the
                    // formatted count.
                    String likeStr = "1";
                    if (likes > 1) {
                        likeStr = Utils.formatCount(likes);
                    }

                    holder.likesCountText.setText(likeStr);

                    holder.likeIcon.setImageResource(R.drawable.ic_like_feed);

                    // The full rebind requested here runs after this handler returns, when the
                    // like has already been saved. bindPollDetails then shows the server count
                    // plus one.
                    notifyDataSetChanged();

                    MoEngageUtil.trackLike(data._id, data.code, parseCoins(data.coins),"Success","");

                    Utils.saveLike(data._id);

                    Utils.postLike(data._id, screenName, true, new Utils.Callback() {
                        @Override
                        public void onSuccess() {
                            Utils.logEvent(screenName, "Like : " + data._id, "Success");
                        }
                    });
                }
                else {
                    MoEngageUtil.trackLike(data._id, data.code, parseCoins(data.coins),"Failed","No Internet");
                }
            }
        });

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) {
                    return;
                }

                if (data.name != null && data.name.length() > 0) {
                    Utils.logEvent(screenName, "Comment : " + data.name, "Directed to Comment Screen");
                } else {
                    Utils.logEvent(screenName, "Comment : " + data._id, "Directed to Comment Screen");
                }
                // The poll comment screen gets the entry's code and the adapter's bucketId. The
                // video comment screen gets the adapter's bucketCode and the entry's bucket_id.
                context.startActivity(new Intent(context, CommentsActivity.class)
                        .putExtra("CONTENT_ID", data._id).putExtra("BUCKET_CODE",data.code)
                        .putExtra("BUCKET_ID",bucketId));
                ImageUtils.pulseView(holder.commentIcon);
            }
        });


        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) {
                    return;
                }

                if (data.name != null && data.name.length() > 0) {
                    Utils.logEvent(screenName, "Share : " + data.name, "Shared");
                } else {
                    Utils.logEvent(screenName, "Share : " + data._id, "Shared");
                }

            // Any exception from the position lookup or from building the dialog is printed and
            // swallowed, so the pulse below still runs.
            try{
                if (videos.get(holder.getAdapterPosition()).video_cover != null) {
                    String contentId = data._id != null ? data._id : "";
                    String title = getTitleOrCaption(data);
                    String thumbnail = getThumbnailUrl(data);
                    new BottomShareDialog(context, contentId,bucketCode, title, thumbnail,"video").show();
                }

            }catch (Exception e){
                e.printStackTrace();
            }


                ImageUtils.pulseView(holder.shareIcon);
            }
        });
        holder.pollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The image, paid lock layout and overlay all send the holder's current adapter
                // position to the same item click callback.
                clickListener.onItemClick2(0, holder.getAdapterPosition(),videos);

            }
        });
        holder.webLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (data.web_url != null && data.web_url.length() > 0) {

                    Utils.openWebView(context,data.web_url,"");

                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showReportMenu(context, holder.reportIcon);
            }
        });
        // Taps on the lock visuals are forwarded like image taps, leaving the unlock flow to the
        // click listener.
        holder.paidLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickListener.onItemClick2(0, holder.getAdapterPosition(),videos);
            }
        });
        holder.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick2(0, holder.getAdapterPosition(),videos);
            }
        });
    }




    /**
     * Appends at the end and announces a single insertion there. addItems and showLoading both go
     * through this method.
     */
    public void addItem(VideoBucketContentsData video) {
        videos.add(video);
        notifyItemInserted(videos.size() - 1);
    }

    /**
     * The entry is found with indexOf, so the first equal entry is removed. An entry not in the
     * list changes nothing.
     */
    public void removeItem(VideoBucketContentsData video) {
        int position = videos.indexOf(video);
        if (position > -1) {
            videos.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Sends one insertion notification per item. For example, a page of 10 items gives 10
     * notifications.
     */
    public void addItems(List<VideoBucketContentsData> items) {
        for (VideoBucketContentsData i : items) {
            addItem(i);
        }
    }

    /**
     * A full refresh is needed so that an existing placeholder row switches between spinner and
     * retry row.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The empty entry has a null _id, which makes it the placeholder row that binds as a spinner
     * or retry row.
     */
    public void showLoading() {
        loading = true;
        addItem(new VideoBucketContentsData());
    }

    /**
     * Removes the last entry only if it is a placeholder, so calling it twice or after a real item
     * was appended does nothing. The list must not be empty, because getItem(-1) would throw.
     */
    public void removeLoadingItem() {
        int position = videos.size() - 1;
        VideoBucketContentsData item = getItem(position);
        if (item != null && item._id == null) {
            videos.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Returns the adapter's own list. Adding or removing through it skips the notifications that
     * addItem and removeItem send.
     */
    public ArrayList<VideoBucketContentsData> getVideoList() {
        return videos;
    }

    /**
     * coins must be null or numeric text. For example, "25" gives 25 and null gives 0, while other
     * text makes Long.parseLong throw.
     */
    private long parseCoins(String coins) {
        return coins != null ? Long.parseLong(coins) : 0;
    }

    /**
     * The caption wins when both are set. For example, name "Live" with caption "Backstage"
     * returns "Backstage". When neither is set, it returns empty text.
     */
    private String getTitleOrCaption(VideoBucketContentsData data) {
        String title = "";
        if (data.name != null) {
            title = data.name;
        }
        if (data.caption != null) {
            title = data.caption;
        }
        return title;
    }

    /**
     * Starts from the artist's extra-small photo and replaces it according to the content type.
     * The artist config, artist and photo must all be set, because they are read without null
     * checks.
     */
    private String getThumbnailUrl(VideoBucketContentsData data) {
        String thumbnail = "";
        if (SingletonUserInfo.getInstance().artistConfig.artist.photo.getXsmall() != null) {
            thumbnail = SingletonUserInfo.getInstance().artistConfig.artist.photo.getXsmall();
        }
        if (data.type != null) {
            // Other types keep the artist photo. For "video", and for free polls without a photo
            // cover, data.video is read, so it must be set in those cases.
            switch (data.type) {
                case "poll":
                    // Paid polls keep the artist photo. For example, coins "10" returns the artist
                    // photo even when the poll has its own cover.
                    if (data.coins != null && Integer.parseInt(data.coins) != 0) {
                        break;
                    } else {
                        if (data.photo_cover != null) {
                            thumbnail = data.photo_cover;
                            break;
                        } else if (data.video.small != null) {
                            thumbnail = data.video.small;
                            break;
                        }
                    }
                    break;
                case "photo":
                    if (data.photo_cover != null) {
                        thumbnail = data.photo_cover;
                    }
                    break;
                case "video":
                    if (data.video.small != null) {
                        thumbnail = data.video.small;
                    }
                    break;
            }
        }

        return thumbnail;
    }

}
