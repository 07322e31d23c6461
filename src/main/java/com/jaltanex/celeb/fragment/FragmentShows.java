/*
 * Shows one bucket's items in a two-column grid. The items are loaded page by page from the
 * bucket-contents API, and stored database rows are used as a fallback when the device is offline
 * or the request fails. initViews builds the views and starts the first-page load.
 * refreshFirstPage replaces what the adapter holds, while scroll events and onLoadMore advance
 * currentPage and go through loadNextPage to loadPage, which appends items and a trailing
 * placeholder. The isLoading, isLastPage and currentPage fields are shared between the scroll
 * listener, the adapter callback and the request callbacks. Item taps open content, open an album
 * screen or show a purchase dialog, and a successful purchase unlocks the row through
 * onPurchaseResult.
 */
package com.jaltanex.celeb.fragment;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.AlbumActivity;
import com.jaltanex.celeb.adapter.ShowsAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.MenuBucket;
import com.jaltanex.celeb.models.Notification;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.API;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.NotificationPreviewDialog;
import com.jaltanex.celeb.utils.PaginationGridScrollListener;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.razrcorp.customui.GridSpacingItemDecoration;

import java.util.List;

import retrofit2.Response;

public class FragmentShows extends Fragment implements PaginationAdapterCallback, ClickItemPosition, ContentPurchaseResponse {

    public final String logTag = "FragmentShows";
    public Context context;

    public ProgressBar progressBar;
    public LinearLayout noInternetLayout;
    public Button retryButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ShimmerFrameLayout shimmerContainer;

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public ShowsAdapter adapter;
    public String bucketId,bucketType,screenName;
    public boolean isLoading = false;
    public boolean isLastPage = false;

    /**
     * Starts at 5 and is overwritten with paginate_data.last_page whenever the first page loads
     * successfully.
     */
    public int lastPageNumber = 5;
    public int pageSize = 5;
    /**
     * Pages are 1-based. The first-page load in initViews runs only while this is 1, and failed or
     * offline next-page requests step it back by one.
     */
    public int currentPage = 1;

    public View rootView;
    /**
     * Bound to the main looper, so loadMoreRunnable and the adapter changes it leads to run on the
     * UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadNextPage();
        }
    };
    /**
     * Handed to NotificationPreviewDialog, so a purchase made from a notification preview also
     * reaches onPurchaseResult.
     */
    public ContentPurchaseResponse purchaseListener =this;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used by the views, toasts and request callbacks for the rest of
        // the fragment's life.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment needs arguments carrying BUCKET_ID and BUCKET_TYPE. bucketType also keys
        // the stored rows and forms the analytics screen name, for example "Home Shows Screen".
        bucketId = getArguments().getString("BUCKET_ID");
        bucketType = getArguments().getString("BUCKET_TYPE");
        screenName = "Home " + bucketType + " Screen";
        // The inflated view is kept in a field, so a rebuilt view reuses the same list and adapter
        // instead of building them and loading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.common_recycleview_two, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Screen tracking depends only on isVisible(); the isVisibleToUser argument is not read.
        if (isVisible()) {
            Utils.trackScreen(screenName);
            RazrApplication.firebaseAnalytics.setCurrentScreen(getActivity(),screenName,null);
        }
    }

    public final void initViews(View rootView) {
        shimmerContainer = rootView.findViewById(R.id.shimmer_view_container);
        shimmerContainer.setVisibility(View.GONE);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary_text));

        retryButton = rootView.findViewById(R.id.btn_error_retry);
        progressBar = rootView.findViewById(R.id.errorProgressBar);
        noInternetLayout = rootView.findViewById(R.id.layoutNoInternet);
        noInternetLayout.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.rcv_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Two columns of spacing, matching the span count of 2 given to the GridLayoutManager
        // below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 1, false));
        layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only once, so its loaded items survive a rebuild of the views.
        if (adapter == null)
            adapter = new ShowsAdapter(context, this);
        recyclerView.setAdapter(adapter);
        setupListeners();

        // Only a fragment still on page 1 triggers a first-page load from here.
        if (currentPage == 1) {
            checkNetworkAndRefresh();
        }

        // A notification id other than "NA" is waiting to be previewed
        if(!"NA".equalsIgnoreCase(Appconstants.pendingNotificationId)){
            // The pending id is reset to "NA" only after a preview request is sent, so without
            // network it stays pending for a later initViews.
            if (Utils.isNetworkAvailable(context)) {
                showNotificationPreview(Appconstants.pendingNotificationId);
                Appconstants.pendingNotificationId = "NA";
            }
        }
    }

    public final void setupListeners() {

        // Pull-to-refresh while offline just stops the spinner without showing stored rows; the
        // retry button goes through checkNetworkAndRefresh, which can fall back to them.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (Utils.isNetworkAvailable(context)) {
                checkNetworkAndRefresh();
            }else{
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        retryButton.setOnClickListener(view -> checkNetworkAndRefresh());

        recyclerView.addOnScrollListener(new PaginationGridScrollListener(layoutManager) {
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
                // The page is advanced before the delayed call, because loadNextPage and loadPage
                // read currentPage when they run, about 100 ms later.
                isLoading = true;
                currentPage = currentPage + 1;
                handler.postDelayed(loadMoreRunnable, 100);
            }
        });
    }

    /**
     * Offline, stored rows are shown if loadCachedContent finds any; otherwise the no-internet
     * layout appears.
     */
    public final void checkNetworkAndRefresh() {
        if (Utils.isNetworkAvailable(context)) {
            refreshFirstPage();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (!loadCachedContent()) {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void refreshFirstPage() {
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        // A refresh always starts again from page 1, whatever page was reached before.
        currentPage = 1; // Reset page
        API mCallApi = ApiClient.getApi();
        retrofit2.Call<MenuBucket> call = mCallApi.getBucketContents("ARTIST_ID_PLACEHOLDER", "android", bucketId, currentPage, pageSize, "1.0.0");
        call.enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onSuccess(Response<MenuBucket> mainResponse) {
                swipeRefreshLayout.setRefreshing(false);
                if (mainResponse.body() != null && mainResponse.body().status_code == 200) {
                    noInternetLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    lastPageNumber = mainResponse.body().data.paginate_data.last_page;
                    if (mainResponse.body().data.list != null && mainResponse.body().data.list.size() > 0) {
                        // Old items are cleared only when the response has a non-empty list, so an
                        // empty reply leaves the earlier items on screen. isLastPage is cleared
                        // here so paging can start again.
                        if (adapter.getItemCount() > 0) {
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            isLastPage = false;
                        }
                        // The stored rows for this bucket type are deleted before the new first
                        // page is added.
                        SqliteDBHandler.getInstance().deleteBucketContents(bucketType);
                        for (BucketInnerContent singleShows : mainResponse.body().data.list) {
                            BucketContentsData showsRowData = Utils.toBucketContentsData(context,bucketType, "1",singleShows);
                            adapter.addItem(showsRowData);
                        }
                        if (adapter.getItemCount() > 0) {
                            adapter.setFilter(screenName);
                        }

                        // For example, with last_page 3 and currentPage 1 a placeholder is
                        // appended for more pages; with last_page 1, isLastPage is set and no
                        // placeholder is shown.
                        if (currentPage < mainResponse.body().data.paginate_data.last_page) {
                            adapter.addPlaceholder();
                        } else {
                            isLastPage = true;
                        }
                        Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");
                    } else {
                        Toast.makeText(context, context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        Utils.logEvent(screenName, "API Pagination Number " + currentPage, "No data found");
                    }
                } else {
                    // A null body or a status other than 200 shows the error layout and a toast
                    // with the server's message when the body exists, or a generic text when it is
                    // null.
                    noInternetLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(context, mainResponse.body() != null ? mainResponse.body().message : context.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                    Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }
            }

            @Override
            public void onError(int responseCode, String message) {
                swipeRefreshLayout.setRefreshing(false);
                // After a failed request, stored rows are shown when available. The error layout
                // and toast appear only when none exist, and the event is logged either way.
                if (!loadCachedContent()) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
                }
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, message);
            }
        });
    }

    @Override
    public void onLoadMore() {
        isLoading = true;
        currentPage = currentPage + 1;
        loadNextPage();
    }

    /**
     * Without network the adapter is disabled, both paging flags are reset and the page number is
     * moved back, so scrolling can ask for the same page again once the connection returns.
     */
    public final void loadNextPage() {
        if (Utils.isNetworkAvailable(context)) {
            adapter.setEnabled(true);
            noInternetLayout.setVisibility(View.GONE);
            loadPage();
        } else {
            adapter.setEnabled(false);
            isLoading = false;
            isLastPage = false;
            currentPage = currentPage - 1;
        }
    }

    public final void loadPage() {
        API mCallApi = ApiClient.getApi();
        retrofit2.Call<MenuBucket> call = mCallApi.getBucketContents("ARTIST_ID_PLACEHOLDER", "android", bucketId, currentPage, pageSize, "1.0.0");
        call.enqueue(new RestCallBack<MenuBucket>() {
            @Override
            public void onSuccess(Response<MenuBucket> mainResponse) {
                // The trailing placeholder is removed first, so new rows follow the existing items
                // and a fresh placeholder can go at the end.
                adapter.removePlaceholder();
                isLoading = false;
                if (mainResponse.body() != null && mainResponse.body().status_code == 200) {
                    if (mainResponse.body().data.list != null && mainResponse.body().data.list.size() > 0) {
                        for (BucketInnerContent singleShows : mainResponse.body().data.list) {
                            BucketContentsData showsRowData = Utils.toBucketContentsData(context,bucketType, "1",singleShows);
                            adapter.addItem(showsRowData);
                        }
                        if (adapter.getItemCount() > 0) {
                            adapter.setFilter(screenName);
                        }
                        // The end test uses paginate_data.total. For example, with total 4 a
                        // placeholder follows pages 2 and 3, and reaching page 4 sets isLastPage.
                        if (currentPage != mainResponse.body().data.paginate_data.total) {
                            adapter.addPlaceholder();
                        } else {
                            isLastPage = true;
                        }
                        Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Success");
                    } else {
                        Utils.logEvent(screenName, "API Pagination Number " + currentPage, "No data found");
                    }
                } else {
                    // On this path isLoading was already cleared above, and currentPage is not
                    // moved back.
                    Toast.makeText(context, "Error : Null or not 200", Toast.LENGTH_SHORT).show();
                    Utils.logEvent(screenName, "API Pagination Number " + currentPage, "Error : Null or not 200");
                }
            }

            @Override
            public void onError(int responseCode, String message) {
                // On a failed page request the adapter is disabled, the loading flag is cleared and
                // the page number is moved back.
                adapter.setEnabled(false);
                isLoading = false;
                currentPage = currentPage - 1;
                Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
                // The logged page number is the one already stepped back.
                Utils.logEvent(screenName, "API Pagination Number " + currentPage, message);
            }
        });
    }

    /**
     * Returns true only when getRecentContents(5) is non-empty and rows exist for bucketType. In
     * that case the adapter's items are replaced with the stored rows and filtered by screen name;
     * a false result tells callers to show the error layout.
     */
    public final boolean loadCachedContent() {
        if(SqliteDBHandler.getInstance().getRecentContents(5) != null && SqliteDBHandler.getInstance().getRecentContents(5).size() > 0){
            if(SqliteDBHandler.getInstance().getBucketContents(bucketType).size() > 0){
                adapter.clearItems();
                adapter.addItems(SqliteDBHandler.getInstance().getBucketContents(bucketType));
                adapter.setFilter(screenName);
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Requests the detail of one content id. A dialog opens only when the body exists, the status
     * is 200 and both data and content are present. Every other outcome, including a transport
     * error, is only logged.
     */
    public final void showNotificationPreview(String id){
        API mCallApi = ApiClient.getApi();
        retrofit2.Call<Notification> call = mCallApi.getContentDetail(id,"ARTIST_ID_PLACEHOLDER",
                "android", "1.0.0");
        call.enqueue(new RestCallBack<Notification>() {
            @Override
            public void onSuccess(Response<Notification> mainResponse) {

                if (mainResponse.body() != null){
                    String message = mainResponse.body().message;
                    if (mainResponse.body().status_code == 200){
                        if (mainResponse.body().data != null){
                            if (mainResponse.body().data.content != null){
                                // The content is converted with a null context, and
                                // purchaseListener routes any purchase made in the dialog back to
                                // this fragment.
                                NotificationPreviewDialog cdd = new NotificationPreviewDialog(context,
                                        Utils.toBucketContentsData(null,bucketType, "1",mainResponse.body().data.content)
                                        ,purchaseListener);
                                cdd.show();
                            }else{
                                Log.d(logTag, "error: " + message);
                            }
                        }else{
                            Log.d(logTag, "error: " + message);
                        }
                    }else{
                        Log.d(logTag, "error: " + message);
                    }
                }else {
                    Log.d(logTag, "error: " + "response body is NULL");
                }
            }

            @Override
            public void onError(int responseCode, String message) {
               Log.d(logTag, "error: " + message);
            }
        });
    }

    @Override
    public void onItemClick2(int type, int position, Object items) {
        // items must be a List<BucketContentsData> indexed by position. The row's code is
        // overwritten with bucketType before use, so the album intent's BUCKET_CODE always equals
        // bucketType.
        BucketContentsData rowData = ((List<BucketContentsData>) items).get(position);
        rowData.code = bucketType;
        switch (type) {
            // Taps of type 0 are ignored if they are double clicks. A locked value of "true" in
            // any case opens the purchase dialog. Albums open AlbumActivity, and other items open
            // directly and are logged by name, or by id when the name is empty.
            case 0:
                if (!Utils.isDoubleClick()) {
                    if(rowData.locked != null && rowData.locked.equalsIgnoreCase("true")){
                        Utils.showPurchaseDialog(context,rowData,position,this);
                    }else{
                        if(rowData.is_album != null && rowData.is_album.equalsIgnoreCase("true")){
                            Intent intent = new Intent(context, AlbumActivity.class);
                            intent.putExtra("TITLE_ALBUM",rowData.name);
                            intent.putExtra("BUCKET_ID",bucketId);
                            intent.putExtra("BUCKET_CODE",rowData.code);
                            intent.putExtra("PARENT_ID",rowData._id);
                            intent.putExtra("COINS",rowData.coins);
                            startActivity(intent);
                        }else{
                            Utils.openContent(context,rowData);
                            if(rowData.name != null && rowData.name.length() > 0){
                                Utils.logEvent(screenName, "View Photo : "+rowData.name, "Viewed");
                            }else{
                                Utils.logEvent(screenName, "View Photo : "+rowData._id, "Viewed");
                            }
                        }
                    }
                }
                break;
            // Taps of type 1 have no double-click guard and compare locked case-sensitively. A
            // null locked value opens the content directly.
            case 1:
                if(rowData.locked != null){
                    if(rowData.locked.equals("true")){
                        Utils.showPurchaseDialog(context,rowData,position,this);
                    }else{
                        Utils.openContent(context,rowData);
                    }
                }else{
                    Utils.openContent(context,rowData);
                }
                break;
        }
    }

    @Override
    public void onPurchaseResult(boolean isSuccess, int position) {
        if (isSuccess) {
            adapter.getItem(position).locked = "false";
            adapter.notifyDataSetChanged();
        }
    }

}
