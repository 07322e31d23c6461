/*
 * Feeds the home screen's vertical list, where each item becomes a rotating banner pager, a titled
 * horizontal row of content, or a loading footer, chosen by the item's type. Items arrive through
 * addItem and related methods, and onBindViewHolder routes each one to bindBanner, bindContent or
 * bindProgress. Taps on banners and row entries lead to fetchContentNotification, which loads the
 * content detail. It then plays a video, previews a photo or poll, or opens the purchase flow when
 * coins are required. All rows share the banner Timer, the progress dialog, and the pending
 * refresh callback with its selected position.
 */
package com.jaltanex.celeb.homepage;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.ClickItemPositionHome;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.Notification;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.NotificationPreviewDialog;
import com.jaltanex.celeb.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the
     * progress code only has to differ from the other two.
     */
    public final int viewTypeBanner = 0;
    public final int viewTypeContent = 1;
    public final int viewTypeProgress = 4;
    /**
     * Item type strings compared with BucketInnerContent.type when choosing a view type and a
     * binder.
     */
    public final String artistType = "artist", contentType = "content", bannerType = "banner";

    public Context context;
    public List<BucketInnerContent> items;
    /**
     * Drives automatic banner paging; bindBanner cancels any previous timer before creating a new
     * one, so at most one schedule runs at a time.
     */
    public Timer bannerTimer;
    public PaginationAdapterCallback callback;

    public String sessionKey;
    public String deviceToken;
    public String userCode;
    public String sourceName;

    /**
     * Chooses what the footer row shows: the spinner while true, the tap-to-retry error layout
     * while false.
     */
    public boolean isLoading = true;

    /**
     * Set by a content-row tap together with selectedPosition and used after a purchase completes,
     * so the tapped row can refresh that entry; a selectedPosition of -1 means nothing is pending.
     */
    public SecondLevelAdapter.Callback pendingCallback;
    public int selectedPosition = -1;
    public ProgressDialog progressDialog;
    /**
     * Next page the banner timer moves to; it wraps to 0 once it reaches the banner count.
     */
    public int bannerPosition = 0;
    /**
     * Milliseconds before the first banner advance (bannerDelay) and between later advances
     * (bannerPeriod).
     */
    public final long bannerDelay = 1000;
    public final long bannerPeriod = 5000;

    public HomeAdapter(PaginationAdapterCallback callback, Context context, String userCode, String deviceToken, String type) {
        this.context = context;
        items = new ArrayList<>();
        this.callback = callback;
        this.deviceToken = deviceToken;
        this.userCode = userCode;
        // Stable ids are enabled, and getItemId supplies the adapter position as the id.
        setHasStableIds(true);
    }

    /**
     * Label passed to Utils.logEvent when banner taps are logged.
     */
    public void setSourceName(String name) {
        sourceName = name;
    }

    public void addEmptyItem() {
        // Appends a default-constructed item; getItemViewType shows any item whose type is null as
        // the progress footer.
        addItem(new BucketInnerContent());
    }

    public void addItems(List<BucketInnerContent> items) {
        for (BucketInnerContent item : items) {
            addItem(item);
        }
    }

    public void addItem(BucketInnerContent data) {
        // Appends at the end and notifies only that index; for example, with 3 items the new one
        // is inserted at position 3.
        items.add(data);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(BucketInnerContent item) {
        // Finds the item by equals; an item not in the list is ignored, otherwise its removal is
        // notified at its old index.
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);

        }
    }

    public void clearItems() {
        // Removes from the front one item at a time, so each removal is notified separately; on an
        // empty list the loop does nothing.
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    public BucketInnerContent getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the stable id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null type marks the footer, "banner" picks the pager layout, and every other type,
        // unknown ones included, gets the content row layout.
        if (items.get(position).type == null)
            return viewTypeProgress;
        else if (items.get(position).type.equals(bannerType))
            return viewTypeBanner;
        else return viewTypeContent;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypeBanner:
                View bview = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_banner_view, parent, false);
                return new BannerViewHolder(bview);
            case viewTypeContent:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_hotcontent_items, parent, false);
                return new ContentViewHolder(view);
            case viewTypeProgress:
                View progress = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_progress_layout, parent, false);
                return new ProgressViewHolder(progress);
        }
        // Fallback for any view type not listed above: a content row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_hotcontent_items, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderT, int position) {
        // Only content and banner items are bound; a non-null type that is neither leaves the
        // inflated content row unbound. The casts rely on getItemViewType having chosen the
        // matching holder for the same position.
        if (items != null) {
            if (items.get(position).type == null) {
                bindProgress((ProgressViewHolder) holderT, position);
            } else {
                switch (items.get(position).type) {
                    case contentType:
                        bindContent((ContentViewHolder) holderT, position, contentType);
                        break;
                    case bannerType:
                        bindBanner((BannerViewHolder) holderT, position);
                        break;
                }
            }
        }
    }

//region Views and ViewHolders
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public ViewPager bannerPager;
        public CirclePageIndicator pageIndicator;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerPager = itemView.findViewById(R.id.vp_multi_photo);
            pageIndicator = itemView.findViewById(R.id.cpi_multi_photo);
        }

    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, viewAllText;
        public RecyclerView contentRecycler;
        public CardView rowCard;
        public View spaceView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            //initialize here...
            titleText = itemView.findViewById(R.id.txt_title);
            viewAllText = itemView.findViewById(R.id.txt_view_all);
            contentRecycler = itemView.findViewById(R.id.recycler_content);
            rowCard = itemView.findViewById(R.id.linear_row_parent);
            spaceView = itemView.findViewById(R.id.mSpace);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public LinearLayout errorLayout;

        /**
         * The spinner and the error layout both start hidden until bindProgress reveals one;
         * tapping the error layout asks the pagination callback to load more again.
         */
        public ProgressViewHolder(View itemView) {
            super(itemView);
            errorLayout = itemView.findViewById(R.id.loadmore_errorlayout);
            errorLayout.setVisibility(View.GONE);
            progressBar = itemView.findViewById(R.id.loadmore_progress);
            progressBar.setVisibility(View.GONE);

            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onLoadMore();
                }
            });
        }

    }
//end region

    //region Here Bind the views and add Click listeners accordingly, fetch data also
    public final void bindBanner(BannerViewHolder holder, final int position) {
        // Converts each banner into the data the pager shows, then overwrites _id with the
        // banner's value, which the click handler later uses as the web view address or the
        // content id.
        List<BucketContentsData> bannerList = new ArrayList<>();
        for (BucketInnerContent item : items.get(position).banners) {
            BucketContentsData data = Utils.toBucketContentsData(context, deviceToken, userCode, item._id, item);
            data._id = item.value;
            bannerList.add(data);
        }

        holder.bannerPager.setAdapter(new MultiPhotoAdapter(context, bannerList, new ClickItemPosition() {
            @Override
            public void onItemClick2(int p, int p2, Object flag) {
                try {
                    // Anyone without stored user data is sent to login instead of the banner
                    // target. The flag is the tapped BucketContentsData passed by
                    // MultiPhotoAdapter.
                    if (SingletonUserInfo.getInstance().isUserDataStored()) {
                        if (flag != null) {
                            BucketContentsData data = (BucketContentsData) flag;
                            if (data != null && data.type != null) {
                                switch (data.type) {
                                    case "webview":
                                        if (data._id != null && data.name != null) {
                                            Utils.logEvent(sourceName, "Webview : " + data._id, "Viewed");
                                            Utils.openWebView(context, data._id, data.name);
                                        }
                                        break;
                                    case "video":
                                        // Video and photo banners both load the content detail,
                                        // which then decides between playback, preview or
                                        // purchase.
                                        if (data._id != null) {
                                            Utils.logEvent(sourceName, "View Video: " + data._id, "Viewed");
                                            fetchContentNotification(data);
                                        }
                                        break;
                                    // Greeting and live banners hand control to the hosting
                                    // HomeScreen, so the context must be that activity; otherwise
                                    // the cast fails and the catch below absorbs it.
                                    case "greeting":
                                        ((HomeScreen) context).showShoutoutFragment();
                                        break;

                                    case "photo":
                                        if (data._id != null) {
                                            Utils.logEvent(sourceName, "View Photo: " + data._id, "Viewed");
                                            fetchContentNotification(data);
                                        }
                                        break;
                                    case "live":
                                        ((HomeScreen) context).loadUpcomingEvent();
                                        break;
                                    case "directline":
                                        // In this branch data.type is "directline", so the bucket
                                        // code is "directline"; the name falls back to the same
                                        // text when missing.
                                        BucketDetails bucketDetails = new BucketDetails();
                                        bucketDetails.code = data.type != null ? data.type : "directline";
                                        bucketDetails.name = data.name != null ? data.name : "directline";
                                        ((HomeScreen) context).onItemClick2(0, 0, bucketDetails);
                                        break;
                                }
                            }
                        }
                    } else {
                        Utils.openLogin(context);
                    }
                } catch (Exception ex) {
                    // Any failure in the handler, including a failed cast of context, is printed
                    // and the tap has no further effect.
                    ex.printStackTrace();
                }

            }
        }));
        holder.pageIndicator.setViewPager(holder.bannerPager);

        // The Handler is created on the binding thread's looper, so Update runs on the UI thread
        // even though the Timer ticks on its own thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Guards against ticks that arrive after the list has been emptied or refilled.
                if (position >= items.size() || !bannerType.equals(items.get(position).type)) {
                    return;
                }
                // Wraps after the last page; for example, with 3 banners the pager shows 0, 1 and
                // 2, then bannerPosition reaches 3, resets, and page 0 shows again.
                if (bannerPosition == items.get(position).banners.size()) {
                    bannerPosition = 0;
                }
                holder.bannerPager.setCurrentItem(bannerPosition++, true);
            }
        };

        // Cancelling the old timer stops ticks scheduled by an earlier bind from driving a pager.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer.purge();
        }

        bannerTimer = new Timer(); // This will create a new Thread
        // The first advance comes after bannerDelay (1 s), then one follows every bannerPeriod (5
        // s).
        bannerTimer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, bannerDelay, bannerPeriod);
    }

    public final void bindContent(ContentViewHolder holder, int position, String type) {
        // Each bind sets a fresh horizontal layout manager on the inner list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.contentRecycler.setLayoutManager(layoutManager);

        holder.titleText.setText(items.get(position).name);
        // Builds the inner list from the item's contents, passing each content's own _id as its
        // id.
        List<BucketContentsData> contentsList = new ArrayList<>();
        for (BucketInnerContent item : items.get(position).contents) {
            contentsList.add(Utils.toBucketContentsData(context, deviceToken, userCode, item._id, item));
        }

        // Without a bucket the row sets only its title; the view-all link and the inner adapter
        // keep whatever an earlier bind of this holder set.
        if (items.get(position).bucket != null) {
            //show view all based on content availability for each category
            if (SingletonUserInfo.getInstance().hasBucketCode(items.get(position).bucket.code)) {
                holder.viewAllText.setVisibility(View.VISIBLE);
                holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the bucket from items at click time, using the position captured
                        // at bind time.
                        BucketDetails data1 = new BucketDetails();
                        data1.code = items.get(position).bucket.code;
                        data1._id = items.get(position).bucket._id;
                        data1.name = items.get(position).bucket.name;
                        ((HomeScreen) context).onItemClick2(0, 0, data1);
                    }
                });
            } else {
                holder.viewAllText.setVisibility(View.GONE);
            }

            // Photo buckets get inner view type 1 and everything else gets 0; see getBucketType.
            int viewType = getBucketType(items.get(position));
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
            adapter = new SecondLevelAdapter(context, viewType, contentsList, new ClickItemPositionHome() {

                @Override
                public void onItemClickHome(int p1, int p2, BucketContentsData cInfo, SecondLevelAdapter.Callback callback) {
                    if (SingletonUserInfo.getInstance().isUserDataStored()) {
                        if (cInfo != null) {
                            // Remembers the row's refresh callback and the tapped index so that a
                            // later purchase can refresh that entry.
                            pendingCallback = callback;
                            selectedPosition = p2;
                            fetchContentNotification(cInfo);

                        }
                    } else {
                        Utils.openLogin(context);
                    }
                }
            });
            holder.contentRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the spinner while loading is in progress, otherwise the retry layout; exactly one of
     * the two is visible after binding.
     */
    public final void bindProgress(ProgressViewHolder holder, int position) {
        if (isLoading) {
            holder.errorLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    public final int getBucketType(BucketInnerContent innerContent) {
        // Returns 1 only for a bucket coded "photos" in any letter case; for example, "Photos"
        // gives 1, while "videos" or a null bucket gives 0.
        if (innerContent.bucket != null) {
            if (innerContent.bucket.code != null && innerContent.bucket.code.equalsIgnoreCase("photos"))
                return 1;
            else return 0;
        } else return 0;
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    public final void showProgress() {
        // Creates the dialog once and reuses it; a call while the dialog is visible does nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(context.getString(R.string.str_please_wait));
        }
            if (!progressDialog.isShowing())
                progressDialog.show();

    }

    public final void fetchContentNotification(BucketContentsData item) {
        // The dialog stays up until the request completes, then onSuccess or onError dismisses it
        // before doing anything else.
        showProgress();
        // Requests the detail for the item's _id; the other arguments are fixed values.
        ApiClient.getApi().getContentDetail(item._id, "ARTIST_ID_PLACEHOLDER", "android", "1.0.0").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onSuccess(Response<Notification> response) {

                dismissProgress();
                if (response.body() != null) {
                    // Each failed check ends in a toast: a non-200 status or missing data or
                    // content shows the body's message, and a missing body shows the HTTP message.
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.content != null) {
                                BucketContentsData data = Utils.toBucketContentsData(context, item.code, "", response.body().data.content);
                                //if the inner post is locked
                                //then check if it is unlocked or not
                                //based on that launch the intent here
                                if (parseIntSafe(data.coins) > 0) { //if video,poll and other locked posts
                                    // Purchased locked items are handled the same way as free ones
                                    // below; unpurchased ones open the purchase dialog instead.
                                    if (Utils.isPurchased(data._id)) {
                                        if ("video".equalsIgnoreCase(data.type)) {
                                            playNotificationVideo(response, data);
                                        } else if ("photo".equalsIgnoreCase(data.type) || "poll".equalsIgnoreCase(data.type)) {
                                            new NotificationPreviewDialog(context, Utils.toBucketContentsData(null, data.code, "1", response.body().data.content), (val, pos) -> {}).show();
                                        }

                                    }
                                    else {
                                        //open the unlock flow, then refresh the item once it completes
                                        Utils.showPurchaseDialog(context, data, 0, (val, pos) -> {
                                            // Refreshes and clears the pending entry only if a
                                            // content-row tap set it; banner taps never set these
                                            // fields.
                                            if (pendingCallback != null && selectedPosition != -1) {
                                                pendingCallback.refresh(selectedPosition);
                                                pendingCallback = null;
                                                selectedPosition = -1;
                                            }
                                        });
                                    }
                                } else {

                                    // Free content: videos play, photos and polls open a preview
                                    // dialog, and any other type is ignored.
                                    if ("video".equalsIgnoreCase(data.type)) {
                                        playNotificationVideo(response, data);
                                    } else if ("photo".equalsIgnoreCase(data.type) || "poll".equalsIgnoreCase(data.type)) {
                                        new NotificationPreviewDialog(context, Utils.toBucketContentsData(null, data.code, "1", response.body().data.content), (val, pos) -> {}).show();
                                    }
                                }
                            } else {
                                Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissProgress();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void playNotificationVideo(Response<Notification> response, BucketContentsData data) {
        Notification res = response.body();
        if (res != null) {
            if (res.data != null) {

                if (res.data.content != null) {
                    // Wraps the single video in a one-element list and starts playback at index 0,
                    // with partial_play_duration set to "0".
                    VideoBucketContentsData da = Utils.toVideoContent(res.data.content, sessionKey, context);
                    da.partial_play_duration = "0";
                    List<VideoBucketContentsData> mItems = new ArrayList<>();
                    mItems.add(da);
                    Utils.playVideo(context, data, mItems, 0);
                }
            }
        }
    }

    /**
     * Returns 0 for null or non-numeric input; for example, "25" gives 25 while "abc" or null
     * gives 0, so such coin values are treated as free.
     */
    public final int parseIntSafe(String val) {
        int i = 0;
        try {
            i = Integer.parseInt(val);
        } catch (Exception e) {
            Log.d("HomeAdapter", e.getLocalizedMessage());
        }
        return i;
    }

}
