/*
 * Shows private call list entries as a paged list, fetched from getPrivateCallList with the stored
 * auth token, the current filter and a page number. Page 1 is loaded on create, on
 * pull-to-refresh, on the error retry button and whenever a filter is picked from the popup menu,
 * and its items replace whatever the adapter held. Later pages come from the scroll listener,
 * which advances currentPage and calls fetchPage, and their items are appended after the loading
 * footer is removed. Two Boolean fields gate the scroll listener: reachedLastPage stays true while
 * a next-page request is in flight, and loadingInProgress is set true once the final page has
 * arrived, so either one stops further loads.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaltanex.celeb.R
import com.jaltanex.celeb.adapter.PrivateCallListAdapter
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.PrivateCallListModel
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.PaginationScrollListener
import com.jaltanex.celeb.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout

import kotlinx.android.synthetic.main.activity_private_call_list.*

import retrofit2.Response

class PrivateCallListActivity : RazrActivity() {

    /**
     * Log tag for the page count message written by loadFirstPage.
     */
    val TAG = "PrivateCallList"

    /**
     * Read by the scroll listener through isLoading(). It is set true once the final page is
     * loaded and false while more pages remain, so true stops further scroll loads.
     */
    private var loadingInProgress: Boolean = false

    /**
     * Read by the scroll listener through isLastPage(). loadMoreItems sets it true before each
     * next-page request, and every response, error or offline branch sets it back to false, so a
     * second scroll cannot start a duplicate request.
     */
    private var reachedLastPage: Boolean = false

    /**
     * Page number sent with each request; it starts at 1 and loadFirstPage resets it to 1.
     */
    private var currentPage: Int = 1

    private var adapter: PrivateCallListAdapter? = null

    /**
     * Filter value sent with each request; showFilterMenu sets it to "all", "pending", "completed"
     * or "rejected".
     */
    private var filter: String = "all"

    /**
     * Set from paginate.lastPage by each successful first-page response; it is -1 until then.
     */
    private var lastPage = -1

    /**
     * These accessors are what the PaginationScrollListener in onCreate calls through
     * this@PrivateCallListActivity.
     */
    fun isLoading(): Boolean {
        return loadingInProgress
    }

    fun isLastPage(): Boolean {
        return reachedLastPage
    }

    fun setLoading(value: Boolean) {
        loadingInProgress = value
    }

    fun setLastPage(value: Boolean) {
        reachedLastPage = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_call_list)

        iv_back_arrow.setOnClickListener { onBackPressed() }
        // Pull-to-refresh reloads page 1 only when online; offline it just stops the spinner.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(applicationContext))
                loadInitial()
            else
                swipeRefreshLayout.isRefreshing = false
        }

        // The cast throws a ClassCastException unless the layout gives the list a
        // LinearLayoutManager.
        rv_private_call_list.addOnScrollListener(object : PaginationScrollListener(rv_private_call_list.layoutManager as LinearLayoutManager) {
            override fun isLoading(): Boolean {
                return this@PrivateCallListActivity.isLoading()
            }

            override fun isLastPage(): Boolean {
                return this@PrivateCallListActivity.isLastPage()
            }

            override fun loadMoreItems() {
                // This marks a request as in flight before it is sent, so the listener's
                // isLastPage() check blocks repeat triggers until a callback clears it.
                setLastPage(true)
                if (Utils.isNetworkAvailable(applicationContext))
                    currentPage++
                fetchPage()
            }
        })

        btn_error_retry.setOnClickListener { loadInitial() }

        rv_private_call_list.setHasFixedSize(true)

        //init adapter
        adapter = PrivateCallListAdapter(this@PrivateCallListActivity, object : PaginationAdapterCallback {
            // The footer callback asks for currentPage again without advancing it, so it repeats
            // the same page number.
            override fun onLoadMore() {
                fetchPage()
            }
        })


        swipeRefreshLayout.setColorSchemeColors(this@PrivateCallListActivity.resources.getColor(R.color.colorPrimaryLight))
        // The shimmer placeholder runs until the first page succeeds or the offline branch of
        // loadInitial stops it.
        shimmer_view_container.setAutoStart(true)
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.setAngle(ShimmerFrameLayout.MaskAngle.CW_180)
        shimmer_view_container.setTilt(180f)
        shimmer_view_container.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)

        loadInitial()
    }

    private fun loadInitial() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.isLoading = true
            // The filter menu is only clickable while online; the offline branch removes the
            // listener so a filter choice cannot start a request then.
            iv_filter.setOnClickListener { showFilterMenu() }
            loadFirstPage()
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            iv_filter.setOnClickListener(null)
            swipeRefreshLayout.isRefreshing = false
            shimmer_view_container.stopShimmerAnimation()
            tv_no_results.visibility = View.GONE
            shimmer_view_container.visibility = View.GONE
        }
    }

    private fun fetchPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.isLoading = true
            layoutNoInternet.visibility = View.GONE
            loadNextPage()
        } else {
            // Without a network the busy flags are cleared so that a later scroll can try again.
            // The scroll path does not advance currentPage while offline, so that later try requests
            // the same page number.
            adapter!!.isLoading = false
            loadingInProgress = false
            reachedLastPage = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    fun loadFirstPage() {
        errorProgressBar.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = true
        // Resetting to page 1 makes refresh, retry and filter changes start the list from the top.
        currentPage = 1
        // The token is read from shared preferences under "auth_token" on every request.
        val token = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "")
        val call = PostApiClient.getApi().getPrivateCallList(token, filter, currentPage)
        call.enqueue(object : RestCallBack<PrivateCallListModel>() {
            override fun onSuccess(response: Response<PrivateCallListModel>) {
                // Any response clears the in-flight flag so scrolling can trigger the next page.
                setLastPage(false)
                swipeRefreshLayout.isRefreshing = false
                errorProgressBar.visibility = View.GONE
                shimmer_view_container.stopShimmerAnimation()
                shimmer_view_container.visibility = View.GONE
                if (response.body() != null) {
                    if (response.body()!!.statusCode != null && response.body()!!.statusCode == 200) {
                        layoutNoInternet.visibility = View.GONE
                        errorProgressBar.visibility = View.GONE
                        tv_no_results.visibility = View.GONE
                        // The non-null assertion throws if the response has no paginate.lastPage.
                        lastPage = response.body()!!.data.paginate.lastPage!!
                        if (response.body()!!.data.list != null) {
                            if (response.body()!!.data.list.size > 0) {
                                //success data
                                swipeRefreshLayout.isRefreshing = false
                                // Clearing first makes a refresh or filter change replace the list
                                // instead of appending to it.
                                if (adapter!!.itemCount > 0)
                                    adapter!!.clearItems()

                                adapter?.addItems(response.body()!!.data.list)

                                // This is the only place the adapter is attached to the list, so
                                // it is attached only after a non-empty first page.
                                rv_private_call_list.adapter = adapter

                                // With lastPage 3, page 1 gets a footer and loading false, so
                                // scrolling may fetch page 2; with lastPage 1 there is no footer
                                // and setLoading(true) blocks any further load.
                                if (currentPage < response.body()!!.data.paginate.lastPage!!) {
                                    adapter!!.addLoadingFooter()
                                    setLoading(false)
                                } else
                                    setLoading(true)

                                Log.v(TAG, " CurrentPage: $currentPage TOTAL_PAGES : ${response.body()!!.data.paginate.total}")
                            } else {
                                //no new data
                                if (adapter!!.itemCount > 0) {
                                    adapter!!.clearItems()
                                }
                                // The empty message depends on the active filter, for example the
                                // pending text when filter is "pending".
                                tv_no_results.text = noResultsMessage(filter)
                                tv_no_results.visibility = View.VISIBLE
                                layoutNoInternet.visibility = View.GONE
                                swipeRefreshLayout.isRefreshing = false
                                shimmer_view_container.visibility = View.GONE
                            }
                        } else {
                            Toast.makeText(this@PrivateCallListActivity, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        //unsuccessful message
                        Toast.makeText(this@PrivateCallListActivity, response.body()!!.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@PrivateCallListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
                }
            }

            override fun onError(i: Int, msg: String) {
                // A failed first request still clears the in-flight flag and the refresh spinner.
                setLastPage(false)
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(this@PrivateCallListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG).show()
            }

        })
    }

    fun loadNextPage() {
        val token = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "")
        val call = PostApiClient.getApi().getPrivateCallList(token, filter, currentPage)
        call.enqueue(object : RestCallBack<PrivateCallListModel>() {
            override fun onSuccess(response: Response<PrivateCallListModel>) {
                // The footer is removed before new items are added, so a footer added again
                // afterwards stays last in the list.
                adapter!!.clearLoading()
                setLastPage(false)
                if (response.body() != null) {
                    if (response.body()!!.statusCode != null && response.body()!!.statusCode == 200) {
                        // An empty page adds no items and no footer and leaves loadingInProgress
                        // unchanged.
                        if (response.body()!!.data.list.size > 0) {
                            //success data
                            adapter!!.addItems(response.body()!!.data.list)
                            // This compares the page number against paginate.lastPage, as
                            // loadFirstPage() does.
                            if (currentPage != response.body()!!.data.paginate.lastPage)
                                // With currentPage 2 and lastPage 3 a footer is added for page 3;
                                // with currentPage 3 setLoading(true) ends scroll loading.
                                adapter!!.addLoadingFooter()
                            else
                                setLoading(true)
                        }
                    } else {
                        //unsuccessful message
                        Toast.makeText(this@PrivateCallListActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()

                    }
                } else {
                    Toast.makeText(this@PrivateCallListActivity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(i: Int, msg: String) {
                setLastPage(false)
                // On failure the adapter's loading state and the in-flight flag are cleared so the
                // page can be requested again.
                adapter!!.isLoading = false
                Toast.makeText(this@PrivateCallListActivity.applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

        })

    }

    private fun showFilterMenu() {
        //Creating the instance of PopupMenu
        val popupMenu = PopupMenu(this@PrivateCallListActivity, iv_filter)
        popupMenu.menuInflater.inflate(R.menu.options_shoutouts_filter, popupMenu.menu)
        //Applying the selected filter and reloading the list
        popupMenu.setOnMenuItemClickListener { item ->
            popupMenu.dismiss()
            // Each filter item stores its server value and reloads from page 1; menu_received maps
            // to "completed" and menu_declined to "rejected".
            when (item.itemId) {
                R.id.menu_all -> {
                    // The chosen filter is sent with the getPrivateCallList request and picks the
                    // no-results message.
                    filter = "all"
                    loadInitial()
                    true
                }
                R.id.menu_pending -> {
                    filter = "pending"
                    loadInitial()
                    true
                }
                R.id.menu_received -> {
                    filter = "completed"
                    loadInitial()
                    true
                }
                R.id.menu_declined -> {
                    filter = "rejected"
                    loadInitial()
                    true
                }
                else -> {
                    // Returning false leaves unknown menu items unhandled.
                    false
                }
            }
        }
        //displaying the popup
        popupMenu.show()
    }

    /**
     * Maps a filter to its empty-list text; any value other than the four known filters keeps the
     * literal fallback "No results found".
     */
    private fun noResultsMessage(filter: String): String {
        var message = "No results found"
        when (filter) {
            "pending" -> {
                message = this@PrivateCallListActivity.getString(R.string.activity_private_call_list_msg_no_requests_pending)
            }
            "completed" -> {
                message = this@PrivateCallListActivity.getString(R.string.activity_private_call_list_msg_no_requests_received)
            }
            "rejected" -> {
                message = this@PrivateCallListActivity.getString(R.string.activity_private_call_list_msg_no_requests_declined)
            }
            "all" -> {
                message = this@PrivateCallListActivity.getString(R.string.activity_private_call_list_msg_no_requests_all)
            }
        }
        return message
    }

    companion object {
        @JvmStatic
        fun start(callingActivity: Activity) {
            // Opens this screen with an explicit intent and no extras, so every launch starts with
            // the "all" filter on page 1.
            callingActivity.startActivity(Intent(callingActivity, PrivateCallListActivity::class.java))
        }
    }
}
