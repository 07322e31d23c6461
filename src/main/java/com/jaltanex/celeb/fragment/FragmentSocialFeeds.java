/*
 * Shows one bucket's contents as a paged feed in a RecyclerView, reading the bucket id and code
 * from the fragment arguments. fetchLatestBookedContent asks for page 1 and replaces the adapter's
 * items; the scroll listener or the adapter's retry control advances the shared pageNumber and
 * calls bucketList, which appends the next page. pageNumber, isRequestPending and isLastPage drive
 * paging, and failed page loads move pageNumber back by one. When the first load fails or there is
 * no network, rows from SqliteDBHandler for the bucket are shown instead. A pending notification
 * id opens a preview dialog, whose purchase result comes back through onPurchaseResult.
 */
package com.jaltanex.celeb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.jaltanex.celeb.adapter.SocialFeedsBucketAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.MenuBucket;
import com.jaltanex.celeb.models.Notification;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.NotificationPreviewDialog;
import com.jaltanex.celeb.utils.PaginationScrollListener;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentSocialFeeds extends Fragment implements PaginationAdapterCallback, ContentPurchaseResponse {
    String bucketId, bucketType;
    String logTag = "FragmentMyLife";
    RecyclerView recyclerView;
    SocialFeedsBucketAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean isLoading = false;
    /**
     * Reported to the pagination listener as its loading state. It is set before a page request
     * starts and cleared when that request finishes, so scrolling cannot start a second request
     * for the same page.
     */
    private boolean isRequestPending = false;
    /**
     * Set once the server's last_page is reached, which stops the scroll listener from asking for
     * more pages; a refresh or offline paging attempt resets it.
     */
    boolean isLastPage = false;
    /**
     * Each request asks for five items; pageNumber holds the page most recently requested,
     * starting at 1.
     */
    int pageSize = 5;
    int pageNumber = 1;
    /**
     * Runs on the main looper so the delayed page load can touch the adapter and views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced in onCreateView with a name built from the bucket code; it is used for tracking,
     * logging and adapter.setBucketCode.
     */
    String screenName = "Home Social Screen";
    LinearLayout noInternetLayout, blinkLayout;
    View rootView;
    private ArrayList<BucketInnerContent> bucketContents = null;
    Button retryButton;
    Animation blinkAnimation;
    ProgressBar progressBar;
    ShimmerFrameLayout shimmerLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    List<BucketContentsData> cachedContents = null;
    /**
     * Handed to NotificationPreviewDialog so that a purchase made in the dialog reaches
     * onPurchaseResult here.
     */
    ContentPurchaseResponse purchaseCallback = FragmentSocialFeeds.this;
    Context activityContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the context is set before setupViewRecyclerAdapter
        // builds the layout manager and adapter from it.
        activityContext = getActivity();
    }


    /**
     * Builds a new instance rather than configuring this one; onCreateView reads these two
     * argument keys, so the fragment needs this bundle or one with the same keys.
     */
    public Fragment initContentFragment(BucketDetails bucketDetails) {
        Fragment fragment = new FragmentSocialFeeds();
        Bundle bundle = new Bundle();
        bundle.putString("BUCKET_ID", bucketDetails._id);
        bundle.putString("BUCKET_TYPE", bucketDetails.code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        bucketId = getArguments().getString("BUCKET_ID");
        bucketType = getArguments().getString("BUCKET_TYPE");
        // For a bucket code of "social" this gives "Home social Screen".
        screenName = "Home " + bucketType + " Screen";

        // The inflated view is kept for the fragment's lifetime, so wiring, listeners and the
        // first fetch happen once even when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recycleview_newsfeed, container, false);
            setupViewRecyclerAdapter(rootView);
        }

        return rootView;
    }

    private void setupViewRecyclerAdapter(View view) {

        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary_text));
        retryButton = view.findViewById(R.id.btn_error_retry);
        progressBar = view.findViewById(R.id.errorProgressBar);
        noInternetLayout = view.findViewById(R.id.layoutNoInternet);
        blinkLayout = view.findViewById(R.id.linear_blink);
        noInternetLayout.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rcv_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        //init for recyclerView adapter
        if (adapter == null) {
            adapter = new SocialFeedsBucketAdapter(FragmentSocialFeeds.this, activityContext, bucketId);
        }
        blinkAnimation = AnimationUtils.loadAnimation(activityContext.getApplicationContext(), R.anim.blink);
        recyclerView.setAdapter(adapter);

        initialiseListener();

        // The blink placeholder and the first-page fetch only start while no later page has been
        // requested.
        if (pageNumber == 1) {
            blinkLayout.startAnimation(blinkAnimation);
            fetchLatestBookedContent();
        }

        // Show a pending notification's content once, then reset the marker
        if (!"NA".equalsIgnoreCase(Appconstants.pendingNotificationId)
            && Utils.isNetworkAvailable(activityContext)) {
            // The marker is reset right after the request is enqueued, so a later setup will not
            // open the same notification again.
            fetchNotification(Appconstants.pendingNotificationId);
            Appconstants.pendingNotificationId = "NA";
        }
    }

    /**
     * Fetches one content item by id. The preview dialog opens only when the body is present, the
     * status is 200, and both data and content are non-null; each other case just logs the server
     * message.
     */
    private void fetchNotification(String notifyId) {
        ApiClient.getApi().getContentDetail(notifyId, "YOUR_ARTIST_ID", "android",
                "1.0.0").enqueue(new RestCallBack<Notification>() {
            @Override
            public void onSuccess(Response<Notification> data) {
                if (data.body() != null) {
                    String message = data.body().message;
                    if (data.body().status_code == 200) {
                        if (data.body().data != null) {
                            if (data.body().data.content != null) {
                                BucketContentsData selectedContent = Utils.toBucketContentsData(null, bucketId,
                                        "1", data.body().data.content);
                                new NotificationPreviewDialog(activityContext, selectedContent,
                                        purchaseCallback).show();
                            } else {
                                Log.d(logTag, "error: " + message);
                            }
                        } else {
                            Log.d(logTag, "error: " + message);
                        }
                    } else {
                        Log.d(logTag, "error: " + message);
                    }
                } else {
                    Log.d(logTag, "error: response body is NULL");
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                Log.d(logTag, "error: " + message);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The isVisibleToUser argument is not read; screen tracking depends on the fragment
        // currently being visible.
        if (isVisible()) {
            Utils.trackScreen(screenName);
            RazrApplication.firebaseAnalytics.setCurrentScreen(getActivity(),
                    screenName, null /* class override */);
        }
    }

    /**
     * Called back from the adapter's retry control. Failed loads move pageNumber back, so it is
     * advanced again here, as loadMoreItems does, and the failed page is asked for again.
     */
    @Override
    public void onLoadMore() {
        // The flag is raised before the request, as in loadMoreItems, so the scroll listener stays
        // idle until bucketList's callback clears it.
        isRequestPending = true;
        pageNumber += 1;
        bucketList(pageNumber);
    }

    private void initialiseListener() {
        // Three triggers load data: pull to refresh and the retry button reload page 1, and
        // scrolling appends the next page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (Utils.isNetworkAvailable(activityContext)) {
                    fetchLatestBookedContent();
                } else {
                    // Offline, the refresh spinner is stopped and the current items stay
                    // untouched.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchLatestBookedContent();
            }
        });

        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {

                return isLastPage;
            }

            @Override
            public boolean isLoading() {

                // Paging is gated by isRequestPending, not by the isLoading field.
                return isRequestPending;
            }

            @Override
            public void loadMoreItems() {

                // The flag and page are updated right away, but the request is posted 100 ms
                // later. The runnable reads pageNumber when it runs, so moving from page 2 to 3
                // requests page 3.
                isRequestPending = true;
                pageNumber += 1;
                handler.postDelayed(pageLoadRunnable, 100);

            }
        });
    }

    Runnable pageLoadRunnable = new Runnable() {
        @Override
        public void run() {
            bucketList(pageNumber);
        }
    };

    /**
     * Appends one page. On success, the checks use the pageNumber field rather than the page
     * argument. On a non-200 response, an error, or no network, pageNumber goes back by one so the
     * same page is asked for again next time.
     */
    private void bucketList(int page) {
        noInternetLayout.setVisibility(View.GONE);

        if (Utils.isNetworkAvailable(activityContext)) {
            adapter.setLoading(true);

            Call<MenuBucket> bucketListCall = ApiClient.getApi().getBucketContents("YOUR_ARTIST_ID",
                    "android", bucketId, page, pageSize, "1.0.0");

            bucketListCall.enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onSuccess(Response<MenuBucket> data) {
                    // The old placeholder is removed before new items are appended, so the
                    // placeholder added below stays as the last row.
                    adapter.removeLoadingPlaceholder();
                    isRequestPending = false;
                    if (data.body() != null && data.body().status_code == 200) {

                        // An empty page leaves pageNumber advanced and isLastPage false, so
                        // further scrolling asks for the following page.
                        if (data.body().data.list == null
                                || data.body().data.list.size() <= 0) {
                            Utils.logEvent(screenName, "API Pagination Number " + pageNumber, "No Data Found");
                        } else {
                            List<BucketContentsData> allContent = new ArrayList<>();
                            for (BucketInnerContent mContentBucket : data.body().data.list) {
                                BucketContentsData bucktName = Utils.toBucketContentsData(activityContext,
                                        bucketId, "1", mContentBucket);
                                allContent.add(bucktName);
                            }
                            // Updating Data in Social Feeds Fragment
                            if (allContent.size() > 0) {
                                adapter.addItems(allContent);
                                adapter.setBucketCode(screenName);
                            }
                            // With last_page 4, pages 2 and 3 add a loading placeholder, while
                            // page 4 sets isLastPage and ends paging.
                            if (pageNumber < data.body().data.paginate_data.last_page) {
                                adapter.addLoadingPlaceholder();
                            } else {
                                isLastPage = true;
                            }
                            Utils.logEvent(screenName, "API Pagination Number " + pageNumber, "Success");
                        }

                    } else {
                        Utils.showInfoDialog(activityContext, activityContext.getString(R.string.str_info),
                                "Error : Null or not 200", true);
                        Utils.logEvent(screenName, "API Pagination Number " + pageNumber, "Error : Null or not 200");
                        // isRequestPending was already cleared above, so the same page can be
                        // requested again right away.
                        pageNumber -= 1;
                    }
                }

                @Override
                public void onError(int error, String errorMessage) {
                    // If page 3 fails, pageNumber drops to 2; the adapter's retry then calls
                    // onLoadMore, which moves it back to 3 and asks for page 3 again.
                    adapter.setLoading(false);
                    isRequestPending = false;
                    pageNumber -= 1;
                    Utils.logEvent(screenName, "API Pagination Number " + pageNumber, errorMessage);
                    Toast.makeText(activityContext, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            adapter.setLoading(false);
            isRequestPending = false;
            // Offline, isLastPage is cleared so that scrolling can try again once the network is
            // back.
            isLastPage = false;
            pageNumber -= 1;
            Toast.makeText(activityContext, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads from page 1 and replaces the list. It falls back to the bucket's stored rows on
     * error or when offline, and shows the error layout if there are none.
     */
    private void fetchLatestBookedContent() {

        // The spinner is started before the network check, and each branch below stops it.
        swipeRefreshLayout.setRefreshing(true);

        if (Utils.isNetworkAvailable(activityContext)) {
            progressBar.setVisibility(View.VISIBLE);
            // Resetting to 1 before the call makes both the request and the later last_page
            // comparison use page 1.
            pageNumber = 1;

            Call<MenuBucket> bucketListCall = ApiClient.getApi().getBucketContents("YOUR_ARTIST_ID",
                    "android", bucketId, pageNumber, pageSize, "1.0.0");

            bucketListCall.enqueue(new RestCallBack<MenuBucket>() {
                @Override
                public void onSuccess(Response<MenuBucket> data) {
                    // Any response ends the first-load placeholders (blink, shimmer and refresh
                    // spinner) whether or not it succeeded.
                    blinkLayout.clearAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (data == null || data.body() == null
                        || data.body().status_code != 200) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                        if (data != null && data.body() != null) {
                            Toast.makeText(activityContext, data.body().message, Toast.LENGTH_SHORT).show();
                        }
                        Utils.logEvent(screenName, "API Pagination Number " + pageNumber, "Error : Null or not 200");
                    } else {
                        noInternetLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);


                        // An empty first page shows the error layout but keeps any items already
                        // listed.
                        if (data.body().data.list == null
                                || data.body().data.list.size() <= 0) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            Utils.logEvent(screenName, "API Pagination Number " + pageNumber, "No data found");
                        } else {
                            // Old items are cleared only once a non-empty page has arrived, so a
                            // failed or empty refresh does not blank the list; isLastPage is reset
                            // so paging can resume.
                            if(adapter.getItemCount() > 0) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                isLastPage = false;
                            }

                            // The bucket's stored rows are deleted before the new page is
                            // converted.
                            SqliteDBHandler.getInstance().deleteBucketContents(bucketId);
                            List<BucketContentsData> allContent = new ArrayList<>();
                            for (BucketInnerContent mContentBucket : data.body().data.list) {
                                BucketContentsData bucktName = Utils.toBucketContentsData(activityContext,
                                        bucketId, "1", mContentBucket);
                                allContent.add(bucktName);
                            }

                            // Updating Data in Social Feeds Fragment
                            if (allContent.size() > 0) {
                                adapter.addItems(allContent);
                                adapter.setBucketCode(screenName);
                            }
                            if (pageNumber < data.body().data.paginate_data.last_page) {
                                adapter.addLoadingPlaceholder();
                            } else {
                                isLastPage = true;
                            }
                            Utils.logEvent(screenName, "API Pagination Number " + pageNumber, "Success");
                        }
                    }
                }

                @Override
                public void onError(int error, String errorMessage) {
                    blinkLayout.clearAnimation();
                    shimmerLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // The fallback applies only if getRecentContents(5) returns a list and the
                    // bucket has stored rows; the adapter is then filled from SqliteDBHandler
                    // instead of showing the error layout and toast.
                    if (SqliteDBHandler.getInstance().getRecentContents(5) != null
                        && SqliteDBHandler.getInstance().getBucketContents(bucketId).size() > 0) {
                        adapter.clear();
                        adapter.addItems(SqliteDBHandler.getInstance().getBucketContents(bucketId));
                        adapter.setBucketCode(screenName);
                    } else {
                        noInternetLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(activityContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    Utils.logEvent(screenName, "API Pagination Number " + pageNumber, errorMessage);
                }
            });
        } else {
            blinkLayout.clearAnimation();
            shimmerLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // The same offline fallback as in onError, but without a toast when nothing is stored.
            if (SqliteDBHandler.getInstance().getRecentContents(5) != null
                    && SqliteDBHandler.getInstance().getBucketContents(bucketId).size() > 0) {
                adapter.clear();
                adapter.addItems(SqliteDBHandler.getInstance().getBucketContents(bucketId));
                adapter.setBucketCode(screenName);
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPurchaseResult(boolean status, int position) {
        if (status) {
            adapter.getItem(position).locked = "false";
            adapter.notifyDataSetChanged();
        }
    }
}
