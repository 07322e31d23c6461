/*
 * Renders one bucket's content list in a RecyclerView as two kinds of row: poll rows for items
 * whose type is "poll", and feed rows for everything else. Items with a null _id are load-more
 * placeholder rows; they show a spinner while the loading flag is true, or a retry layout that
 * calls callback.onLoadMore() when it is false. Feed rows are routed by substrings of source to
 * per-source binders, then like state, click listeners and comment-box visibility are applied on
 * top. Like counts add one when Utils.isLiked reports the id as liked. The list is changed only
 * through addItem, removeItem and the placeholder helpers, and each change sends the matching
 * notify call.
 */
package com.jaltanex.celeb.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.CommentsActivity;
import com.jaltanex.celeb.activity.ExoplayerView;
import com.jaltanex.celeb.activity.YouTubeActivity;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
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

import java.util.ArrayList;
import java.util.List;

public class SocialFeedsBucketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; only POLL is tested for explicitly, so any other value falls to the feed
     * layout.
     */
    private static final int ITEM = 0;
    private static final int POLL = 1;
    /**
     * Shared across all rows: each feed binder that finds an "http" link in a name overwrites it
     * with that row's link text, so it only ever holds the most recently built link.
     */
    public SpannableString linkText;
    public Context context;
    public String authToken;
    /**
     * Read by bindFeedState and bindPollState for placeholder rows: true shows the spinner, false
     * shows the retry layout. Starts true and changes only through setLoading, which rebinds every
     * row.
     */
    public boolean loading=true;
    public PaginationAdapterCallback callback;
    /**
     * Null until setBucketCode is called; until then every Utils.logEvent and Utils.postLike call
     * from this adapter receives null as its bucket code.
     */
    public String bucketCode;
    /**
     * Set once in the constructor and passed as the "BUCKET_ID" extra whenever a comment click
     * opens CommentsActivity.
     */
    public String bucketId;
    /**
     * Backing list for every position-based method; it may contain placeholder entries (null _id)
     * as well as real content.
     */
    public List<BucketContentsData> items;
    /**
     * One instance, built once in the constructor, is reused for every row's body text in the feed
     * binders.
     */
    public ReadMoreOption readMoreOption;

    public SocialFeedsBucketAdapter(PaginationAdapterCallback callback,
                                    Context context, String bucketId) {
        this.context = context;
       this.items = new ArrayList<>();
        this.callback = callback;
        this.bucketId=bucketId;
        // Reads the stored "auth_token" preference, with an empty string when none is stored.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        // Constructing the adapter also replaces the static Appconstants.preferences and its
        // editor, so other code reading those statics sees the "MyPrefs" file from this context.
        Appconstants.preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Appconstants.preferencesEditor = Appconstants.preferences.edit();
        readMoreOption= new ReadMoreOption.Builder(context).build();
        // Stable ids are enabled, but getItemId hands back the position itself, so an id follows
        // the slot, not the content.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact, case-sensitive "poll" type gives POLL; null entries, a null type or any
        // other string give ITEM, so a placeholder whose type is not "poll" is drawn with the feed
        // layout.
        if(items.get(position)!=null && items.get(position).type!=null
                && items.get(position).type.equals("poll")){
            return POLL;
        }else {
            return ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so after an insert or removal earlier in the list the
        // same content reports a different id.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Every type other than POLL inflates the feed card layout; the holder constructors hide
        // the card, poll and error views until a bind decides what to show.
        if(viewType!=POLL) {
            View v1 = inflater.inflate(R.layout.test_frag_mylife, viewGroup, false);
            viewHolder = new ViewHolder(v1);
        }else {
            View v1 = inflater.inflate(R.layout.layout_item_poll, viewGroup, false);
            viewHolder = new PollViewHolder(v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The items list is created in the constructor and never set to null in the code shown, so
        // this guard only matters if a caller sets the public field to null.
        if(items!=null) {
            BucketContentsData contentsData = items.get(position);
            // The type is looked up again here rather than taken from the holder, and the cast
            // relies on onCreateViewHolder having built the matching holder class for the same
            // type.
            switch (getItemViewType(position)) {
                case ITEM:
                    bindFeedState((ViewHolder) holder, contentsData);
                    break;
                case POLL:
                    bindPollState((PollViewHolder) holder, contentsData);
            }
        }
    }

    // Items without an id are load-more placeholders
    public final void bindPollState(PollViewHolder holder, BucketContentsData contentData) {
        // A real poll shows the poll layout and hides both placeholder views. Every branch sets
        // all three visibilities because recycled holders may still carry a previous row's state.
        if (contentData._id != null) {
            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreError.setVisibility(View.GONE);
            holder.pollLayout.setVisibility(View.VISIBLE);
            bindPollViewHolder(holder,contentData);
        } else {
            // Placeholder row: the loading flag, changed through setLoading, picks between the
            // spinner and the retry layout.
            if(loading) {
                holder.loadMoreProgress.setVisibility(View.VISIBLE);
                holder.loadMoreError.setVisibility(View.GONE);
                holder.pollLayout.setVisibility(View.GONE);
            }else {
                holder.loadMoreProgress.setVisibility(View.GONE);
                holder.loadMoreError.setVisibility(View.VISIBLE);
                holder.pollLayout.setVisibility(View.GONE);
                // The retry listener is attached only in this branch and asks the pagination
                // callback for the next page; the row itself changes only when the owner later
                // calls setLoading or swaps the placeholder.
                holder.loadMoreError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onLoadMore();
                    }
                });
            }
        }
    }

    // Items without an id are load-more placeholders
    public final void bindFeedState(ViewHolder holder, BucketContentsData contentData) {
        // Real content shows the card and hides both placeholder views; all three are set because
        // holders are recycled between content and placeholder rows.
        if (contentData._id != null) {
            holder.loadMoreProgress.setVisibility(View.GONE);
            holder.loadMoreError.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.VISIBLE);
            bindFeedItem(holder,contentData);
        } else {
            // Placeholder row in the feed layout: spinner while loading, otherwise the retry
            // layout.
            if(loading) {
                holder.loadMoreProgress.setVisibility(View.VISIBLE);
                holder.loadMoreError.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.GONE);
            }else {
                holder.loadMoreProgress.setVisibility(View.GONE);
                holder.loadMoreError.setVisibility(View.VISIBLE);
                holder.cardView.setVisibility(View.GONE);
                // Tapping the retry layout asks the callback for the next page; this adapter does
                // not change its own state here.
                holder.loadMoreError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onLoadMore();
                    }
                });
            }
        }
    }

    public final void showShareDialog(BucketContentsData data) {
        // Null code, id and type are replaced with empty strings before being handed to
        // BottomShareDialog. The thumbnail comes from getThumbnailUrl, which can throw on bad poll
        // coins; the share click handlers wrap this call in a try block.
        String code = data.code == null ? "" : data.code;
        String id = data._id == null? "": data._id;
        String shareTitle = getShareTitle(data);
        String thumbnailUrl = getThumbnailUrl(data);
        Dialog dialog= new BottomShareDialog(context, id,code,shareTitle,thumbnailUrl,data.type == null ? "" : data.type);
        dialog.show();
    }

    public final String getShareTitle(BucketContentsData data) {
        // The caption wins whenever it is non-null, even when empty; otherwise the name is used,
        // and "" when both are null. Example: caption null, name "Live" gives "Live"; caption ""
        // gives "".
        String nameText = data.name==null?"":data.name;
        return data.caption==null? nameText :data.caption;
    }

    @Override
    public int getItemCount() {
        // Counts placeholder rows too, so a list holding one real item and one trailing
        // placeholder reports 2.
        return items == null ? 0 : items.size();
    }

    public BucketContentsData getItem(int position) {
        // No bounds check: an out-of-range position throws IndexOutOfBoundsException from the
        // list.
        return items.get(position);
    }

    /**
     * Fills a poll row from the item, builds a nested options list from the SQLite cache, and
     * replaces every click listener so each one captures this row's data.
     */
    public final void bindPollViewHolder(final PollViewHolder holder, final BucketContentsData data) {

        // The image URL is chosen by Utils.getImageUrl from the whole item, not from a single
        // cover field as in the feed binders.
        String imageUrl = Utils.getImageUrl(data);

        ImageUtils.loadImage(holder.pollImage, imageUrl);
        // The report button is made visible only for a user with stored data; this method has no
        // branch that hides it.
        if(SingletonUserInfo.getInstance().isUserDataStored())
            holder.reportButton.setVisibility(View.VISIBLE);
        // The timeline text is written only when non-null.
        if (data.date_diff_for_human != null) {
            holder.timelineText.setText(data.date_diff_for_human);
        }
        // The literal text "null" is treated the same as a missing or empty name, so it is never
        // shown as the body.
        if (data.name != null && !data.name.equals("null") && data.name.length() > 0) {
            holder.bodyText.setText(data.name);
        }
        if (data.web_label != null && data.web_label.length() > 0) {
            holder.webLinkText.setVisibility(View.VISIBLE);
            holder.webLinkText.setText(TextViewUtils.underlineText(data.web_label));
        } else {
            holder.webLinkText.setVisibility(View.GONE);
        }
        // The count must be digits only. When the id is locally liked the shown count is the
        // server count plus one, for example "41" becomes formatCount(42) with the filled icon.
        // Anything else, such as null or "1.2k", shows "0".
        if (data.like_count != null && data.like_count.matches("\\d+")) {
            String likeText;
            if (Utils.isLiked(data._id)) {
                holder.likeImage.setImageResource(R.drawable.ic_like_feed);
                likeText = Utils.formatCount(Long.parseLong(data.like_count) + 1);
            } else {
                likeText = Utils.formatCount(Long.parseLong(data.like_count));
                holder.likeImage.setImageResource(R.drawable.ic_unlike_feed);
            }
            holder.likesCountText.setText(likeText);
        }else{
            holder.likesCountText.setText("0");
        }
        // Only a digits-only comment count is written; otherwise the text view is left as it was.
        if (data.comment_count != null && data.comment_count.matches("\\d+")) {
            String commentText = Utils.formatCount(Long.parseLong(data.comment_count));
            holder.commentCountText.setText(commentText);
        }
        // A fresh layout manager and options adapter are attached on every bind. Nested scrolling
        // is turned off so the outer list handles scrolling, and fixed size is declared for the
        // inner list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        holder.optionList.setLayoutManager(layoutManager);
        holder.optionList.setNestedScrollingEnabled(false);
        holder.optionList.setHasFixedSize(true);
        // Options are read from the local SQLite cache by poll _id, not from the item itself.
        // Expiry, expiry time and total votes are set before the adapter is attached.
        final PollOptionListAdapter adapter = new PollOptionListAdapter(context, SqliteDBHandler.getInstance().getPollOptions(data._id));
        adapter.setExpired(data.is_expired);
        adapter.setExpiredAt(data.expired_at);
        adapter.setTotalVotes(data.total_votes);
        holder.optionList.setAdapter(adapter);
        // One second after binding, a full refresh of the options adapter is posted on the option
        // list's own handler.
        holder.optionList.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 1000);

        // With no network the click does nothing. Otherwise a double click is ignored, a user
        // without stored data is sent to login and the failure is tracked, and an item not yet
        // liked is liked locally and on the server.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    if (!Utils.isDoubleClick()) {
                        if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                            Utils.logEvent(bucketCode, "Like : " + data._id, "Not Logged In");
                            Utils.openLogin(context);
                            MoEngageUtil.trackLike(data._id, data.code, Utils.toInt(data.coins), "Failed", "Not Logged In");
                        } else {
                            if (!Utils.isLiked(data._id)) {
                                // Unlike likeItem, the count is not incremented here. Values of 0
                                // or 1 display "1" and larger values display formatted as-is, for
                                // example "5" shows 5 until the rebind below.
                                Long likeCount = 0L;
                                if (data.like_count != null && data.like_count.matches("\\d+"))
                                    likeCount = Long.parseLong(data.like_count);
                                String likeText;
                                if (likeCount > 1)
                                    likeText = Utils.formatCount(likeCount);
                                else
                                    likeText = "1";
                                holder.likesCountText.setText(likeText);
                                holder.likeImage.setImageResource(R.drawable.ic_like_feed);
                                // notifyDataSetChanged only schedules rebinding. The rebind runs
                                // after this handler returns, so by then Utils.saveLike has run
                                // and bindPollViewHolder recomputes the text from whatever
                                // Utils.isLiked then reports.
                                SocialFeedsBucketAdapter.this.notifyDataSetChanged();
                                MoEngageUtil.trackLike(data._id, data.code, Utils.toInt(data.coins), "Success", "");
                                // The like is recorded locally before the server request. The
                                // completion callback only logs success, so the local state does
                                // not depend on the request finishing.
                                Utils.saveLike(data._id);
                                Utils.postLike(data._id, bucketCode, true, new Utils.Callback() {
                                    @Override
                                    public void onComplete() {
                                        Utils.logEvent(bucketCode, "Like : " + data._id, "Success");
                                    }
                                });
                            }

                        }
                    } else {
                        MoEngageUtil.trackLike(data._id, data.code, Utils.toInt(data.coins), "Failed", "No Internet");
                    }
                }
            }
        });
        // Logs the name when it is non-empty, otherwise the id, then opens CommentsActivity with
        // the content id, the content code and this adapter's bucketId.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.logEvent(bucketCode, "Comment : " + data.name, "Directed to Comment Screen");
                    } else {
                        Utils.logEvent(bucketCode, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    context.startActivity(new Intent(context, CommentsActivity.class).putExtra("CONTENT_ID", data._id).putExtra("BUCKET_CODE", data.code).putExtra("BUCKET_ID", bucketId));
                    ImageUtils.bounceView(holder.commentImage);
                }
            }
        });

        // Any exception from building or showing the share dialog is printed and swallowed, so the
        // bounce animation still runs.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.logEvent(bucketCode, "Share : " + data.name, "Shared");
                    } else {
                        Utils.logEvent(bucketCode, "Share : " + data._id, "Shared");
                    }
                    try {
                        showShareDialog(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageUtils.bounceView(holder.shareImage);
                }
            }
        });
        // A tap on the poll image is handed to Utils.openContent with the whole item after the
        // same name-or-id logging as the other clicks.
        holder.pollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name!= null && data.name.length() > 0) {
                        Utils.logEvent(bucketCode, "View Photo : " + data.name, "Viewed");
                    } else {
                        Utils.logEvent(bucketCode, "View Photo : " + data._id, "Viewed");
                    }
                    Utils.openContent(context, data);
                }
            }
        });

        // The label shown in the text comes from web_label, but the page opened is web_url; an
        // empty or null web_url shows the generic error toast.
        holder.webLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.web_url != null && data.web_url.length() > 0) {
                    Utils.openWebView(context, data.web_url, "");
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The report menu is anchored to the report button itself.
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showReportMenu(context,holder.reportButton);
            }
        });
    }

    /**
     * Binds a feed card. When source is null, only the report button may change and every other
     * view keeps what the recycled holder last showed.
     */
    public final void bindFeedItem(final ViewHolder holder, final BucketContentsData data) {
        // The report button is shown only for a user with stored data and is not hidden here
        // otherwise.
        if(SingletonUserInfo.getInstance().isUserDataStored())
            holder.reportButton.setVisibility(View.VISIBLE);
        // Each check is an independent substring test, not an else-chain. A source containing two
        // names, such as "facebook,custom", runs both binders in the order facebook, twitter,
        // instagram, custom, and the later one wins on shared views.
        if(data.source!=null){
            if(data.source.contains("facebook")) {
                bindFacebookFeed(holder, data);
            }
            if(data.source.contains("twitter")){
                bindTwitterFeed(holder, data);
            }
            if(data.source.contains("instagram")) {
                bindInstagramFeed(holder, data);
            }
            if(data.source.contains("custom")) {
                bindCustomFeed(holder, data);
            }
            // Applied after the per-source binders, so this decides the web link row for every
            // source.
            if (data.web_label != null && data.web_label.length() > 0) {
                holder.webLinkText.setVisibility(View.VISIBLE);
                holder.webLinkText.setText(TextViewUtils.underlineText(data.web_label));
            } else {
                holder.webLinkText.setVisibility(View.GONE);
            }
            // A non-empty duration is shown. When the duration is empty, the view is hidden only
            // if the caption is non-empty; with both empty the previous visibility is kept.
            if(data.duration!=null && data.duration.length() > 0){
                holder.durationText.setVisibility(View.VISIBLE);
                ViewUtils.setTextOrHide(holder.durationText,data.duration);
            } else {
                if(data.caption!=null && data.caption.length() > 0){
                    holder.durationText.setVisibility(View.GONE);
                }
            }

           // Runs after the source binders so its like text, icon and listener override theirs for
           // every source except twitter, which it skips.
           bindLikeState(holder,data);
            // Listeners are re-attached on every bind so that each closure captures the current
            // item and not one from a recycled row.
            bindClickListeners(holder,data);
            // Runs last, so the comment-box flag overrides the comment layout visibility set by
            // bindFacebookFeed.
            updateCommentBox(holder,data);
        }
    }

    public void bindClickListeners(final ViewHolder holder, final BucketContentsData data) {

        holder.webLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.web_url!=null && data.web_url.length() > 0) {
                    Utils.openWebView(context, data.web_url, "");
                }
                else{
                    Toast.makeText(context,context.getString(R.string.str_something_wrong),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // An empty listener, so a tap on the like count does nothing.
        holder.likesCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The inline link text is built from the name, but tapping it opens data.web_url with no
        // empty check.
        holder.httpLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openWebView(context, data.web_url, "");
            }
        });

        // Both the comment layout and the comment count open the same CommentsActivity with
        // identical extras and the same bounce on the comment icon.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.logEvent(bucketCode, "Comment : " + data.name, "Directed to Comment Screen");
                    } else {
                        Utils.logEvent(bucketCode, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    context.startActivity(new Intent(context, CommentsActivity.class).putExtra("CONTENT_ID", data._id).putExtra("BUCKET_CODE", data.code).putExtra("BUCKET_ID",bucketId));
                    ImageUtils.bounceView(holder.commentImage);
                }
            }
        });

        holder.commentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if (data.name != null && data.name.length() > 0) {
                        Utils.logEvent(bucketCode, "Comment : " + data.name, "Directed to Comment Screen");
                    } else {
                        Utils.logEvent(bucketCode, "Comment : " + data._id, "Directed to Comment Screen");
                    }
                    context.startActivity(new Intent(context, CommentsActivity.class).putExtra("CONTENT_ID", data._id).putExtra("BUCKET_CODE", data.code).putExtra("BUCKET_ID",bucketId));
                    ImageUtils.bounceView(holder.commentImage);
                }
            }
        });

        // A null type skips both the dialog and the tracking. The dialog opens only for "video" or
        // "photo", but the share events are tracked for any non-null type.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                    if(data.name!=null && data.name.length()>0){
                        Utils.logEvent(bucketCode,"Share : "+data.name,"Shared");
                    }
                    else{
                        Utils.logEvent(bucketCode,"Share : "+data._id,"Shared");
                    }
                    try {
                        if (data.type != null) {
                            switch(data.type){

                                case "video":
                                case "photo":
                                    showShareDialog(data);
                                    break;

                            }
                            MoEngageUtil.trackCoinShare(data._id,data.code,Utils.toInt(data.coins));
                            FirebaseAnalyticsUtil.logShare(data._id,data.code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageUtils.bounceView(holder.shareImage);
                }
            }
        });
        // Playback requires network. A null or empty player_type does nothing, "youtube" opens
        // YouTubeActivity with the embed code or else a web page built from facebook_id,
        // "internal" opens ExoplayerView when a video URL exists, and any other value shows the
        // error toast.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    if (data.player_type != null && data.player_type.length() > 0) {
                        switch (data.player_type) {
                            case "youtube":
                                if (data.embed_code != null && !data.embed_code.isEmpty()) {
                                    Intent intent = new Intent(context, YouTubeActivity.class);
                                    intent.putExtra("embed", data.embed_code);
                                    context.startActivity(intent);
                                } else if (data.facebook_id != null && data.facebook_id.length() > 0) {
                                    Utils.openWebView(context, "https://www.facebook.com/" + data.facebook_id, "");
                                } else
                                    Toast.makeText(context, "Currently this video is not available.", Toast.LENGTH_SHORT).show();
                                break;
                            case "internal":
                                Intent intent = new Intent(context, ExoplayerView.class);
                                if (data.video_url != null && data.video_url.length() > 0) {
                                    intent.putExtra("VIDEO_URL", data.video_url);
                                    intent.putExtra("COVER_IMG", data.video_cover);
                                    intent.putExtra("VIDEO_NAME", data.name);
                                    intent.putExtra("VIDEO_ID", data._id);
                                    context.startActivity(intent);
                                } else
                                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // For videos the tap is routed through playButton.callOnClick so it follows the same
        // player rules. Other types go to Utils.openContent for facebook, custom or instagram
        // sources and to a plain image viewer for the rest, with "" for a missing cover.
        holder.feedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isDoubleClick()) {
                        if(data.name!=null && data.name.length()>0){
                            Utils.logEvent(bucketCode, "View Photo : " + data.name, "Viewed");
                        }
                        else{
                            Utils.logEvent(bucketCode, "View Photo : " + data._id, "Viewed");
                        }
                        if(data.type != null && data.type.equals("video")) {
                            holder.playButton.callOnClick();
                        }
                        else {
                            // data.source is dereferenced without a null check; this listener is
                            // attached only through bindFeedItem, which returns early when source
                            // is null.
                            if (data.source.contains("facebook") || data.source.contains("custom") || data.source.contains("instagram")) {
                                Utils.openContent(context, data);
                            } else {
                                    Utils.openImage(context, data.photo_cover == null ? "" : data.photo_cover);
                            }
                        }
                    }
                }
        });
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showReportMenu(context,holder.reportButton);
            }
        });
    }

    /**
     * Skips twitter rows entirely, since bindTwitterFeed hides their like layout. data.source must
     * be non-null, which bindFeedItem ensures.
     */
    public final void bindLikeState(final ViewHolder holder, final BucketContentsData data) {
        if(!data.source.contains("twitter")){
            View.OnClickListener listener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    likeItem(holder,data);
                 }
            };
            // "1" is the fallback text, so counts of 0 or 1 both display "1"; only counts above 1
            // are formatted.
            String likeText = "1";
            Long likeCount = 0L;
            if (data.like_count != null && data.like_count.matches("\\d+"))
                likeCount = Long.parseLong(data.like_count);
            // A locally liked item shows one more than the server count and loses its like
            // listener so it cannot be liked twice; example: "7" liked shows formatCount(8). An
            // unliked item gets a listener that calls likeItem.
            if (Utils.isLiked(data._id)) {
                likeCount++;
                holder.likeImage.setImageResource(R.drawable.ic_like_feed);
                holder.likeLayout.setOnClickListener(null);
            } else {
                holder.likeLayout.setOnClickListener(listener);
                holder.likeImage.setImageResource(R.drawable.ic_unlike_feed);
            }
            if (likeCount > 1)
                likeText = Utils.formatCount(likeCount);
            // For a positive count the count text gets an empty listener, so taps on it do
            // nothing.
            if(likeCount > 0){
                holder.likesCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            holder.likesCountText.setText(likeText);
        }
    }

    /**
     * Called from the like layout listener. Double clicks are ignored, and a user without stored
     * data is tracked as a failure, logged and sent to login.
     */
    public final void likeItem(ViewHolder holder, final BucketContentsData data) {
        if (!Utils.isDoubleClick()) {
            if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                MoEngageUtil.trackLike(data._id, data.code, Utils.toInt(data.coins), "Failed", "Not Logged In");
                Utils.logEvent(bucketCode, "Like : " + data._id, "Not Logged In");
                Utils.openLogin(context);
            } else {
                // An item already liked locally is left unchanged. Otherwise the server count is
                // parsed (non-digits count as 0) and incremented for display, so "12" shows
                // formatCount(13) and "0" shows "1".
                if (!Utils.isLiked(data._id)) {
                    Long likeCount = 0l;
                    if (data.like_count != null && data.like_count.matches("\\d+"))
                        likeCount = Long.parseLong(data.like_count);
                    likeCount++;
                    String likeText = "";
                    if (likeCount > 1)
                        likeText = Utils.formatCount(likeCount);
                    else
                        likeText = "1";
                    holder.likesCountText.setText(likeText);
                    holder.likeImage.setImageResource(R.drawable.ic_like_feed);
                    MoEngageUtil.trackLike(data._id, data.code, Utils.toInt(data.coins), "Success", "");
                    // Saves the like locally before posting it, so later binds see it through
                    // Utils.isLiked. The posted request only logs on completion and does not
                    // update the row.
                    Utils.saveLike(data._id);
                    Utils.postLike(data._id, bucketCode, true, new Utils.Callback() {
                        @Override
                        public void onComplete() {
                            Utils.logEvent(bucketCode, "Like : " + data._id, "Success");
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds a twitter card: the media area depends on type, the body text is split at its first
     * "http" into plain text and a styled link, and the like layout is hidden.
     */
    public void bindTwitterFeed(final ViewHolder holder, final BucketContentsData data) {
        holder.userImage.setImageResource(R.drawable.iv_twitter);
        // "photo" loads photo_cover, "video" loads video_cover with the play button and an
        // optional views count, and any other or missing type hides the media, play button and
        // progress.
        if(data.type!=null && data.type.length()>0){
            switch(data.type){
                case "photo":
                    holder.playButton.setVisibility(View.GONE);
                    if(data.photo_cover!=null && data.photo_cover.length() >0){
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if(data.video_cover!= null && data.video_cover.length() > 0){
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    // Views are shown only when the count is non-null and non-zero; otherwise the
                    // views text is made invisible with 0 passed.
                    if(data.views!= null && data.views != 0){
                        updateViewsCount(true, holder,data.views);
                    }else
                        updateViewsCount(false, holder,0L);
                    break;
                default:
                    holder.playButton.setVisibility(View.GONE);
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }
        }
        else{
            holder.playButton.setVisibility(View.GONE);
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }

        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);
        // Text before the first "http" becomes the body with read-more, and "http" plus the next
        // piece becomes the link. Example: "abc http def" gives body "abc " and link "http def".
        // Text after a second "http" is dropped.
        if(data.name!=null) {
            if(data.name.contains("http")){
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] array = data.name.split("http");
                // split discards trailing empty strings, so a name ending in "http", like "see
                // http", yields one piece and the whole name is shown as plain text with the link
                // hidden.
                if(array.length >1) {
                    TextViewUtils.setText(holder.contentText, array[0]);
                    readMoreOption.addReadMoreTo(holder.contentText,array[0]);
                    linkText = new SpannableString("http"+array[1]);
                    // The colour and underline spans cover the whole link text, and
                    // LinkMovementMethod is set so the view handles touches on link spans.
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_color));
                }else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            }else{
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText,String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        }else {
            TextViewUtils.setText(holder.contentText,"");
        }
        // Counts are parsed as longs; a non-numeric value throws NumberFormatException, which is
        // caught. A bad comment count also skips the like count because both share one try block.
        try {

            if (data.comment_count != null) {
                ViewUtils.setTextOrHide(holder.commentCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.comment_count))));
            }
            if (data.like_count != null) {
                ViewUtils.setTextOrHide(holder.likesCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.like_count))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Twitter rows always end with the unliked icon and the like layout hidden.
        holder.likeImage.setImageResource(R.drawable.ic_unlike_feed);
        holder.likeLayout.setVisibility(View.GONE);
    }

    public final void updateCommentBox(ViewHolder holder, BucketContentsData contentsData) {
        // Only the case-insensitive value "false" disables comments; null, empty or any other
        // string leaves them enabled. The count becomes INVISIBLE, keeping its space, while the
        // layout becomes GONE.
        if(contentsData.is_commentbox_enable !=null && contentsData.is_commentbox_enable.length()>0
                && contentsData.is_commentbox_enable.equalsIgnoreCase("false")) {

            holder.commentCountText.setVisibility(View.INVISIBLE);
            holder.commentLayout.setVisibility(View.GONE);

        }else {

            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Hidden views counts use INVISIBLE, not GONE, so the row keeps its layout space; viewsCount
     * is ignored when hidden.
     */
    public void updateViewsCount(Boolean isViewsVisible,ViewHolder holder,long viewsCount ) {
        if(isViewsVisible) {
            holder.viewsText.setVisibility(View.VISIBLE);
            ViewUtils.setTextOrHide(holder.viewsText,""+Utils.formatCount(viewsCount));

        }else {
            holder.viewsText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same media and body handling as bindTwitterFeed, with the app launcher icon, and the like
     * and comment counts are forced visible before being filled.
     */
    public void bindCustomFeed(final ViewHolder holder, final BucketContentsData data) {
        holder.userImage.setImageResource(R.mipmap.ic_launcher_round);
        if(data.type!=null && data.type.length()>0){
            switch(data.type){
                case "photo":
                    holder.playButton.setVisibility(View.GONE);
                    if(data.photo_cover!=null && data.photo_cover.length() >0){
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if(data.video_cover!= null && data.video_cover.length() > 0){
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    // Views are shown only for a non-null, non-zero count; otherwise the views
                    // text is made invisible.
                    if(data.views!= null && data.views != 0){
                        updateViewsCount(true, holder,data.views);
                    }else
                       updateViewsCount(false, holder,0L);
                    break;
                default:
                    holder.playButton.setVisibility(View.GONE);
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }
        }
        else{
            holder.playButton.setVisibility(View.GONE);
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }
        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);
        // The name is split at "http" as in bindTwitterFeed: body before the first occurrence,
        // link from "http" plus the next piece.
        if(data.name!=null) {
            if(data.name.contains("http")){
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] array = data.name.split("http");
                if(array.length >1) {
                    TextViewUtils.setText(holder.contentText, array[0]);
                    readMoreOption.addReadMoreTo(holder.contentText,array[0]);
                    linkText = new SpannableString("http"+array[1]);
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_color));
                }else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            }else{
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText,String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        }else {
            TextViewUtils.setText(holder.contentText,"");
        }
            holder.likesCountText.setVisibility(View.VISIBLE);
            holder.commentCountText.setVisibility(View.VISIBLE);
            // Unparseable counts throw and are caught; a bad comment count leaves the like count
            // unwritten too.
            try {
                if (data.comment_count != null) {
                    ViewUtils.setTextOrHide(holder.commentCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.comment_count))));
                }
                if (data.like_count != null) {
                    ViewUtils.setTextOrHide(holder.likesCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.like_count))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The like layout is made visible here; bindLikeState then sets its icon, text and
            // listener.
            holder.likeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same media and body handling as bindTwitterFeed, with the facebook icon, and both the like
     * and comment layouts are made visible.
     */
    public void bindFacebookFeed(final ViewHolder holder, final BucketContentsData data) {
        holder.userImage.setImageResource(R.drawable.iv_fb);
        if(data.type!=null && data.type.length()>0){
            switch(data.type){
                case "photo":
                    holder.playButton.setVisibility(View.GONE);
                    if(data.photo_cover!=null && data.photo_cover.length() >0){
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if(data.video_cover!= null && data.video_cover.length() > 0){
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    if(data.views!= null && data.views != 0){
                        updateViewsCount(true, holder,data.views);
                    }else
                        updateViewsCount(false, holder,0L);
                    break;
                default:
                    holder.playButton.setVisibility(View.GONE);
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }
        }
        else{
            holder.playButton.setVisibility(View.GONE);
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }

        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);
        // The name is split at "http" into body text and a styled link, exactly as in the twitter
        // binder.
        if(data.name!=null) {
            if(data.name.contains("http")){
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] array = data.name.split("http");
                if(array.length >1) {
                    TextViewUtils.setText(holder.contentText, array[0]);
                    readMoreOption.addReadMoreTo(holder.contentText,array[0]);
                    linkText = new SpannableString("http"+array[1]);
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.blue_color));
                }else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            }else{
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText,String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        }else {
            TextViewUtils.setText(holder.contentText,"");
        }
            // Counts are parsed inside one try block, so an unparseable comment count also skips
            // the like count.
            try {
                if (data.comment_count != null) {
                    ViewUtils.setTextOrHide(holder.commentCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.comment_count))));
                }
                if (data.like_count != null) {
                    ViewUtils.setTextOrHide(holder.likesCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.like_count))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.likeLayout.setVisibility(View.VISIBLE);
            // updateCommentBox runs after this binder in bindFeedItem and has the final say on the
            // comment layout.
            holder.commentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Instagram rows hide the inline link first, so a name without "http" never shows a stale link
     * from a recycled row.
     */
    public void bindInstagramFeed(final ViewHolder holder, final BucketContentsData data) {
        holder.httpLinkText.setVisibility(View.GONE);
        holder.userImage.setImageResource(R.drawable.iv_instagram);
        // "photo" loads photo_cover, "video" loads video_cover with the play button and views
        // count, and other or missing types hide the media.
        if(data.type!=null && data.type.length()>0){
            switch(data.type){
                case "photo":
                    holder.playButton.setVisibility(View.GONE);
                    if(data.photo_cover!=null && data.photo_cover.length() >0){
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.photo_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    break;
                case "video":
                    if(data.video_cover!= null && data.video_cover.length() > 0){
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(holder.feedImage, data.video_cover);
                    }
                    else{
                        holder.feedProgress.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.feedImage.setVisibility(View.GONE);
                    }
                    if(data.views!= null && data.views != 0){
                        updateViewsCount(true, holder,data.views);
                    }else
                        updateViewsCount(false, holder,0L);
                    break;
                default:
                    holder.playButton.setVisibility(View.GONE);
                    holder.feedProgress.setVisibility(View.GONE);
                    holder.feedImage.setVisibility(View.GONE);
                    break;
            }
        }
        else{
            holder.playButton.setVisibility(View.GONE);
            holder.feedProgress.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);
        }

        TextViewUtils.setText(holder.dateText, data.date_diff_for_human);
        // Same split at the first "http" as the other binders, but the link colour resource is
        // white rather than blue.
        if(data.name!=null) {
            if(data.name.contains("http")){
                holder.httpLinkText.setVisibility(View.VISIBLE);
                String[] array = data.name.split("http");
                if(array.length >1) {
                    TextViewUtils.setText(holder.contentText, array[0]);
                    readMoreOption.addReadMoreTo(holder.contentText,array[0]);
                    linkText = new SpannableString("http"+array[1]);
                    linkText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
                    holder.httpLinkText.setText(linkText);
                    holder.httpLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.httpLinkText.setHighlightColor(Color.TRANSPARENT);
                    holder.httpLinkText.setLinkTextColor(ContextCompat.getColor(context, R.color.white));
                }else {
                    holder.httpLinkText.setVisibility(View.GONE);
                    TextViewUtils.setText(holder.contentText, String.valueOf(data.name));
                    readMoreOption.addReadMoreTo(holder.contentText, data.name);
                }
            }else{
                holder.httpLinkText.setVisibility(View.GONE);
                TextViewUtils.setText(holder.contentText,String.valueOf(data.name));
                readMoreOption.addReadMoreTo(holder.contentText, data.name);
            }
        }else {
            TextViewUtils.setText(holder.contentText,"");
        }
            // Unparseable counts throw and are caught; a bad comment count also leaves the like
            // count unwritten.
            try {
                if (data.comment_count != null) {
                    ViewUtils.setTextOrHide(holder.commentCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.comment_count))));
                }
                if (data.like_count != null) {
                    ViewUtils.setTextOrHide(holder.likesCountText, "" + Utils.formatCount(Long.parseLong(String.valueOf(data.like_count))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.likeLayout.setVisibility(View.VISIBLE);
            // The unliked icon set here is replaced by bindLikeState when the id is liked locally.
            holder.likeImage.setImageResource(R.drawable.ic_unlike_feed);
    }


    /**
     * Items are appended one at a time, each with its own insert notification; a null list throws
     * NullPointerException from the loop.
     */
    public void addItems(List<BucketContentsData> body) {
        for (BucketContentsData pp : body) {
            addItem(pp);
        }
    }

    public void addItem(BucketContentsData data) {
        // Appends at the end and notifies only that last index; addLoadingPlaceholder relies on
        // this.
        items.add(data);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(BucketContentsData data){
        // indexOf uses equals and finds only the first match. An item not in the list leaves the
        // list and the view unchanged.
        int pos = items.indexOf(data);
        if (pos > -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Rebinds every row so existing placeholder rows switch between spinner and retry layout.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void removeLoadingPlaceholder() {
        // Only the last item is checked and removed when its _id is null. The list must not be
        // empty, since getItem(-1) throws IndexOutOfBoundsException.
        int position = items.size() - 1;
        BucketContentsData item = getItem(position);
        if (item != null && item._id == null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addLoadingPlaceholder() {
        // Appends an empty BucketContentsData; the bind methods and removeLoadingPlaceholder treat
        // it as a placeholder while its _id is null.
        addItem(new BucketContentsData());
    }

    public void clear(){
        // Removes from the front one at a time, sending one removal notification for position 0
        // per item, until getItemCount reaches 0.
        while (getItemCount() > 0){
            removeItem(getItem(0));
        }
    }

    public final String getThumbnailUrl(BucketContentsData bucketData) {
        // Starts from the artist's xsmall photo, when one is set, as the fallback thumbnail.
        String photoUrl = "";
        if(SingletonUserInfo.getInstance().artistConfig.artist.photo.getXsmall() != null)
            photoUrl = SingletonUserInfo.getInstance().artistConfig.artist.photo.getXsmall();
        if (bucketData.type != null) {

            // "photo" uses photo_cover and "video" uses video.small. A "poll" switches only when
            // coins is null or 0, preferring photo_cover over video.small. Example: coins "5"
            // keeps the artist photo. Non-numeric coins throw NumberFormatException from parseInt.
            switch (bucketData.type) {

                case "photo":
                    if (bucketData.photo_cover != null)
                        photoUrl = bucketData.photo_cover;
                    break;
                case "video":
                    if (bucketData.video.small != null)
                        photoUrl = bucketData.video.small;
                    break;
                case "poll":
                    if (bucketData.coins == null || Integer.parseInt(bucketData.coins) == 0) {
                        if (bucketData.photo_cover != null) {
                            photoUrl = bucketData.photo_cover;
                        }else if (bucketData.video.small != null) {
                            photoUrl = bucketData.video.small;
                        }
                    }
                    break;
            }

        }
        return photoUrl;
    }

    /**
     * Holds the views of one feed card plus its load-more spinner and retry layout, looked up once
     * per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView durationText;
        public TextView likesCountText;
        public TextView commentCountText;
        public TextView viewsText;
        public TextView webLinkText;
        public TextView httpLinkText;
        public TextView shareCountText;

        public ImageView commentImage;
        public ImageView shareImage;
        public ImageView playButton;
        public ImageView feedImage;
        public ImageView reportButton;
        public ImageView likeImage;

        public RelativeLayout myLifeLayout;
        public RelativeLayout videoLayout;
        public CardView cardView;
        public TextView contentText;
        public TextView dateText;
        public TextView nameText;
        public ImageView thumbsUpImage;

        public ProgressBar loadMoreProgress;
        public ProgressBar feedProgress;
        public LinearLayout loadMoreError;
        public LinearLayout shareLayout;
        public LinearLayout likeLayout;
        public LinearLayout commentLayout;

        public CircleImageView userImage;
        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
            // The card starts hidden and bindFeedState shows it only for real content, so a
            // freshly created holder never flashes empty content.
            cardView.setVisibility(View.GONE);
            durationText=(TextView)itemView.findViewById(R.id.tv_duration);
            loadMoreError = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            loadMoreError.setVisibility(View.GONE);
            feedProgress = itemView.findViewById(R.id.feed_progress);
            myLifeLayout = itemView.findViewById(R.id.ll_mylife);
            videoLayout = itemView.findViewById(R.id.rl_video);
            reportButton = itemView.findViewById(R.id.iv_report);
            userImage = itemView.findViewById(R.id.imgUser);
            feedImage = itemView.findViewById(R.id.iv_feedsimage);
            playButton = itemView.findViewById(R.id.iv_play_video);
            nameText = itemView.findViewById(R.id.tv_name);
            dateText = itemView.findViewById(R.id.tv_date);
            contentText = itemView.findViewById(R.id.tv_content);
            httpLinkText = itemView.findViewById(R.id.tvHttpLink);
            // The inline link starts hidden; the feed binders show it only when a name contains
            // "http".
            httpLinkText.setVisibility(View.GONE);
            thumbsUpImage = itemView.findViewById(R.id.iv_thumbs_up);
            webLinkText = itemView.findViewById(R.id.tv_web_link);
            viewsText = itemView.findViewById(R.id.tv_views);
            likesCountText = itemView.findViewById(R.id.tvLikesCount);
            likeLayout = itemView.findViewById(R.id.ll_like_inner);
            likeImage = itemView.findViewById(R.id.iv_like);
            commentImage = itemView.findViewById(R.id.iv_comment);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            shareImage = itemView.findViewById(R.id.iv_share);
            shareLayout = itemView.findViewById(R.id.ll_share);
            shareCountText = itemView.findViewById(R.id.tv_share_count);
        }
    }
    /**
     * Holds the views of one poll row plus the shared load-more spinner and retry layout.
     */
    class PollViewHolder extends RecyclerView.ViewHolder {


        public CircleImageView profileImage;
        public ImageView pollImage;
        public TextView titleText;
        public TextView timelineText;
        public TextView bodyText;
        public TextView webLinkText;
        public RecyclerView optionList;
        public TextView likesCountText;
        public LinearLayout likeLayout;
        public ImageView likeImage;
        public TextView commentCountText;
        public LinearLayout commentLayout;
        public ImageView commentImage;
        public LinearLayout shareLayout;
        public ImageView shareImage;
        public TextView shareCountText ;
        public ImageView reportButton;
        public LinearLayout viewsLayout;
        public TextView viewsCountText;
        public LinearLayout loadMoreError;
        public LinearLayout pollLayout;
        public ProgressBar loadMoreProgress;

        public PollViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.iv_poll_profile_pic);
            pollImage = itemView.findViewById(R.id.iv_poll_image);
            titleText = itemView.findViewById(R.id.tv_poll_title);
            timelineText = itemView.findViewById(R.id.tv_poll_timeline);
            bodyText = itemView.findViewById(R.id.tv_poll_body);
            webLinkText = itemView.findViewById(R.id.tv_web_link_poll);
            optionList = itemView.findViewById(R.id.rcv_poll_option_list);
            likesCountText = itemView.findViewById(R.id.tvLikesCount);
            likeLayout = itemView.findViewById(R.id.ll_like_inner);
            likeImage = itemView.findViewById(R.id.iv_like);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentImage = itemView.findViewById(R.id.iv_comment);
            shareLayout = itemView.findViewById(R.id.ll_share);
            shareImage = itemView.findViewById(R.id.iv_share);
            shareCountText = itemView.findViewById(R.id.tv_share_count);

            reportButton = itemView.findViewById(R.id.iv_report_poll);
            viewsLayout = itemView.findViewById(R.id.ll_views);
            viewsCountText = itemView.findViewById(R.id.tvViewsCount);
            // The views row is hidden at creation and is not shown again by this adapter.
            viewsLayout.setVisibility(View.GONE);

            loadMoreError = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            loadMoreError.setVisibility(View.GONE);
            pollLayout = itemView.findViewById(R.id.linear_poll);
            // The poll body starts hidden until bindPollState sees a non-null _id.
            pollLayout.setVisibility(View.GONE);
            loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
        }
    }

    /**
     * Sets the bucket code used by every log, tracking and like-post call; it must be set before
     * the first click for those calls to carry a code.
     */
    public void setBucketCode(String bucketCode) {
        this.bucketCode = bucketCode;
    }

}
