/*
 * Shows one content bucket as a paged vertical list, loading pages from the bucket-contents API
 * and falling back to a local SQLite cache when offline or when the first request fails. Item taps
 * lead to a purchase dialog, an album screen, a content viewer, the video player or an image save.
 * The bucket id and type come from the arguments set by newInstance. initViews builds the views
 * once, wires the refresh, retry and scroll listeners and loads page one. fetchFirstPage replaces
 * the list and fetchPage appends to it; both share currentPage, isLoading and isLastPage with the
 * listeners and onLoadMore.
 */
package com.jaltanex.celeb.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.AlbumActivity;
import com.jaltanex.celeb.adapter.ShutterUpAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.MenuBucket;
import com.jaltanex.celeb.models.Notification;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.NotificationPreviewDialog;
import com.jaltanex.celeb.utils.PaginationScrollListener;
import com.jaltanex.celeb.utils.RunTimePermission;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as its own adapter callback for paging (onLoadMore) and item clicks (onItemClick2), and
 * as the purchase callback (onPurchaseResult) given to the purchase and notification dialogs.
 */
public class FragmentShutterUp extends Fragment implements PaginationAdapterCallback, ClickItemPosition,
        ContentPurchaseResponse {
    /**
     * Set in onCreate from getActivity(); the toasts, dialogs, network checks and intents here all
     * use it, so it is null before onCreate runs.
     */
    private Context context;
    /**
     * Kept across onCreateView calls so the layout is inflated and initViews runs only once per
     * fragment instance; later calls return the same view.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private ShutterUpAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Re-read from the arguments on every onCreateView and sent with every page request.
     */
    private String bucketId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout noInternetLayout;
    private Button retryButton;
    private ProgressBar errorProgressBar;
    private ShimmerFrameLayout shimmerLayout;
    private final String TAG = "FragmentShutterUp";
    /**
     * Used as the key for the SQLite cache, both when deleting and when loading, and copied into
     * the code field of clicked items.
     */
    private String bucketType;


    // Current page, pagination starts at page 1
    private int currentPage = 1;
    /**
     * Set true once a loaded page equals the server's last_page. Reset to false when a refresh
     * clears existing items and when an offline loadMore rolls back.
     */
    private boolean isLastPage = false;
    /**
     * Overwritten with the server's last_page each time the first page loads successfully.
     */
    private int totalPages = 5;
    /**
     * Number of items asked for per request, used for both the first page and later pages.
     */
    private int pageSize = 5;
    /**
     * Set true before a next-page request and cleared in both fetchPage callbacks and in the
     * offline branch of loadMore.
     */
    private boolean isLoading = false;
    /**
     * Bound to the main looper, so retryRunnable and the adapter and view calls it triggers run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by the scroll listener after it has already advanced currentPage. It loads that page
     * for a logged-in user and otherwise opens the login screen.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (SingletonUserInfo.getInstance().isUserDataStored()) {
                loadMore();
            } else {
                Utils.openLogin(context);
            }
        }
    };

    /**
     * Replaced in onCreateView by "Home " + bucketType + " Screen"; for a type "photos" this gives
     * "Home photos Screen", used for analytics and adapter events.
     */
    private String screenName = "Home   Screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here rather than in onCreateView so that initViews and the network callbacks
        // find it set.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Precondition: the fragment must carry arguments, as newInstance provides; without them
        // getArguments() returns null and this call throws.
        bucketId = getArguments().getString("BUCKET_ID");
        bucketType = getArguments().getString("BUCKET_TYPE");

        // Computed before the rootView check, so the screen name follows the current arguments
        // even when the view is reused.
        screenName = "Home " + bucketType + " Screen";


        // A second onCreateView on the same instance skips inflation and initViews and keeps the
        // existing list and listeners.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.common_recycleview_two, container, false);

            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Ignores the passed flag and checks isVisible() instead; only then is the screen reported
        // to the tracking helper and Firebase Analytics.
        if (isVisible()) {
            Utils.trackScreen(screenName);
            RazrApplication.firebaseAnalytics.setCurrentScreen(getActivity(), screenName, null /* class override */);
        }
    }

    /**
     * Alias of this, needed inside the anonymous callback in fetchNotification, where a bare this
     * would refer to the callback object.
     */
    private ContentPurchaseResponse purchaseListener = this;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; the arguments
     * bundle carries the bucket data.
     */
    public FragmentShutterUp() {
    }


    /**
     * Looks up the views, attaches the adapter and listeners, starts the shimmer and the first
     * load, then shows a pending notification preview if one is stored.
     */
    private void initViews(View rootView) {
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        // 1. get a reference to swipeRefreshLayout
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary_text));
        retryButton = rootView.findViewById(R.id.btn_error_retry);
        errorProgressBar = rootView.findViewById(R.id.errorProgressBar);
        noInternetLayout = rootView.findViewById(R.id.layoutNoInternet);
        // The no-internet and retry panel starts hidden; the refresh and load paths show it only
        // when neither the network nor the cache gives data.
        noInternetLayout.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.rcv_list);
        recyclerView.setHasFixedSize(true);
        // 2. set layoutManager
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 3. create an adapter
        if (adapter == null) {
            adapter = new ShutterUpAdapter(this, context, this, bucketId);
        }
        // 4. set adapter
        recyclerView.setAdapter(adapter);

        // 5. add listeners
        setupListeners();

        // currentPage is still 1 only while no later page has been loaded, so the shimmer
        // placeholder and the initial load run only for a fresh list.
        if (currentPage == 1) {
            // start shimmer effect
            shimmerLayout.setAutoStart(true);
            shimmerLayout.startShimmerAnimation();
            shimmerLayout.setAngle(ShimmerFrameLayout.MaskAngle.CW_180);
            shimmerLayout.setTilt(180);
            shimmerLayout.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR);
            // 6. Load First page
            refreshContent();
        }

        // A notification id stored globally in Appconstants is fetched once, and then reset to
        // "NA" so the preview does not open again on the next initViews.
        String notificationId = Appconstants.notificationId;
        if ((notificationId != "NA" || !notificationId.equalsIgnoreCase("NA")) && Utils.isNetworkAvailable(context)) {
            fetchNotification(Appconstants.notificationId);
            Appconstants.notificationId = "NA";
        }


    }

    /**
     * Requests one content item by id. When the body has status 200 with data and content, it
     * shows a preview dialog that reports purchases to this fragment; every other outcome is only
     * logged.
     */
    private void fetchNotification(String notificationId) {

        String timeStamp = "1.0.0";

        ApiClient.getApi().getContentDetail(notificationId, "YOUR_ARTIST_ID", "android",
                timeStamp).enqueue(new RestCallBack<Notification>() {
            @Override
            public void onSuccess(Response<Notification> response) {
                if (response.body() != null) {
                    String message = response.body().message;
                    // The stored notification data and id are cleared for any non-null body,
                    // whatever its status, so a failed preview is not retried.
                    Appconstants.notificationData = "";
                    Appconstants.notificationId = "NA";
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.content != null) {
                                // The content is converted with a null context, unlike the list
                                // pages, and the dialog gets purchaseListener so a purchase made
                                // in it updates this list.
                                NotificationPreviewDialog mNotificationDialog = new NotificationPreviewDialog(context,
                                        Utils.toBucketContentsData(null, bucketType, "1",
                                                response.body().data.content), purchaseListener);
                                mNotificationDialog.show();
                            } else {
                                Log.d(TAG, "error: " + message);

                            }
                        } else {
                            Log.d(TAG, "error: " + message);

                        }
                    } else {
                        Log.d(TAG, "error: " + message);

                    }
                } else {
                    Log.d(TAG, "error: " + "response body is NULL");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "error: " + message);

            }
        });
    }


    /**
     * Registers pull-to-refresh, the retry button and the scroll-driven pagination on the views
     * found in initViews.
     */
    private void setupListeners() {
        // 1. set listener for SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the pull only stops the spinner and the current list stays as it
                // is.
                if (Utils.isNetworkAvailable(context)) {
                    refreshContent();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // 2. set listener for Retry button
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshContent checks the network itself, so a tap while offline can still show
                // cached items.
                refreshContent();
            }
        });

        // 3. set pagination listener to recyclerView
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {

            @Override
            public boolean isLoading() {
                return isLastPage;
            }

            @Override
            public boolean isLastPage() {
                return isLoading;
            }

            @Override
            public void loadMoreItems() {
                // Marks loading and advances the page before the delayed post, so retryRunnable,
                // through loadMore, requests the new page number.
                isLoading = true;
                currentPage += 1;

                // load the next page after a short delay
                handler.postDelayed(retryRunnable, 100);
            }
        });
    }

    /**
     * Adapter-driven load: it does the same bookkeeping as the scroll listener but calls loadMore
     * at once, with no login check and no delay.
     */
    @Override
    public void onLoadMore() {
        //load more from API
        isLoading = true;
        currentPage += 1;
        loadMore();
    }


    /**
     * Online, it shows the adapter's loading row and fetches currentPage. Offline, it undoes the
     * caller's increment, for example page 3 back to 2, so the next attempt asks for the same page
     * again.
     */
    private void loadMore() {
        if (Utils.isNetworkAvailable(context)) {
            adapter.setLoading(true);
            noInternetLayout.setVisibility(View.GONE);
            fetchPage();
        } else {
            adapter.setLoading(false);
            isLoading = false;
            isLastPage = false;
            currentPage -= 1;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Online, this reloads from page 1. Offline, it shows cached items if there are any, otherwise
     * the no-internet panel, and in both cases it ends the shimmer.
     */
    private void refreshContent() {
        if (Utils.isNetworkAvailable(context)) {
            fetchFirstPage();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (!loadCachedContent()) {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests currentPage and appends its items. If currentPage differs from last_page, a
     * placeholder row is added for the next load; otherwise isLastPage is set. For example, with
     * last_page 4, page 3 adds a placeholder and page 4 ends paging. An empty page adds nothing
     * and leaves isLastPage unchanged.
     */
    private void fetchPage() {
        ApiClient.getApi().getBucketContents("YOUR_ARTIST_ID", "android", bucketId, currentPage, pageSize, "1.0.0").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onSuccess(Response<MenuBucket> response) {
                // The loading row is removed and isLoading cleared before the body is checked, so
                // they are reset for every successful response, including error statuses.
                adapter.removeLoadingItem();
                isLoading = false;
                if(response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.list.size() > 0) {
                            for (BucketInnerContent content : response.body().data.list) {
                                adapter.addItem(Utils.toBucketContentsData(context, bucketType, "1",
                                        content));
                            }
                            if (adapter.getItemCount() > 0) {
                                // The screen name is passed on only once the adapter holds rows,
                                // so the adapter logs events under this bucket's screen.
                                adapter.setScreenName(screenName);
                            }
                            if (currentPage != response.body().data.paginate_data.last_page) {
                                adapter.addPlaceholder();
                            } else {
                                isLastPage = true;
                            }
                        }
                    } else {
                        // A non-200 status shows the server message; the page counter is not
                        // rolled back here, unlike in onError.
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the loading row is hidden and the page is rolled back, so a later
                // scroll requests it again.
                adapter.setLoading(false);
                isLoading = false;
                currentPage -= 1;

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads the list from page 1. It shows the progress bar and spinner, resets currentPage and,
     * on a non-empty result, replaces the adapter items and deletes this bucket type's cached
     * rows.
     */
    private void fetchFirstPage() {
        errorProgressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        this.currentPage = 1;

        ApiClient.getApi().getBucketContents("YOUR_ARTIST_ID", "android", bucketId, currentPage, pageSize, "1.0.0")
                .enqueue(new RestCallBack<MenuBucket>() {
                    @Override
                    public void onSuccess(Response<MenuBucket> response) {
                        // The shimmer ends on any response, before the body is inspected.
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        if(response.body() != null) {
                            if (response.body().status_code == 200) {
                                noInternetLayout.setVisibility(View.GONE);
                                errorProgressBar.setVisibility(View.GONE);
                                totalPages = response.body().data.paginate_data.last_page;
                                if (response.body().data.list != null) {
                                    if (response.body().data.list.size() > 0) {
                                        swipeRefreshLayout.setRefreshing(false);

                                        // clear all current data from adapter
                                        if (adapter.getItemCount() > 0) {
                                            adapter.clearItems();
                                            adapter.notifyDataSetChanged();
                                            isLastPage = false;
                                        }
                                        // The cached rows for this bucket type are deleted once a
                                        // fresh non-empty first page has arrived, so an error does
                                        // not wipe the cache.
                                        SqliteDBHandler.getInstance().deleteBucketContents(bucketType);

                                        // get list of bucket contents
                                        List<BucketInnerContent> results = response.body().data.list;


                                        for (BucketInnerContent content : results) {
                                            adapter.addItem(Utils.toBucketContentsData(context, bucketType, "1",
                                                    content));
                                        }
                                        if (adapter.getItemCount() > 0) {
                                            adapter.setScreenName(screenName);
                                        }

                                        // With currentPage 1 and last_page 1, no placeholder is
                                        // added and isLastPage becomes true; with last_page 3, a
                                        // placeholder row invites the next load.
                                        if (currentPage < response.body().data.paginate_data.last_page) {
                                            adapter.addPlaceholder();
                                        } else {
                                            isLastPage = true;
                                        }
                                        Log.v(TAG, " CurrentPage: " + currentPage + " TOTAL_PAGES : " + pageSize);
                                    } else {

                                        // An empty first page stops the spinner and clears the
                                        // previously shown items.
                                        swipeRefreshLayout.setRefreshing(false);
                                        adapter.clearItems();
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A 200 status with a null list only shows the generic error
                                    // toast; the progress bar has already been hidden above.
                                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-200 status shows the no-internet and retry panel without
                                // loading the cache.
                                swipeRefreshLayout.setRefreshing(false);
                                errorProgressBar.setVisibility(View.GONE);
                                noInternetLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A null body, for example from an error HTTP status, shows the panel
                            // and the HTTP status message.
                            swipeRefreshLayout.setRefreshing(false);
                            noInternetLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // On a failed request the cache is tried first; the panel and error toast
                        // appear only when loadCachedContent finds nothing.
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        if (!loadCachedContent()) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * This is an instance method, so it is called on an existing fragment, but it returns a new
     * one whose arguments carry the bucket's _id and code. onCreateView reads those two values.
     */
    public Fragment newInstance(BucketDetails bucketDetails) {
        Fragment fragment = new FragmentShutterUp();

        Bundle args = new Bundle();
        args.putString("BUCKET_ID", bucketDetails._id);
        args.putString("BUCKET_TYPE", bucketDetails.code);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Handles a click by the given action. The object must be the list of items, and
     * parentPosition indexes it. Action 0 opens the tapped item, action 1 opens it through the
     * video path, and action 2 saves its photo cover.
     */
    @Override
    public void onItemClick2(int action, int parentPosition, Object object) {
        // Unchecked cast: a different element type fails only when an element is used, and action
        // 1 needs an ArrayList as well.
        List<BucketContentsData> contentsDataList = (List<BucketContentsData>) object;
        BucketContentsData data = contentsDataList.get(parentPosition);
        // Sets the bucket code on the shared list element itself, so later use of the same item
        // sees this bucket type.
        data.code = bucketType;


        switch (action) {
            case 0: {
                // handle click events for items
                if (!Utils.isDoubleClick()) {
                    // Matches "true" in any letter case. A locked item needs a stored user before
                    // the purchase dialog opens, and the dialog reports back to onPurchaseResult
                    // with this position.
                    if (data.locked != null && data.locked.equalsIgnoreCase("true")) {
                        if (SingletonUserInfo.getInstance().isUserDataStored()) {
                            Utils.showPurchaseDialog(context, data, parentPosition, this);
                        } else {
                            Utils.openLogin(context);
                        }
                    } else if (data.is_album != null && data.is_album.equalsIgnoreCase("true")) {
                        // Albums open a separate screen keyed by this bucket and the item's own id
                        // as parent.
                        Intent albumActivity = new Intent(context, AlbumActivity.class);
                        albumActivity.putExtra("TITLE_ALBUM", data.name);
                        albumActivity.putExtra("BUCKET_ID", bucketId);
                        albumActivity.putExtra("BUCKET_CODE", data.code);
                        albumActivity.putExtra("PARENT_ID", data._id);
                        albumActivity.putExtra("COINS", data.coins);
                        startActivity(albumActivity);
                    } else {
                        Utils.openContent(context, data);
                        // The event is labelled with the item name when it is non-empty, otherwise
                        // with its id.
                        if (data.name != null && data.name.length() > 0) {
                            Utils.logEvent(screenName, "View Photo" + " : " + data.name, "Viewed");
                        } else {
                            Utils.logEvent(screenName, "View Photo" + " : " + data._id, "Viewed");
                        }
                    }
                }

            }
            break;

            case 1: {
                ArrayList<BucketContentsData> list = (ArrayList<BucketContentsData>) object;
                // Each item is converted, not only the tapped one, so the player gets the whole
                // list along with the start position.
                ArrayList<VideoBucketContentsData> listnew = new ArrayList<>();
                // one entry per list position, each built from the item at that position
                for (int i = 0; i < list.size(); i++) {
                    VideoBucketContentsData temp = toVideoContent(list.get(i));
                    listnew.add(temp);
                }

                if (!Utils.isDoubleClick()) {
                    if (Utils.isNetworkAvailable(context)) {
                        VideoBucketContentsData videoBucketContentData = listnew.get(parentPosition);
                        // a locked video without a partial preview has to be bought first
                        if (videoBucketContentData.locked != null && videoBucketContentData.locked.equals("true")
                                && videoBucketContentData.partial_play_duration != null
                                && (Long.parseLong(videoBucketContentData.partial_play_duration) == 0)) {
                            // Only the identity, price, type, dates, counters and flags are copied
                            // for the purchase dialog; the video URL, cover and player fields are
                            // left unset on this path.
                            BucketContentsData bucketContentData = new BucketContentsData();
                            bucketContentData._id = videoBucketContentData._id;
                            bucketContentData.coins = videoBucketContentData.coins;
                            bucketContentData.code = bucketType;
                            bucketContentData.name = videoBucketContentData.name;
                            bucketContentData.bucket_id = videoBucketContentData.bucket_id;
                            bucketContentData.type = videoBucketContentData.type;
                            bucketContentData.caption = videoBucketContentData.caption;
                            bucketContentData.source = videoBucketContentData.source;
                            bucketContentData.created_at = videoBucketContentData.created_at;
                            bucketContentData.updated_at = videoBucketContentData.updated_at;
                            bucketContentData.date_diff_for_human = videoBucketContentData.date_diff_for_human;
                            bucketContentData.is_album = videoBucketContentData.is_album;
                            bucketContentData.commercial_type = videoBucketContentData.commercial_type;
                            bucketContentData.locked = videoBucketContentData.locked;
                            bucketContentData.like_count = videoBucketContentData.like_count;
                            bucketContentData.comment_count = videoBucketContentData.comment_count;
                            bucketContentData.duration = videoBucketContentData.duration;
                            Utils.showPurchaseDialog(context, bucketContentData, parentPosition, this);
                        } else {
                            BucketContentsData bucketContentData = new BucketContentsData();
                            bucketContentData._id = videoBucketContentData._id;
                            bucketContentData.code = bucketType;
                            bucketContentData.video_url = videoBucketContentData.video_url;
                            bucketContentData.video_cover = videoBucketContentData.video_cover;
                            bucketContentData.embed_code = videoBucketContentData.embed_code;
                            bucketContentData.player_type = videoBucketContentData.player_type;
                            // Fallback order is name, then caption, then "": a blank name with
                            // caption "Live" gives "Live".
                            bucketContentData.name = videoBucketContentData.name != null && videoBucketContentData.name.length() > 0 ?
                                    videoBucketContentData.name : videoBucketContentData.caption != null &&
                                    videoBucketContentData.caption.length() > 0 ? videoBucketContentData.caption : "";
                            bucketContentData.coins = videoBucketContentData.coins;

                            // Albums open without a coin or login check, unlike the paid-video
                            // branch below.
                            if (videoBucketContentData.is_album != null && videoBucketContentData.is_album.equalsIgnoreCase("true")) {
                                Intent albumActivity = new Intent(context, AlbumActivity.class);
                                albumActivity.putExtra("TITLE_ALBUM", bucketContentData.name);
                                albumActivity.putExtra("BUCKET_ID", bucketId);
                                albumActivity.putExtra("BUCKET_CODE", bucketType);
                                albumActivity.putExtra("PARENT_ID", bucketContentData._id);
                                albumActivity.putExtra("COINS", bucketContentData.coins);
                                startActivity(albumActivity);
                            } else {
                                // coins must hold an integer string; null or non-numeric text
                                // makes parseInt throw. A paid item (above 0) needs a stored user
                                // before anything opens, while a free item opens its cover image
                                // without one.
                                if (Integer.parseInt(bucketContentData.coins) > 0) {
                                    if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                                        Utils.openLogin(context);
                                    } else {
                                        if (bucketContentData.video_url != null) {
                                            if (SingletonUserInfo.getInstance().isUserDataStored()) {
                                                Utils.playVideo(context, bucketContentData, listnew, parentPosition);
                                            } else {
                                                Utils.openLogin(context);
                                            }
                                        } else {
                                            Utils.openImage(context, bucketContentData.video_cover);
                                        }

                                    }
                                } else {
                                    // An item with no video URL opens its cover image; playing a
                                    // video still needs a stored user, even when it is free.
                                    if (bucketContentData.video_url != null) {
                                        if (SingletonUserInfo.getInstance().isUserDataStored()) {
                                            Utils.playVideo(context, bucketContentData, listnew, parentPosition);
                                        } else {
                                            Utils.openLogin(context);
                                        }
                                    } else {
                                        Utils.openImage(context, bucketContentData.video_cover);
                                    }
                                }
                            }
                        }


                    } else {
                        // The video path needs the network, whereas actions 0 and 2 do not check
                        // it here.
                        Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();

                    }
                }

            }
            break;

            case 2: {
                // A non-empty auth_token in preferences counts as logged in here, while other
                // branches check SingletonUserInfo instead.
                if (PPSharedPreference.getInstance().getPreferences().getString("auth_token", "").length() > 0) {
                    // When storage permission is not yet granted, nothing happens on this tap; the
                    // permission helper decides what the user sees.
                    if (RunTimePermission.checkStoragePermissions(getActivity())) {
                        if (data != null && data.photo_cover != null && data.photo_cover.length() > 0) {
                            // check if photo is locked
                            if (data.locked != null && data.locked.equals("true")) {
                                // A locked photo goes to purchase instead of being saved; after
                                // purchase, onPurchaseResult unlocks it.
                                Utils.showPurchaseDialog(context, data, parentPosition, this);
                            } else {

                                Toast.makeText(context, "Saving...", Toast.LENGTH_SHORT).show();
                                Utils.saveImage(getActivity(), data.photo_cover);
                            }


                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Utils.openLogin(context);
                }
            }
            break;
        }


    }

    /**
     * Copies every field of the given item into the video model used by the player list.
     */
    private VideoBucketContentsData toVideoContent(BucketContentsData video) {
        VideoBucketContentsData temp = new VideoBucketContentsData();
        temp._id = video._id;
        temp.video_cover = video.video_cover;
        temp.embed_code = video.embed_code;
        temp.player_type = video.player_type;
        temp.name = video.name != null && video.name.length() > 0 ?
                video.name : video.caption != null && video.caption.length() > 0 ? video.caption : "";
        temp.coins = video.coins;
        temp.artist_id = video.artist_id;
        temp.bucket_id = video.bucket_id;
        temp.type = video.type;
        temp.level = video.level;
        temp.caption = video.caption;
        temp.ordering = video.ordering;
        temp.status = video.status;
        temp.source = video.source;
        temp.created_at = video.created_at;
        temp.updated_at = video.updated_at;
        temp.date_diff_for_human = video.date_diff_for_human;
        temp.is_album = video.is_album;
        temp.commercial_type = video.commercial_type;
        temp.locked = video.locked;
        temp.photo_cover = video.photo_cover;
        temp.duration = video.duration;
        temp.video_url = video.video_url;
        temp.like_count = video.like_count;
        temp.comment_count = video.comment_count;
        temp.web_url = video.web_url;
        temp.web_label = video.web_label;
        temp.age_restriction = video.age_restriction;
        temp.is_commentbox_enable = video.is_commentbox_enable;
        temp.facebook_id = video.facebook_id;
        temp.childrenCount = video.childrenCount;
        temp.partial_play_duration = video.partial_play_duration;

        return temp;
    }

    @Override
    public void onPurchaseResult(boolean isContentBaught, int contentPosition) {
        if (isContentBaught) {
            adapter.getItem(contentPosition).locked = "false";
            adapter.notifyDataSetChanged();
        }
        if (SingletonUserInfo.getInstance().isEpuBucket() && !SingletonUserInfo.getInstance().isMobileVerified()) {
            final Dialog dialogOpenBucket = new Dialog(context, R.style.DialogSlideAnimTwo);
            Utils.showMobileVerificationDialog(context, dialogOpenBucket, false, false, new Utils.CallbackWithMsg() {
                @Override
                public void onMessage(String message) {
                    // The cast works because context comes from getActivity(); the
                    // "balanceUpdated" broadcast lets other registered receivers refresh the coin
                    // balance.
                    Utils.showMessage((Activity) context, message);
                    context.sendBroadcast(new Intent("balanceUpdated"));
                }
            });
        }
    }

    /**
     * Replaces the adapter items with this bucket type's cached rows and returns true only when
     * both getRecentContents(5) and the bucket's cached contents are non-empty. It returns false
     * otherwise, so callers can show the no-internet panel.
     */
    private boolean loadCachedContent() {
        if (SqliteDBHandler.getInstance().getRecentContents(5) != null && SqliteDBHandler.getInstance().getRecentContents(5).size() > 0) {
            if (SqliteDBHandler.getInstance().getBucketContents(bucketType).size() > 0) {
                adapter.clearItems();
                adapter.addItems(SqliteDBHandler.getInstance().getBucketContents(bucketType));
                adapter.setScreenName(screenName);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
