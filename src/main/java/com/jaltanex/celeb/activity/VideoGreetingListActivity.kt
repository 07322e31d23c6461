/*
 * Shows the user's video greeting orders as a paged, filterable list and opens an order's detail
 * screen when a row is tapped. onCreate wires the views, builds VideoGreetingsAdapter and calls
 * reloadFirstPage. When online, reloadFirstPage runs fetchFirstPage, which replaces the list with
 * page 1 for the current filter; scrolling or the adapter's load-more callback runs loadNextPage,
 * which calls fetchNextPage to append the page held in currentPage. The shared state is
 * currentPage, filter, isLoading and isLastPage: the filter menu changes filter and restarts from
 * page 1, and each response decides whether a loading footer is added for another page.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.jaltanex.celeb.R
import com.jaltanex.celeb.adapter.VideoGreetingsAdapter
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.GreetingOrderDetail
import com.jaltanex.celeb.models.GreetingsList
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.PaginationScrollListener
import com.jaltanex.celeb.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout

import kotlinx.android.synthetic.main.activity_video_greeting_list.*

import retrofit2.Response

/**
 * Each request sends the current filter and currentPage, and each successful response updates the
 * adapter's rows and footer.
 */
class VideoGreetingListActivity : RazrActivity() {

    /**
     * Stays null until onCreate builds it; every other method dereferences it with !!, so they may
     * run only after onCreate has assigned it.
     */
    private var adapter: VideoGreetingsAdapter? = null

    // Pagination
    var isLastPage: Boolean = false
    /**
     * Set to true in loadMoreItems before a next-page request and cleared when that request
     * answers or when the device is offline.
     */
    var isLoading: Boolean = false
    val TAG = "VideoGreetingsList"
    /**
     * A 1-based page number sent to the API; fetchFirstPage resets it to 1 and loadMoreItems
     * increments it before each next-page fetch.
     */
    private var currentPage = 1
    /**
     * A status value sent to the server as it stands; the filter menu maps "received" to
     * "completed" and "declined" to "rejected".
     */
    private var filter: String = "all"
    /**
     * Stays at -1 until a first page succeeds, then holds that response's paginate.lastPage.
     */
    private var totalPages = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_greeting_list)

        iv_back_arrow.setOnClickListener {
            onBackPressed()
        }

        // When offline no request starts, so the spinner is stopped here or it would keep
        // spinning.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(applicationContext)) {
                reloadFirstPage()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        val layoutManager = rv_greetings.layoutManager as LinearLayoutManager

        rv_greetings.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLoading(): Boolean {
                return this@VideoGreetingListActivity.isLastPage
            }

            override fun isLastPage(): Boolean {
                return this@VideoGreetingListActivity.isLoading
            }

            override fun loadMoreItems() {
                this@VideoGreetingListActivity.isLoading = true
                if (Utils.isNetworkAvailable(applicationContext)) {
                    // The page advances only when online; offline, loadNextPage resets the flags
                    // without fetching, so a later scroll asks again for the same page.
                    currentPage += 1
                }
                loadNextPage()
            }

        })

        btn_error_retry.setOnClickListener { reloadFirstPage() }

        rv_greetings.setHasFixedSize(true)

        // Both the adapter's load-more callback and the scroll listener lead to loadNextPage; a
        // row tap passes only its position on to openOrderDetail.
        adapter = VideoGreetingsAdapter(this@VideoGreetingListActivity,
                object: PaginationAdapterCallback {
                    override fun onLoadMore() {
                        loadNextPage()
                    }
                },
                object: ClickItemPosition {
                    override fun onItemClick2(flag: Int, position: Int, data: Any?) {
                        openOrderDetail(position)
                    }
                })
        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimaryLight))

        // start loading shimmer effect
        shimmer_view_container.setAutoStart(true)
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.setAngle(ShimmerFrameLayout.MaskAngle.CW_180)
        shimmer_view_container.setTilt(180f)
        shimmer_view_container.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)

        filter = "all"
        // Must come after the adapter is assigned, because reloadFirstPage sets
        // adapter!!.isLoadingMore.
        reloadFirstPage()
    }

    private fun fetchFirstPage() {
        errorProgressBar.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = true
        // A first-page load always restarts paging, whether it comes from onCreate,
        // pull-to-refresh, retry or a filter change.
        currentPage = 1
        // Falls back to an empty string when no token has been saved.
        val auth_token = PPSharedPreference.getInstance().preferences.getString("auth_token", "")

        PostApiClient.getApi().getShoutoutGreetings(auth_token, "5fbe47cb68db0013ba797b87", "android", "1.0.0", filter, currentPage)
            .enqueue(object: RestCallBack<GreetingsList>() {

                override fun onError(code: Int, msg: String) {
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@VideoGreetingListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                }

                override fun onSuccess(response: Response<GreetingsList>) {
                    isLoading = false
                    // stop the shimmer effect
                    shimmer_view_container.stopShimmerAnimation()
                    shimmer_view_container.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                    errorProgressBar.visibility = View.GONE
                    val responseData = response.body()
                    if (responseData != null) {
                        // Body present but status not 200 goes to the else branch, which shows the
                        // server's message; a null body shows a generic error instead.
                        if (responseData.statusCode != null && responseData.statusCode == 200) {
                            layoutNoInternet.visibility = View.GONE
                            errorProgressBar.visibility = (View.GONE)
                            tv_no_results.visibility = (View.GONE)
                            totalPages = response.body()!!.data.paginate.lastPage

                            //first, check if items are already available then replace their content
                            if (response.body()?.data?.list != null) {
                                if (response.body()?.data?.list?.size!! > 0) {
                                    swipeRefreshLayout.isRefreshing = false
                                    // Clearing before adding makes a refresh or filter change
                                    // replace the list instead of appending to it.
                                    if (adapter!!.itemCount > 0) {
                                        adapter!!.clearItems()
                                    }
                                    adapter?.addItems(response.body()!!.data.list)
                                    // The RecyclerView gets the adapter only here, so it shows no
                                    // rows until a first page with items has arrived.
                                    rv_greetings.setAdapter(adapter)

                                    // With currentPage 1 and lastPage 3 a footer is added and
                                    // paging stays open; a null lastPage falls back to 0, so the
                                    // list is treated as the last page.
                                    if (currentPage < response.body()?.data?.paginate?.lastPage?: 0){
                                        adapter!!.addLoadingFooter()
                                        isLastPage = false
                                    } else {
                                        isLastPage = true
                                    }
                                    Log.v(TAG, " CurrentPage: $currentPage TOTAL_PAGES : ${response.body()?.data?.paginate?.total}")
                                } else {
                                    // there are no greetings available
                                    if (adapter!!.itemCount > 0) {
                                        adapter!!.clearItems()
                                    }

                                    // The empty-state text depends on the active filter, for
                                    // example "pending" picks the no-pending-requests string.
                                    tv_no_results.text = getEmptyMessage(filter)
                                    tv_no_results.visibility = View.VISIBLE
                                    layoutNoInternet.visibility = (View.GONE)
                                    swipeRefreshLayout.isRefreshing = false
                                    shimmer_view_container.visibility = View.GONE
                                }
                            } else {                                                        // empty response (api error)
                                Toast.makeText(this@VideoGreetingListActivity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this@VideoGreetingListActivity, responseData.message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(this@VideoGreetingListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                    }
                }
            })
    }

    private fun fetchNextPage() {
        val auth_token = PPSharedPreference.getInstance().preferences.getString("auth_token", "")

        PostApiClient.getApi().getShoutoutGreetings(auth_token, "5fbe47cb68db0013ba797b87", "android", "1.0.0", filter, currentPage)
            .enqueue(object: RestCallBack<GreetingsList>() {

                override fun onError(code: Int, msg: String) {
                    isLoading = false
                    adapter!!.isLoadingMore = false
                    Toast.makeText(this@VideoGreetingListActivity.applicationContext, msg, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(response: Response<GreetingsList>) {
                    // The old footer is removed before the new rows are added, so a footer added
                    // below stays the last row.
                    adapter!!.removeLoadingFooter()
                    isLoading = false

                    val responseData = response.body()
                    if (responseData != null) {
                        if (responseData.statusCode != null && responseData.statusCode == 200) {

                            // An empty page adds no rows, adds no footer and leaves isLastPage
                            // unchanged.
                            if (responseData.data.list.size > 0) {
                                adapter!!.addItems(responseData.data.list)
                                //check weather is it last page or not
                                if (currentPage != responseData.data.paginate.lastPage) {
                                    adapter!!.addLoadingFooter()
                                } else {
                                    isLastPage = true
                                }
                            }
                        } else {
                            Toast.makeText(this@VideoGreetingListActivity, responseData.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@VideoGreetingListActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun reloadFirstPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            // iv_filter gets its click listener only here; the offline branch removes it, so the
            // filter cannot be changed until a reload runs online.
            adapter!!.isLoadingMore = true
            iv_filter.setOnClickListener { showFilterMenu() }
            fetchFirstPage()
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            iv_filter.setOnClickListener(null)
            swipeRefreshLayout.isRefreshing = false
            shimmer_view_container.stopShimmerAnimation()
            tv_no_results.visibility = View.GONE
            shimmer_view_container.visibility = View.GONE
        }
    }

    private fun loadNextPage() {
        val isInternetAvailable = Utils.isNetworkAvailable(applicationContext)
        if (isInternetAvailable) {
            adapter!!.isLoadingMore = true
            layoutNoInternet.visibility = View.GONE
            fetchNextPage()
        } else {
            // Resetting the flags lets the scroll listener try again once the network is back.
            adapter!!.isLoadingMore = false
            isLoading = false
            isLastPage = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun showFilterMenu() {
        val popup = PopupMenu(this, iv_filter)
        popup.menuInflater.inflate(R.menu.options_shoutouts_filter, popup.menu)
        popup.setOnMenuItemClickListener listener@ { item ->
            popup.dismiss()
            // Every known item stores its filter value and reloads from page 1, and returns true
            // to mark the click as handled.
            when (item.itemId) {
                R.id.menu_all -> {
                    filter = "all"
                    reloadFirstPage()
                    return@listener true
                }
                R.id.menu_pending -> {
                    filter = "pending"
                    reloadFirstPage()
                    return@listener true
                }
                R.id.menu_received -> {
                    filter = "completed"
                    reloadFirstPage()
                    return@listener true
                }
                R.id.menu_declined -> {
                    filter = "rejected"
                    reloadFirstPage()
                    return@listener true
                }
            }
            // Any other menu id falls through to false and leaves filter unchanged.
            false
        }
        popup.show()
    }

    /**
     * Maps a filter value to its empty-list text; a value with no string resource gets the literal
     * fallback.
     */
    private fun getEmptyMessage(filter: String): String {
        return when (filter) {
            "all" -> getString(R.string.activity_video_greetings_list_msg_no_requests_all)
            "completed" -> getString(R.string.activity_video_greetings_list_msg_no_requests_received)
            "pending" -> getString(R.string.activity_video_greetings_list_msg_no_requests_pending)
            "rejected" -> getString(R.string.activity_video_greetings_list_msg_no_requests_declined)
            else -> "No results found"
        }
    }

    /**
     * Copies the list item's fields into a GreetingOrderDetail and takes the status dates from its
     * history entries.
     */
    private fun toOrderDetail(greetingListData: GreetingsList.Data.List): GreetingOrderDetail {
        val orderDetail = GreetingOrderDetail()
        orderDetail.orderId = greetingListData.passbookId
        orderDetail.occasionDate = greetingListData.scheduleAt
        orderDetail.message = greetingListData.message
        orderDetail.paymentDate = greetingListData.createdAt

        // get history
        for (history in greetingListData.history) {
            // Entries are read in list order, so a later entry with the same status overwrites an
            // earlier date; "processing", "pending" and "submitted" all fill pendingDate.
            when (history.status) {
                "rejected" -> orderDetail.declinedDate = history.executed_at
                "processing", "pending", "submitted" -> orderDetail.pendingDate = history.executed_at
                "completed"-> {
                    orderDetail.receivedDate = history.executed_at

                    // video details
                    if (greetingListData.video != null) {
                        // Video links are copied only inside a "completed" entry, and only the
                        // non-null ones; any other field keeps the value GreetingOrderDetail()
                        // gave it.
                        if (greetingListData.video.cover != null) {
                            orderDetail.thumbnailUrl = greetingListData.video.cover
                        }

                        if (greetingListData.video.url != null) {
                            orderDetail.videoUrl = greetingListData.video.url
                        }

                        if (greetingListData.video.url_naked != null) {
                            orderDetail.downloadUrl = greetingListData.video.url_naked
                        }
                    }

                }
            }
        }

        // The reason is copied for every status, not just for rejected ones.
        orderDetail.declinedReason = greetingListData.reason

        return orderDetail
    }

    private fun openOrderDetail(position: Int) {
        // The position reported by the adapter is used to index adapter.items directly.
        val item: GreetingsList.Data.List = adapter!!.items[position]

        val orderDetail = toOrderDetail(item)
        GreetingOrderDetailActivity.launch(this, orderDetail, false)
    }

    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity){
            callingActivity.startActivity(Intent(callingActivity, VideoGreetingListActivity::class.java))
        }
    }
}
