/*
 * Shows the signed-in user's wardrobe store orders as a paged list in a RecyclerView, with
 * pull-to-refresh, a back arrow and a retry button. onCreate binds the views, builds the adapter
 * and wires the listeners, then calls loadOrders. loadOrders checks the network and calls
 * fetchFirstPage, which requests page 1 and replaces the adapter's contents. Scrolling calls
 * loadNextPage, then fetchNextPage, which appends the next page. The fields currentPage, loading
 * and lastPageReached carry paging state between the scroll listener and the request callbacks,
 * and every failure path moves currentPage back one step.
 */
package com.jaltanex.celeb.wardrobe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.RazrActivity
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.WardrobeResponse
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.PaginationScrollListener
import com.jaltanex.celeb.utils.Utils

import retrofit2.Response

class WardrobeOrdersListActivity : RazrActivity(), PaginationAdapterCallback {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rcvWardrobeOrders: RecyclerView
    private lateinit var adapter: AdapterWardrobeOrders
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var layoutNoData: LinearLayout
    private lateinit var ivBackArrow: ImageView
    private lateinit var btnErrorRetry: Button

    /**
     * 1-based page number sent with each request; the scroll listener raises it before a next-page
     * request and failures lower it again.
     */
    private var currentPage = 1
    /**
     * Set true when a scroll-triggered load starts and cleared at the top of every response
     * callback.
     */
    private var loading: Boolean = false
    /**
     * Becomes true once the current page reaches the server's last_page; a first-page load with
     * more pages ahead resets it to false.
     */
    private var lastPageReached: Boolean = false
    /**
     * Holds -1 until a successful first-page response stores last_page here.
     */
    private var totalPages = -1
    private lateinit var context: Context
    private val TAG = "Wardrobe My Orders"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wardrobe_orders_list)
        // Must be set before the adapter is built and before any toast, since both use this field.
        context = this@WardrobeOrdersListActivity

        bindViews()

        // Retry goes through loadOrders, so the network is checked again before any request.
        btnErrorRetry.setOnClickListener { loadOrders() }

        rcvWardrobeOrders.apply {
            setHasFixedSize(true)
            // The scroll listener in setupListeners casts this manager to LinearLayoutManager, so
            // it must be set before setupListeners runs.
            layoutManager = LinearLayoutManager(this@WardrobeOrdersListActivity.context)
        }

        // Wire adapter pagination callback
        adapter = AdapterWardrobeOrders(
            context,
            object : PaginationAdapterCallback {
                override fun onLoadMore() {
                    // The adapter's load-more callback restarts from page 1 through
                    // fetchFirstPage, which replaces the whole list rather than appending to it.
                    fetchFirstPage()
                }
            },
            object : ClickItemPosition {
                override fun onItemClick2(position: Int, type: Int, passed_obj: Any?) {
                    // Item clicks are not handled here
                }
            }
        )

        // The adapter is built before loadOrders runs, because loadOrders calls
        // adapter.setLoading.
        setupListeners()
        loadOrders()
    }

    private fun bindViews() {
        rcvWardrobeOrders = findViewById(R.id.rcv_wardrobe_orders)
        layoutNoInternet = findViewById(R.id.layoutNoInternet)
        layoutNoData = findViewById(R.id.layoutNoData)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        ivBackArrow = findViewById(R.id.iv_back_arrow)
        btnErrorRetry = findViewById(R.id.btn_error_retry)
    }

    private fun setupListeners() {
        ivBackArrow.setOnClickListener { finish() }

        swipeRefreshLayout.setOnRefreshListener {
            // Offline, the spinner is stopped at once, because no request callback will run to
            // stop it.
            if (Utils.isNetworkAvailable(context)) {
                loadOrders()
            } else {
                swipeRefreshLayout.isRefreshing = false
                layoutNoInternet.visibility = View.VISIBLE
            }
        }

        rcvWardrobeOrders.addOnScrollListener(

            object : PaginationScrollListener(
                rcvWardrobeOrders.layoutManager as LinearLayoutManager
            ) {

                override fun isLoading(): Boolean =  lastPageReached
                override fun isLastPage(): Boolean = loading
                // The flag is raised before the page number goes up, and loadNextPage undoes both
                // when the device is offline.
                override fun loadMoreItems() {
                    this@WardrobeOrdersListActivity.loading = true
                    currentPage++
                    loadNextPage()
                }
            })
    }

    /**
     * Starts a full reload when the network is available; otherwise shows the no-internet layout
     * and stops the refresh spinner.
     */
    private fun loadOrders() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter.setLoading(true)
            fetchFirstPage()
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun fetchFirstPage() {
        swipeRefreshLayout.isRefreshing = true
        val sp = PPSharedPreference.getInstance()
        // The token is read from shared preferences on every request, so a token saved after this
        // screen opened is still used.
        val auth = sp.getPreferences().getString("auth_token", "")

        currentPage = 1  // Reset to first page
        // The request sends the stored token, fixed client values and currentPage; the result
        // arrives asynchronously in the RestCallBack below.
        PostApiClient.getApi().getStoreOrders(auth, "ARTIST_ID_PLACEHOLDER", "android",
            "1.0.0", currentPage)
            .enqueue(object : RestCallBack<WardrobeResponse>() {
                override fun onSuccess(response: Response<WardrobeResponse>) {
                    // Paging is unlocked before the body is inspected, so every success path
                    // clears the flag, including the error toasts.
                    loading = false
                    swipeRefreshLayout.isRefreshing = false
                    val body = response.body()

                    // A null body, a true error flag and a status_code other than 200 each end in
                    // a different toast, and the list is left as it was.
                    if (body != null) {
                        if (!body.error) {
                            if (body.status_code == 200) {
                                layoutNoInternet.visibility = View.GONE
                                totalPages = response.body()!!.data.paginate_data.last_page

                                if (response.body()!!.data.lists != null) {
                                    if (response.body()!!.data.lists.size > 0) {
                                        swipeRefreshLayout.isRefreshing = false
                                        // Existing items are cleared before appending, so a
                                        // refresh replaces the list instead of duplicating it.
                                        if (adapter.itemCount > 0) {
                                            adapter.clearItems()
                                        }
                                        adapter.appendItems(response.body()!!.data.lists)
                                        // The adapter is attached to the RecyclerView here, on a
                                        // non-empty first page, and next-page loads append to it.
                                        rcvWardrobeOrders.adapter = adapter

                                        // For example, with page 1 and last_page 3 a loading
                                        // footer is added and more pages may load; with last_page
                                        // 1 no footer is added and lastPageReached becomes true.
                                        if (currentPage < response.body()!!.data.paginate_data.last_page) {
                                            adapter.addLoadingFooter()
                                            lastPageReached = false
                                        } else {
                                            lastPageReached = true
                                        }

                                    } else {
                                        // An empty first page clears old items, shows the no-data
                                        // layout and hides the whole refreshable list.
                                        if (adapter.itemCount > 0) {
                                            adapter.clearItems()
                                        }
                                        layoutNoData.visibility = View.VISIBLE
                                        layoutNoInternet.visibility = View.GONE
                                        swipeRefreshLayout.visibility = View.GONE
                                        swipeRefreshLayout.isRefreshing = false
                                    }
                                } else {
                                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(context, body.message, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(context, body.error_messages[0], Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(i: Int, msg: String) {
                    loading = false
                    swipeRefreshLayout.isRefreshing = false
                    // Any transport or HTTP failure shows the no-internet layout, whatever the
                    // actual cause.
                    layoutNoInternet.visibility = View.VISIBLE
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Called after the scroll listener has raised currentPage; offline, it undoes that step and
     * clears the flags so a later scroll can try the same page again.
     */
    private fun loadNextPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter.setLoading(true)
            layoutNoInternet.visibility = View.GONE
            fetchNextPage()
        } else {
            adapter.setLoading(false)
            loading = false
            currentPage--
            lastPageReached = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun fetchNextPage() {
        // Unlike fetchFirstPage, this does not reset currentPage; it requests the page number the
        // scroll listener set.
        swipeRefreshLayout.isRefreshing = true
        val sp = PPSharedPreference.getInstance()
        val auth = sp.getPreferences().getString("auth_token", "")

        PostApiClient.getApi().getStoreOrders(auth, "ARTIST_ID_PLACEHOLDER", "android",
            "1.0.0", currentPage)
            .enqueue(object : RestCallBack<WardrobeResponse>() {
                override fun onSuccess(response: Response<WardrobeResponse>) {
                    // Cleared first, so the scroll listener can start another load after any
                    // response.
                    loading = false
                    swipeRefreshLayout.isRefreshing = false
                    val body = response.body()

                    if (body != null) {
                        if (!body.error) {
                            if (body.status_code == 200) {
                                layoutNoInternet.visibility = View.GONE

                                if (response.body()!!.data.lists != null) {
                                    if (response.body()!!.data.lists.size > 0) {
                                        swipeRefreshLayout.isRefreshing = false
                                        // New rows are added after the existing ones, with no
                                        // clearing.
                                        adapter.appendItems(response.body()!!.data.lists)

                                        // The end of paging is judged against last_page, as in
                                        // the first-page load.
                                        if (currentPage != body.data.paginate_data.last_page) {
                                            // For example, on page 2 of 3 another footer is added;
                                            // on page 3 of 3 lastPageReached becomes true and no
                                            // footer is added.
                                            adapter.addLoadingFooter()
                                        } else {
                                            lastPageReached = true
                                        }
                                        Log.v(getLogTag(), " CurrentPage: "+currentPage+" TOTAL_PAGES : "+response.body()!!.data.paginate_data.total)

                                    } else {
                                        // An empty next page clears every item already shown, not
                                        // only the pending footer, and then shows a toast.
                                        if (adapter.itemCount > 0) {
                                            adapter.clearItems()
                                        }
                                        Toast.makeText(context,"No data found", Toast.LENGTH_SHORT).show()
                                        layoutNoInternet.visibility = View.GONE
                                        swipeRefreshLayout.isRefreshing = false
                                    }
                                } else {
                                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                                    // Stepping back means the next scroll asks for the same page
                                    // number again instead of skipping it.
                                    currentPage--
                                }
                            } else {
                                Toast.makeText(context,body.message, Toast.LENGTH_SHORT).show()
                                currentPage--
                            }
                        } else {
                            Toast.makeText(context, body.error_messages[0], Toast.LENGTH_SHORT).show()
                            currentPage--
                        }
                    } else {
                        Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                        currentPage--
                    }
                }

                override fun onError(i: Int, msg: String) {
                    // Rolls back the page number raised by the scroll listener, so the failed page
                    // is requested again on the next load.
                    currentPage--
                    loading = false
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                    Toast.makeText(context, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
                }
            })
    }

    // PaginationAdapterCallback implementation
    override fun onLoadMore() {
        // The activity's own load-more callback also restarts from page 1, just like the callback
        // given to the adapter.
        fetchFirstPage()
    }


    /**
     * Supplies the tag used by the Log.v call in fetchNextPage.
     */
    fun getLogTag(): String {
        return TAG
    }


    /**
     * Reports the end-of-pages flag that the response callbacks set.
     */
    fun isLastPage(): Boolean {
        return lastPageReached
    }

    /**
     * Reports whether a scroll-triggered load is waiting for its response.
     */
    fun isLoading(): Boolean {
        return loading
    }

    companion object {
        /**
         * Opens this screen from any activity without extras, since onCreate reads nothing from
         * the intent.
         */
        @JvmStatic
        fun start(callingActivity: Activity) {
            callingActivity.startActivity(Intent(callingActivity, WardrobeOrdersListActivity::class.java))
        }
    }
}
