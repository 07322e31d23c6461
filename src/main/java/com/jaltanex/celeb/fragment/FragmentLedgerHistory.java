/*
 * Shows the user's passbook ledger as a paged list backed by a local cache. onCreateView builds
 * the views and listeners, then loadInitialData picks one of three paths: fetch the first page
 * from the network, show the empty view when there is no auth token, or show cached SQLite rows
 * when offline. fetchFirstPage resets to page 1 and replaces both the adapter contents and the
 * cache, while scrolling or the adapter's onLoadMore advances currentPage and refreshData calls
 * fetchPage to append the next page. currentPage, loading, lastPage and transType are shared by
 * all these paths, and convertToData writes every row it keeps to the cache.
 */
package com.jaltanex.celeb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.LedgerHistoryAdapter;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.ledger.Ledger;
import com.jaltanex.celeb.models.ledger.LedgerInnerObject;
import com.jaltanex.celeb.models.sqlite.LedgerInnerObjectData;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.PaginationScrollListener;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Implements PaginationAdapterCallback so the adapter, which receives this fragment in its
 * constructor, can ask for more rows through onLoadMore.
 */
public class FragmentLedgerHistory extends Fragment implements PaginationAdapterCallback
{

    public RecyclerView recyclerView;
    public View rootView;
    public ProgressBar coinsProgressBar;
    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public CustomProgressBar progressDialog;
    public LedgerHistoryAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Read once in onCreateView with an empty-string default; an empty token makes loadInitialData
     * show the empty view instead of calling the API.
     */
    public String authToken;
    public ImageView filterButton;
    public Context context;
    public String tag = FragmentLedgerHistory.class.getSimpleName();
    public LinearLayout noInternetLayout;
    /**
     * Pages start at 1; fetchFirstPage resets currentPage to this value before each first-page
     * request.
     */
    public final int initialPage = 1;
    /**
     * Set when a next page is requested and cleared when fetchPage's callback runs or refreshData
     * finds no network.
     */
    public boolean loading = false;
    /**
     * Becomes true when a page comes back empty or fetchPage reaches paginate_data.total, and is
     * reset when fetchFirstPage clears a non-empty adapter.
     */
    public boolean lastPage = false;
    public int pageLimit = 5, currentPage = initialPage;
    /**
     * Bound to the main looper, so reloadRunnable and the UI work in refreshData run on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sent with every passbook request as the filter; showFilterMenu replaces it with one of its
     * lowercase values.
     */
    public String transType = "All";
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };
    /**
     * Used as the label for screen logging, fragment tracking and every API event logged here.
     */
    public String screenName = "Passbook Ledger History Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        // context must be set before initViews, because CustomProgressBar, LinearLayoutManager and
        // the adapter are all built from it.
        context = getActivity();
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        // Views must exist before setupListeners attaches to them and before loadInitialData
        // touches the adapter and layouts.
        initViews(rootView);
        setupListeners();
        loadInitialData();
        return rootView;
    }

    @Override
    public void onResume() {
        Utils.logScreen(screenName);
        MoEngageUtil.trackFragmentEntered(screenName);
        super.onResume();
    }

    public final void initViews(View rootView) {
        progressDialog = new CustomProgressBar(context, "");
        filterButton = rootView.findViewById(R.id.iv_filter);
        coinsProgressBar = rootView.findViewById(R.id.progressBarCoins);
        emptyView = rootView.findViewById(R.id.tv_empty_history);
        noInternetLayout = rootView.findViewById(R.id.layoutNoInternet);
        // Both the no-internet layout and the empty view start hidden; each branch of
        // loadInitialData or the fetch callbacks reveals at most the one it needs.
        noInternetLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.rvPurchaseCoins);
        swipeRefresh = rootView.findViewById(R.id.swipe_history);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.orange_color));
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LedgerHistoryAdapter(this, context);
        recyclerView.setAdapter(adapter);
        // The refresh spinner is shown from the start; every path of loadInitialData and both
        // fetch callbacks turn it off again.
        swipeRefresh.setRefreshing(true);

    }


    public final void setupListeners() {
        filterButton.setOnClickListener(v -> showFilterMenu());
        swipeRefresh.setOnRefreshListener(() -> {
            // When offline a pull-to-refresh only stops the spinner, leaving the list as it is.
            if (Utils.isNetworkAvailable(getActivity())) {
                loadInitialData();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });

        // The scroll listener reads this fragment's flags through its overrides, and loadMoreItems
        // is the scroll-driven route to the next page.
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
                // Marks a load in progress, advances the page, then runs refreshData after 100 ms;
                // for example currentPage 1 becomes 2 and page 2 is requested.
                loading = true;
                currentPage += 1;
                handler.postDelayed(reloadRunnable, 100);
            }
        });
    }

    public final void loadInitialData() {
        if (Utils.isNetworkAvailable(getActivity())) {
            noInternetLayout.setVisibility(View.GONE);
            // Without a token no request is sent, the list is hidden and the empty view is shown.
            if (authToken.length() > 0) {
                fetchFirstPage();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        } else {
            swipeRefresh.setRefreshing(false);
            // Offline, cached rows replace the adapter contents only when the counts differ; with
            // 10 rows shown and 10 cached nothing changes, with 12 cached the adapter is cleared
            // and refilled with all 12.
            if (SqliteDBHandler.getInstance().getRows(15) != null && SqliteDBHandler.getInstance().getRows(15).size() > 0) {
                if (adapter.getItemCount() != SqliteDBHandler.getInstance().getRows(15).size()) {
                    adapter.clear();
                    adapter.addAll(SqliteDBHandler.getInstance().getRows(15));
                }
            } else {
                // With no cached rows the no-internet layout and a toast are the only feedback.
                noInternetLayout.setVisibility(View.VISIBLE);
                Toast.makeText(context, getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public Boolean pendingFlag = true;
    public Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            pendingFlag = true;
        }
    };

    public final void refreshData() {
        // Online, the footer is shown and the current page is fetched; offline, the increment made
        // by the caller is undone, so page 3 goes back to 2 and the next attempt asks for the same
        // page.
        if (Utils.isNetworkAvailable(context)) {
            adapter.setShowFooter(true);
            fetchPage();
        } else {
            adapter.setShowFooter(false);
            loading = false;
            lastPage = false;
            currentPage -= 1;
        }
    }

    public final void showFilterMenu() {
        PopupMenu popup = new PopupMenu(getActivity(), filterButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.options_ledger_filter, popup.getMenu());

        // Each known menu item sets the filter value sent to the API; an unknown id returns false,
        // leaving the click unconsumed and skipping the reload.
        popup.setOnMenuItemClickListener(item -> {
            boolean menuItemClick = true;
            switch (item.getItemId()) {
                case R.id.menu_all:
                    transType = "all";
                    break;
                case R.id.menu_purchased:
                    transType = "added";
                    break;
                case R.id.menu_received:
                    transType = "received";
                    break;
                case R.id.menu_spending:
                    transType = "paid";
                    break;
                default:
                    menuItemClick = false;
            }
            popup.dismiss();
            // A new filter always restarts from the first page through loadInitialData rather than
            // appending to the current list.
            if (menuItemClick) {
                loadInitialData();
            }
            return menuItemClick;
        });

        popup.show();
    }

    public final void fetchFirstPage() {
        // The progress dialog is shown only for first-page requests; fetchPage appends without it.
        progressDialog.show();
        currentPage = initialPage;
        PostApiClient.getApi().getPassbook(authToken, "YOUR_ARTIST_ID", currentPage, "android", "1.0.0", transType)
                .enqueue(new RestCallBack<Ledger>() {
                    @Override
                    public void onSuccess(Response<Ledger> response) {
                        progressDialog.cancel();
                        swipeRefresh.setRefreshing(false);
                        // Null body, a non-200 status, null data and an empty list each lead to a
                        // different screen state, and only a non-empty list touches the cache.
                        if (response.body() != null) {
                            if (response.body().status_code == 200) {
                                if (response.body().data != null) {
                                    if (response.body().data.list.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        progressDialog.cancel();
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // The adapter is cleared only when it already has rows,
                                        // and lastPage is reset so scrolling can load further
                                        // pages for the new list.
                                        if (adapter.getItemCount() > 0) {
                                            adapter.clear();
                                            lastPage = false;
                                        }

                                        // clear the cached ledger rows before storing the fresh first page
                                        SqliteDBHandler.getInstance().clearTable(15);
                                        ArrayList<LedgerInnerObjectData> fetchPage = convertToData(response.body().data.list);
                                        if (fetchPage.size() > 0) {
                                            adapter.addAll(fetchPage);
                                        }

                                        // currentPage was set to 1 above, so with pageLimit 5 this
                                        // takes the addLoadingItem branch.
                                        if (currentPage <= pageLimit) {
                                            adapter.addLoadingItem();
                                        } else {
                                            lastPage = true;
                                        }
                                        Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "Success");
                                    } else {
                                        // An empty first page clears the adapter and shows the
                                        // empty view, while the cached rows are left as they were.
                                        if (adapter.getItemCount() > 0) {
                                            adapter.clear();
                                            lastPage = false;
                                        }

                                        if (currentPage > pageLimit) {
                                            lastPage = true;
                                        }
                                        progressDialog.cancel();
                                        emptyView.setVisibility(View.VISIBLE);
                                        Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "No data found");
                                    }
                                } else {
                                    // A 200 response with no data object shows the no-internet
                                    // layout along with the server's message.
                                    progressDialog.cancel();
                                    noInternetLayout.setVisibility(View.VISIBLE);
                                    Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "No data found");
                                    Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                progressDialog.cancel();
                                noInternetLayout.setVisibility(View.VISIBLE);
                                Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "Error : Null or not 200");
                            }
                        } else {
                            progressDialog.cancel();
                            noInternetLayout.setVisibility(View.VISIBLE);
                            Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "Error : Null or not 200");
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // A failed first page falls back to the cached rows using the same count
                        // comparison as the offline path, or shows the no-internet layout when the
                        // cache is empty.
                        swipeRefresh.setRefreshing(false);
                        progressDialog.cancel();
                        Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, error);
                        if (SqliteDBHandler.getInstance().getRows(15) != null && SqliteDBHandler.getInstance().getRows(15).size() > 0) {
                            if (adapter.getItemCount() != SqliteDBHandler.getInstance().getRows(15).size()) {
                                adapter.clear();
                                adapter.addAll(SqliteDBHandler.getInstance().getRows(15));
                            }
                        } else {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Appends page currentPage to the existing list; the caller must have already advanced
     * currentPage and set loading.
     */
    public final void fetchPage() {
        PostApiClient.getApi().getPassbook(authToken, "YOUR_ARTIST_ID", currentPage, "android", "1.0.0", transType)
                .enqueue(new RestCallBack<Ledger>() {
                    @Override
                    public void onSuccess(Response<Ledger> response) {
                        // The loading row is removed before new rows are added, and addLoadingItem
                        // may add it back afterwards.
                        adapter.removeLoadingItem();
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        if (response.body() != null) {
                            if (response.body().status_code == 200) {
                                // A missing data object is treated like an empty page.
                                if (response.body().data != null && response.body().data.list.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    ArrayList<LedgerInnerObjectData> fetchPage = convertToData(response.body().data.list);
                                    if (fetchPage.size() > 0) {
                                        adapter.addAll(fetchPage);
                                    }


                                    // More pages remain unless currentPage equals
                                    // paginate_data.total; with a total of 3, page 2 adds the
                                    // loading row again and page 3 sets lastPage.
                                    if (currentPage != response.body().data.paginate_data.total) {
                                        adapter.addLoadingItem();
                                    } else {
                                        lastPage = true;
                                    }
                                    Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "Success");
                                } else {
                                    // An empty page, or a missing data object, sets lastPage so no
                                    // further pages are requested.
                                    lastPage = true;
                                    Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "No data found");
                                }
                            } else {
                                // On a non-200 status nothing is appended and currentPage is not
                                // moved back, unlike onError.
                                Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "Error : Null or not 200");
                            }
                        } else {
                            Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, "Error : Null or not 200");
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // On error the footer is hidden, loading is cleared and the page number is
                        // moved back so the next scroll asks for the same page.
                        adapter.setShowFooter(false);
                        loading = false;
                        currentPage -= 1;
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        // Logged after the decrement, so the event carries the page number the
                        // next request will use.
                        Utils.logEvent(screenName, "API Pagination Number " + currentPage + "TransType = " + transType, error);
                    }
                });
    }

    /**
     * Copies each server object into a storable row, filling the meta_info and artist fields only
     * when those objects are present. Rows without an _id or coins are dropped from both the
     * returned list and the cache. Given 5 objects where one has null coins, 4 rows are returned
     * and 4 are inserted. Calling it has the side effect of writing to the cache, so
     * fetchFirstPage clears the cache first.
     */
    public final ArrayList<LedgerInnerObjectData> convertToData(ArrayList<LedgerInnerObject> list) {
        // The list is sized to the input, its upper bound, since dropped rows make the result
        // shorter.
        ArrayList<LedgerInnerObjectData> convertedList = new ArrayList<>(list.size());
        for (LedgerInnerObject inner : list) {
            LedgerInnerObjectData dataInner = new LedgerInnerObjectData();
            dataInner.set_id(inner._id);
            dataInner.setEntity_type(inner.entity);
            dataInner.setEntity_id(inner.entity_id);
            dataInner.setPlatform(inner.platform);
            dataInner.setPlatform_version(inner.platform_version);
            dataInner.setXp(inner.xp);
            dataInner.setCoins(inner.coins);
            dataInner.setTotal_coins(inner.total_coins);
            dataInner.setQuantity(inner.quantity);
            dataInner.setAmount(inner.amount);
            dataInner.setCoins_before_txn(inner.coins_before_txn);
            dataInner.setCoins_after_txn(inner.coins_after_txn);
            dataInner.setTxn_type(inner.txn_type);
            dataInner.setStatus(inner.status);
            dataInner.setCreated_at(inner.created_at);
            dataInner.setUpdated_at(inner.updated_at);
            dataInner.setPassbook_applied(inner.passbook_applied);
            if (inner.meta_info != null) {
                dataInner.setMeta_info_type(inner.meta_info.type);
                dataInner.setMeta_info_name(inner.meta_info.name);
                dataInner.setMeta_info_caption(inner.meta_info.caption);
                dataInner.setMeta_info_thumb(inner.meta_info.thumb);
                dataInner.setMeta_info_video(inner.meta_info.video);
                dataInner.setMeta_info_audio(inner.meta_info.audio);
                dataInner.setMeta_info_description(inner.meta_info.description);
                dataInner.setMeta_info_remark(inner.meta_info.remark);
                dataInner.setMeta_info_vendor(inner.meta_info.vendor);
                dataInner.setMeta_info_vendor_txn_id(inner.meta_info.vendor_txn_id);
                dataInner.setMeta_info_currency_code(inner.meta_info.currency_code);
                dataInner.setMeta_info_transaction_price(inner.meta_info.transaction_price);
            }
            if (inner.artist != null) {
                dataInner.setArtist_info_id(inner.artist._id);
                dataInner.setArtist_info_first_name(inner.artist.first_name);
                dataInner.setArtist_info_last_name(inner.artist.last_name);
                dataInner.setArtist_info_email(inner.artist.email);
            }

            if (dataInner.get_id() != null && dataInner.getCoins() != null) {
                convertedList.add(dataInner);
                SqliteDBHandler.getInstance().insertRow(15, dataInner);
            }
        }


        return convertedList;
    }

    @Override
    public void onLoadMore() {
        // The adapter-driven route to the next page; unlike loadMoreItems it calls refreshData at
        // once with no 100 ms delay.
        loading = true;
        currentPage += 1;
        refreshData();
    }

    // Visibility hints are deliberately ignored.
    @Override
    public void setUserVisibleHint(boolean visible) {
    }

}
