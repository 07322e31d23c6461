/*
 * Shows a paged list of video items for one bucket, whose ID and type come from the fragment
 * arguments. The first creation of the view runs loadFirstPage, which replaces the adapter rows
 * and the local SQLite cache and falls back to that cache on error. Later pages are appended by
 * fetchPage, which runs from the scroll listener, the retry button or onLoadMore. The fields page,
 * loading and lastPage are paging state shared by the listeners and the network callbacks. Item
 * clicks go through onItemClick2 to a purchase dialog, the album screen or the player, and
 * onPurchaseResult opens the player from the list stored by the last click.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.AlbumActivity;
import com.jaltanex.celeb.activity.ExoplayerPlayListView;
import com.jaltanex.celeb.adapter.VideosAdapter;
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
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The fragment is its own pagination, item-click and purchase callback, so the adapter and dialogs
 * report back to methods of this class.
 */
public class FragmentVideos extends Fragment implements PaginationAdapterCallback, ClickItemPosition, ContentPurchaseResponse {
    private final String tag = "FragmentVideos";
    /**
     * Static, so it is shared by every instance and can be set without a reference to one; onStart
     * clears it and redraws the rows whose IDs Utils.isPurchased reports.
     */
    public static boolean needsRefresh = false;
    private View rootView;
    private RecyclerView recyclerView;
    private VideosAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String bucketId, bucketType;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private Button retryButton;
    private Context context;
    private LinearLayout noInternetLayout;
    private ShimmerFrameLayout shimmerView;
    private boolean loading = false;
    private boolean lastPage = false;
    /**
     * totalPages is assigned from last_page in loadFirstPage, but both load paths decide on more
     * pages by comparing page with the last_page of each response; pageSize is sent as the
     * per-page count in every request.
     */
    private int totalPages = 5;
    private int pageSize = 5;
    /**
     * One-based number of the page last requested; it is incremented before a load-more request
     * and stepped back when that request fails while loading is set.
     */
    private int page = 1;
    private String screenName = "Home Videos Screen";
    /**
     * Handed to NotificationPreviewDialog so a purchase made from a notification preview also
     * arrives in onPurchaseResult.
     */
    private ContentPurchaseResponse purchaseListener = this;
    private List<VideoBucketContentsData> contents = null;
    /**
     * Holds the list last passed to onItemClick2; openPlayer indexes into this list, so its
     * position argument refers to this list.
     */
    ArrayList<VideoBucketContentsData> videoList = new ArrayList<>();
    /**
     * Bound to the main looper so loadRunnable, and the UI updates inside fetchPage, run on the UI
     * thread after the scroll delay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted by the scroll listener 100 ms after page has already been incremented; a request is
     * made only for a user whose data is stored, and anyone else is sent to the login screen.
     */
    private Runnable loadRunnable = new Runnable() {
        public void run() {
            if (SingletonUserInfo.getInstance().isUserDataStored()) {
                fetchPage();
            } else {
                Utils.openLogin(context);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments must not be null, so the fragment has to be created with the BUCKET_ID and
        // BUCKET_TYPE arguments that newInstance puts in.
        bucketId = getArguments().getString("BUCKET_ID");
        bucketType = getArguments().getString("BUCKET_TYPE");
        // For example, a bucketType of "videos" gives "Home videos Screen", which is used in
        // analytics events and passed to the adapter.
        screenName = "Home " + bucketType + " Screen";
        // The inflated view is kept for the whole life of the instance, so later onCreateView
        // calls return it without running initViews again and without another first-page load.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.layout_recycleview_video, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so context already holds the host activity when
        // initViews and the adapter use it.
        context = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is reset first, so the redraw runs once for each time it is set.
        if (needsRefresh) {
            needsRefresh = false;
            if (SingletonUserInfo.getInstance().isUserDataStored()) {
                // The adapter exists here because onStart follows onCreateView, where initViews
                // creates it.
                final ArrayList<VideoBucketContentsData> videoList = adapter.getVideoList();
                if (videoList.size() > 0) {
                    // Only rows whose IDs Utils.isPurchased reports are redrawn; the other rows
                    // are left untouched.
                    for (int i = 0; i < videoList.size(); i++) {
                        if (Utils.isPurchased(videoList.get(i)._id)) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                    // The recent purchase IDs are cleared only when the list has rows, so with an
                    // empty list they stay for the next refresh.
                    PPSharedPreference.getInstance().clearRecentPurchaseIds();
                }
            }

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The check uses isVisible() rather than the hint argument; a visible fragment reports
        // screenName both to Utils.trackScreen and to Firebase Analytics.
        if (isVisible()) {
            Utils.trackScreen(screenName);
            RazrApplication.firebaseAnalytics.setCurrentScreen(getActivity(),screenName,null);
        }
    }

    /**
     * Requests the current value of page and appends the results; callers that want the next page
     * increment page before calling.
     */
    private void fetchPage() {
        if (Utils.isNetworkAvailable(context)) {
            adapter.setHasMore(true);
            noInternetLayout.setVisibility(View.GONE);
            ApiClient.getApi().getBucketContents("YOUR_ARTIST_ID", "android", bucketId,
                    page, pageSize, "1.0.0").enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onSuccess(Response<MenuBucket> response) {
                    // The loading row from the previous page is removed before the new items are
                    // added, and showLoading adds it again below them only while more pages
                    // remain.
                    adapter.removeLoadingItem();
                    loading = false;
                    if (response.body() != null && response.body().status_code == 200) {
                        if (response.body().data.list.size() > 0) {
                            for (BucketInnerContent data : response.body().data.list) {
                                VideoBucketContentsData content = Utils.toVideoContent(data, bucketType, context);
                                adapter.addItem(content);
                                // Each appended item is also written to the cache, so the cache
                                // builds up across pages until loadFirstPage clears it.
                                SqliteDBHandler.getInstance().saveContent(6, content);
                            }
                            adapter.setScreenName(screenName);
                            // With page 2 and last_page 5 the loading row comes back; with page 5
                            // and last_page 5, lastPage becomes true and no row is shown.
                            if (page < response.body().data.paginate_data.last_page) {
                                adapter.showLoading();
                            } else {
                                lastPage = true;
                            }
                            Utils.logEvent(screenName, "API Pagination Number " + page, "Success");
                        } else {
                            Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
                            Utils.logEvent(screenName, "API Pagination Number " + page, "No Data Found");
                        }
                    } else {
                        Utils.logEvent(screenName, "API Pagination Number " + page, "Error : Null or not 200");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    adapter.setHasMore(false);
                    // page is stepped back only for a load-more request, where loading is true;
                    // for example, a failed page 3 returns page to 2, so the next scroll asks for
                    // page 3 again.
                    if (loading) {
                        page--;
                    }
                    loading = false;
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    Utils.logEvent(screenName, "API Pagination Number " + page, message);
                }
            });
        } else {
            // With no connection, paging flags are reset so that a later scroll or the retry
            // button can request the same page again. page is rolled back when a scroll
            // incremented it.
            adapter.setHasMore(false);
            if (loading) {
                page--;
            }
            loading = false;
            lastPage = false;
        }
    }

    @Override
    public void onLoadMore() {
        // This adapter callback increments page and fetches at once, without the 100 ms delay and
        // the login check of the scroll path.
        loading = true;
        page++;
        fetchPage();
    }

    /**
     * This is an instance method, so the caller needs a FragmentVideos already; it builds a new
     * one whose arguments carry the bucket _id and code that onCreateView reads.
     */
    public Fragment newInstance(BucketDetails bucketDetails) {
        Fragment fragment = new FragmentVideos();
        Bundle args = new Bundle();
        args.putString("BUCKET_ID", bucketDetails._id);
        args.putString("BUCKET_TYPE", bucketDetails.code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the current page, which is 1 on first creation and is set back to 1 by pull-to-refresh
     * before this runs.
     */
    private void loadFirstPage() {
        progressBar.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        ApiClient.getApi().getBucketContents("YOUR_ARTIST_ID", "android", bucketId,
                page, pageSize, "1.0.0").enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onSuccess(Response<MenuBucket> response) {
                // The shimmer placeholder and the refresh spinner are stopped on success and on
                // error alike, so neither keeps spinning after a response.
                shimmerView.stopShimmerAnimation();
                shimmerView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (response.body() != null && response.body().status_code == 200) {
                    noInternetLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    totalPages = response.body().data.paginate_data.last_page;
                    ArrayList<BucketInnerContent> contentList = response.body().data.list;
                    if (contentList.size() > 0) {
                        // Old rows are cleared only when the new first page has items, so a
                        // refresh that returns an empty list leaves the current rows on screen.
                        if (adapter.getItemCount() > 0) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            lastPage = false;
                        }
                        // Replace the offline cache (slot 6) with the fresh first page
                        SqliteDBHandler.getInstance().clearTable(6);
                        for (BucketInnerContent data : contentList) {
                            VideoBucketContentsData content = Utils.toVideoContent(data, bucketType, context);
                            adapter.addItem(content);
                            SqliteDBHandler.getInstance().saveContent(6, content);
                        }
                        adapter.setScreenName(screenName);
                        // If last_page is 1, lastPage is set at once and no loading row is added,
                        // so the scroll listener asks for nothing more.
                        if (page < response.body().data.paginate_data.last_page) {
                            adapter.showLoading();
                        } else {
                            lastPage = true;
                        }
                        Utils.logEvent(screenName, "API Pagination Number " + page, "Success");
                    } else {
                        Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
                        Utils.logEvent(screenName, "API Pagination Number " + page, "No Data Found");
                    }
                } else {
                    // The same no-internet layout is shown for a null body or any status other
                    // than 200, which gives the user the retry button.
                    noInternetLayout.setVisibility(View.VISIBLE);
                    Utils.logEvent(screenName, "API Pagination Number " + page, "Error : Null or not 200");
                }
            }

            @Override
            public void onError(int code, String message) {
                shimmerView.stopShimmerAnimation();
                shimmerView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // When the request fails, cached rows are shown in place of the error; the layout
                // and the toast appear only when the cache is null or empty.
                if (SqliteDBHandler.getInstance().getContents(6) != null && SqliteDBHandler.getInstance().getContents(6).size() > 0) {
                    adapter.clear();
                    adapter.addItems(SqliteDBHandler.getInstance().getContents(6));
                    adapter.setScreenName(screenName);
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    noInternetLayout.setVisibility(View.VISIBLE);
                }

                Utils.logEvent(screenName, "API Pagination Number " + page, message);
            }
        });
    }

    private void initViews(View view) {
        shimmerView = view.findViewById(com.sapnasappuofficialapp.R.id.shimmer_view_container);
        retryButton = (Button) view.findViewById(com.sapnasappuofficialapp.R.id.btn_error_retry);
        progressBar = (ProgressBar) view.findViewById(com.sapnasappuofficialapp.R.id.errorProgressBar);
        noInternetLayout = (LinearLayout) view.findViewById(com.sapnasappuofficialapp.R.id.layoutNoInternet);
        noInternetLayout.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(com.sapnasappuofficialapp.R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(com.jaltanex.celeb.R.color.primary_text));
        recyclerView = (RecyclerView) view.findViewById(com.jaltanex.celeb.R.id.rcv_list);
        // Item changes do not change the RecyclerView's own size, so layout is not recalculated on
        // every adapter update.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            // The fragment is passed twice to the adapter, once as the pagination callback and
            // once as the click callback.
            adapter = new VideosAdapter(this, context, this, bucketType, bucketId);
        }
        recyclerView.setAdapter(adapter);
        setupListeners();
        // page is 1 only on the first initViews, so the shimmer placeholder and the first-page
        // request start only then.
        if (page == 1) {
            shimmerView.setAutoStart(true);
            shimmerView.startShimmerAnimation();
            shimmerView.setAngle(ShimmerFrameLayout.MaskAngle.CW_180);
            shimmerView.setTilt(180.0f);
            shimmerView.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR);
            loadFirstPage();
        }
        // The pending notification ID is reset to "NA" only when the network is available, so
        // offline it is kept for a later view creation.
        if (Appconstants.notificationId != "NA" || !Appconstants.notificationId.equalsIgnoreCase("NA")) {
            if (Utils.isNetworkAvailable(context)) {
                fetchNotificationPreview(Appconstants.notificationId);
                Appconstants.notificationId = "NA";
            }
        }

    }

    /**
     * On any non-null body the stored notification data and ID are reset before the status is
     * checked, so a failed preview is not retried; only a 200 response with content shows the
     * dialog.
     */
    private void fetchNotificationPreview(String notificationId) {
        ApiClient.getApi().getContentDetail(notificationId, "YOUR_ARTIST_ID", "android", "1.0.0").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onSuccess(Response<Notification> response) {
                if (response.body() != null) {
                    String message = response.body().message;
                    Appconstants.notificationData = "";
                    Appconstants.notificationId = "NA";
                    if (response.body().status_code == 200) {
                        if (response.body().data != null) {
                            if (response.body().data.content != null) {
                                // Purchases made in the preview dialog come back through
                                // purchaseListener to onPurchaseResult.
                                new NotificationPreviewDialog(context,
                                        Utils.toBucketContentsData(null, bucketType, "1", response.body().data.content),
                                        purchaseListener).show();
                            } else {
                                Log.d(tag, "error: " + message);
                            }
                        } else {
                            Log.d(tag, "error: " + message);
                        }
                    } else {
                        Log.d(tag, "error: " + message);
                    }
                } else {
                    Log.d(tag, "error: response body is NULL");
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failed preview request is only logged; the user sees nothing.
                Log.d(tag, "error: " + message);
            }
        });
    }

    private void setupListeners() {
        // Pull-to-refresh resets page to 1 and reloads the first page; offline it only stops the
        // spinner and keeps the current rows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(context)) {
                    page = 1;
                    loadFirstPage();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button requests the current value of page without changing it and
                // without the login check of the scroll path.
                fetchPage();
            }
        });
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return lastPage;
            }

            @Override
            public boolean isLastPage() {
                return loading;
            }

            @Override
            public void loadMoreItems() {
                // loading is set and page advanced before the delayed request runs, so fetchPage
                // sees the new page and can step it back if the request fails.
                loading = true;
                page++;
                mainHandler.postDelayed(loadRunnable, 100);
            }
        });

    }

    @Override
    public void onPurchaseResult(boolean flag, final int pos) {
        if (flag) {
            adapter.getItem(pos).locked = "false";
            adapter.notifyDataSetChanged();
        }
        // Mobile verification is offered only when the user is in an EPU bucket and the number is
        // not yet verified; the "balanceUpdated" broadcast is sent after the result message.
        if (SingletonUserInfo.getInstance().isEpuBucket() && !SingletonUserInfo.getInstance().isMobileVerified()) {
            Dialog dialog = new Dialog(context, R.style.DialogSlideAnimTwo);
            Utils.showMobileVerificationDialog(context, dialog, false, false, new Utils.CallbackWithMsg() {
                @Override
                public void onMessage(String result) {
                    Utils.showMessage((Activity) context, result);
                    context.sendBroadcast(new Intent("balanceUpdated"));
                }
            });
        }
        openPlayer(pos);
    }

    public void openPlayer(int position) {
        // Errors such as an index outside videoList are caught and printed, so a bad position
        // leaves the screen as it is.
        try {
            if (null != videoList) {
                if (videoList.get(position).video_url != null && videoList.get(position).video_url.length() > 0) {

                    Intent openPlayer = new Intent(context, ExoplayerPlayListView.class).putExtra("BUCKET_CODE",videoList.get(position).code);
                    openPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openPlayer.putExtra("VIDEO_URL", videoList.get(position).video_url);
                    openPlayer.putExtra("COVER_IMG", videoList.get(position).video_cover != null ? videoList.get(position).video_cover : "");
                    // The title falls back from name to caption to an empty string; for example,
                    // an empty name and the caption "Live" give "Live".
                    openPlayer.putExtra("VIDEO_NAME", videoList.get(position).name != null && videoList.get(position).name.length() > 0 ? videoList.get(position).name : videoList.get(position).caption != null && videoList.get(position).caption.length() > 0 ? videoList.get(position).caption : "");
                    openPlayer.putExtra("VIDEO_ID", videoList.get(position)._id != null ? videoList.get(position)._id : "");
                    openPlayer.putExtra("COINS", videoList.get(position).coins != null ? videoList.get(position).coins : "");
                    openPlayer.putExtra("POSITION", position);
                    // The whole list and the position go to the player;
                    // putParcelableArrayListExtra needs VideoBucketContentsData to be Parcelable.
                    openPlayer.putParcelableArrayListExtra("VIDEO_LIST", videoList);
                    context.startActivity(openPlayer);
                } else {
                    Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onItemClick2(int posLevel1, int posLevel2, Object item) {

        // item must be an ArrayList of VideoBucketContentsData, because the unchecked cast would
        // fail on any other type; Utils.isDoubleClick drops rapid repeated taps.
        ArrayList<VideoBucketContentsData> videoList = (ArrayList<VideoBucketContentsData>) item;
        if (!Utils.isDoubleClick()) {
            if (SingletonUserInfo.getInstance().isUserDataStored()) {
                if (Utils.isNetworkAvailable(context)) {
                    VideoBucketContentsData bucketContentsData = videoList.get(posLevel2);
                    // The list is stored so that openPlayer, called later from onPurchaseResult,
                    // can find the same item by position.
                    this.videoList = videoList;
                    // A locked item whose partial_play_duration parses to 0 must be bought first;
                    // a locked item with "30" takes the else branch and plays. A value that is not
                    // numeric makes Long.parseLong throw.
                    if (bucketContentsData.locked != null && bucketContentsData.locked.equals("true") && bucketContentsData.partial_play_duration != null && bucketContentsData.partial_play_duration.length() > 0 && Long.parseLong(bucketContentsData.partial_play_duration) == 0) {
                        // The purchase dialog receives a BucketContentsData copy of the item, with
                        // code set to this fragment's bucketType.
                        BucketContentsData data = new BucketContentsData();
                        data._id = bucketContentsData._id;
                        data.coins = bucketContentsData.coins;
                        data.code = bucketType;
                        data.name = bucketContentsData.name;
                        data.bucket_id = bucketContentsData.bucket_id;
                        data.type = bucketContentsData.type;
                        data.caption = bucketContentsData.caption;
                        data.source = bucketContentsData.source;
                        data.created_at = bucketContentsData.created_at;
                        data.updated_at = bucketContentsData.updated_at;
                        data.date_diff_for_human = bucketContentsData.date_diff_for_human;
                        data.is_album = bucketContentsData.is_album;
                        data.commercial_type = bucketContentsData.commercial_type;
                        data.locked = bucketContentsData.locked;
                        data.like_count = bucketContentsData.like_count;
                        data.comment_count = bucketContentsData.comment_count;
                        data.duration = bucketContentsData.duration;
                        if (SingletonUserInfo.getInstance().isUserDataStored()) {
                            Utils.showPurchaseDialog(context, data, posLevel2, this);
                        } else {
                            Utils.openLogin(context);
                        }
                    } else {
                        BucketContentsData data = new BucketContentsData();
                        data._id = bucketContentsData._id;
                        data.code = bucketType;
                        data.video_url = bucketContentsData.video_url;
                        data.video_cover = bucketContentsData.video_cover;
                        data.embed_code = bucketContentsData.embed_code;
                        data.player_type = bucketContentsData.player_type;
                        data.name = bucketContentsData.name != null && bucketContentsData.name.length() > 0 ? bucketContentsData.name : bucketContentsData.caption != null && bucketContentsData.caption.length() > 0 ? bucketContentsData.caption : "";
                        data.coins = bucketContentsData.coins;
                        // An is_album value of "true", in any case, opens AlbumActivity with this
                        // item's _id as the parent, whatever its lock state.
                        if (bucketContentsData.is_album != null && bucketContentsData.is_album.equalsIgnoreCase("true")) {
                            Intent intent = new Intent(context, AlbumActivity.class);
                            intent.putExtra("TITLE_ALBUM", data.name);
                            intent.putExtra("BUCKET_ID", bucketId);
                            intent.putExtra("BUCKET_CODE", bucketType);
                            intent.putExtra("PARENT_ID", data._id);
                            intent.putExtra("COINS", data.coins);
                            startActivity(intent);
                        } else if (!SingletonUserInfo.getInstance().isUserDataStored() && Integer.parseInt(data.coins) > 0) {
                            Utils.openLogin(context);
                        } else {
                            // Items with a video_url play through Utils.playVideo together with
                            // the whole list; all other items open their cover as an image.
                            if (data.video_url != null) {
                                Utils.playVideo(context, data, videoList, posLevel2);
                            } else {
                                Utils.openImage(context, data.video_cover);
                            }
                        }


                    }
                } else {
                    // Offline taps only show a toast; nothing is stored and no screen is opened.
                    Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Utils.openLogin(context);
            }
        }
    }
}
