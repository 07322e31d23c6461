/*
 * Home screen fragment that loads a paginated list from the API and shows it in a RecyclerView
 * with pull-to-refresh. onCreateView binds views, then sets up refresh, the list and the
 * scroll-driven pager in that order, since the adapter and layout manager must exist before the
 * scroll listener and the fetch use them, and then requests page 1. currentPage, isLoading and
 * isLastPage are shared by the refresh handler, the scroll listener and the response callback,
 * which appends each page, manages a trailing loading row and copies banner items into contents.
 */
package com.jaltanex.celeb.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.HomeModel;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.PaginationScrollListener;
import com.jaltanex.celeb.utils.Utils;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FragmentHome extends Fragment implements PaginationAdapterCallback {

    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public Toolbar toolbar;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;

    public ProgressBar errorProgress;

    public TextView retryButton;

    public LinearLayout noInternetLayout;
    public HomeScreen homeScreen;
    public String screenName = "Home Screen";

    /**
     * One-based page requested next by fetchHomeData; refresh resets it to 1 and each
     * scroll-triggered load adds 1.
     */
    public int currentPage = 1;
    /**
     * Passed unchanged to the adapter and to Utils.toBucketContentsData for banner items.
     */
    public String categoryType = "home", subCategory = "home", sectionKey = "home";

    public LinearLayoutManager layoutManager;
    public HomeAdapter adapter;
    /**
     * Banner items converted from responses; it grows across pages and is emptied only by refresh.
     */
    public List<BucketContentsData> contents = new ArrayList<>();

    public boolean isLastPage = false;
    /**
     * While true, the scroll listener is told a load is running, so it holds off further pages; it
     * is also left true once the last page arrives.
     */
    public boolean isLoading = false;
    public int threshold = 5;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);

        // Must be set before setupRecyclerView, which passes it to the layout manager and adapter.
        homeScreen = (HomeScreen) getActivity();

        setupRefresh();
        setupRecyclerView();
        // setupPagination reads layoutManager, so it has to follow setupRecyclerView.
        setupPagination();

        fetchHomeData();

        return view;
    }

    public final void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(homeScreen);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(homeScreen, DividerItemDecoration.HORIZONTAL));
        adapter = new HomeAdapter(this, homeScreen, categoryType, subCategory, sectionKey);
        recyclerView.setAdapter(adapter);
    }

    public final void fetchHomeData() {
        // Requests currentPage asynchronously; both callbacks stop the refresh spinner.
        ApiClient.getApi().getHomePage(currentPage, "android", "1.0.0", "YOUR_APP_ID")
                .enqueue(new RestCallBack<HomeModel>() {
                    @Override
                    public void onSuccess(Response<HomeModel> response) {
                        swipeRefresh.setRefreshing(false);
                        HomeModel body = response.body();
                        // A body is accepted only with status code 200; a null body or any other
                        // code falls to the error layout.
                        if (body != null && body.getStatusCode() == 200) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                            errorProgress.setVisibility(View.GONE);

                            // A non-empty list fills the adapter; a null or empty list shows the
                            // no-internet layout instead.
                            if (body.getData().getList() != null && body.getData().getList().size() > 0) {
                                // set adapter:

                                if (adapter.getItemCount() > 0) {
                                    // A later page is appended in place of the loading row; old
                                    // items are cleared first so a reload replaces the list.
                                    if (currentPage > 1) {
                                        adapter.removeItem(adapter.getItem(adapter.getItemCount() - 1));
                                    } else {
                                        adapter.clearItems();
                                    }
                                    // isLoading is cleared only here, after the loading row is
                                    // dropped, so the scroll listener may request the next page.
                                    adapter.notifyDataSetChanged();
                                    isLoading = false;
                                }
                                List<BucketInnerContent> results = body.getData().getList();

                                if (results.size() > 0) {
                                    adapter.addItems(results);
                                    adapter.setSourceName(screenName);
                                }

                                // While more pages remain, a trailing empty item serves as the
                                // loading row that the next response removes; on the last page
                                // isLoading stays true instead, so with last_page 3 a response for
                                // page 3 stops further loads.
                                if (currentPage < body.getData().getPaginateData().last_page) {
                                    adapter.addEmptyItem();
                                } else {
                                    isLoading = true;
                                }

                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInternetLayout.setVisibility(View.VISIBLE);
                            }

                            if (body.getData().getList() != null) {
                                // only the first banner bucket is stored
                                for (BucketInnerContent content : body.getData().getList()) {
                                    if (content.type.equalsIgnoreCase("banner")) {
                                        // Each banner in that bucket is converted with the
                                        // fragment's category keys and appended to contents.
                                        for (BucketInnerContent innerContent : content.banners) {
                                            BucketContentsData bucketContentsData = Utils.toBucketContentsData(homeScreen, subCategory, categoryType, innerContent._id, innerContent);
                                            contents.add(bucketContentsData);
                                        }
                                        break;
                                    }
                                }
                            }

                        } else {
                            // Null body or non-200 code: the list is hidden in favour of the
                            // no-internet layout, and a toast shows the body's error messages when
                            // a body exists.
                            recyclerView.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                            if (body != null) {
                                Toast.makeText(homeScreen, "Failed with error code : " + body.getErrorMessages(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // On failure the list and layouts stay as they were; only a toast and
                        // stopping the spinner happen.
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    public final void setupRefresh() {
        // Refresh runs only when the network is available; offline, the spinner is stopped and the
        // current list kept.
        swipeRefresh.setOnRefreshListener(() -> {
            if (Utils.isNetworkAvailable(homeScreen)) {
                // Paging state, the adapter and banner contents are reset before page 1 is
                // requested, so the response starts a fresh list.
                currentPage = 1;
                isLoading = false;
                isLastPage = false;
                adapter.clearItems();
                contents.clear();
                fetchHomeData();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    public final void setupPagination() {
        // isLoading and isLastPage report this fragment's flags to the listener.
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public void loadMoreItems() {
                // The flag is set before the request, so it reports a load in progress until the
                // response clears it.
                isLoading = true;
                currentPage += 1;
                fetchHomeData();
            }
        });
    }


    @Override
    public void onLoadMore() {

    }

    /**
     * Factory that attaches args as the fragment's arguments.
     */
    public static FragmentHome newInstance(Bundle args) {
        FragmentHome fragmentHome = new FragmentHome();
        fragmentHome.setArguments(args);
        return fragmentHome;
    }

    /**
     * Looks up the views used by every setup method, so it must run first in onCreateView.
     */
    public final void bindViews(View view) {
        viewPager = view.findViewById(R.id.vp_multi_photo);
        pageIndicator = view.findViewById(R.id.cpi_multi_photo);
        toolbar = view.findViewById(R.id.toolbar);

        recyclerView = view.findViewById(R.id.recycler_dashboard);
        swipeRefresh = view.findViewById(R.id.swipe_dashboard);

        errorProgress = view.findViewById(com.sapnasappuofficialapp.R.id.errorProgressBar);
        retryButton = view.findViewById(com.sapnasappuofficialapp.R.id.btn_error_retry);

        noInternetLayout = view.findViewById(com.sapnasappuofficialapp.R.id.layoutNoInternet);
    }
}
