/*
 * Shows public greetings from the paged getPublicGreetings endpoint in a three-column grid, with a
 * shimmer placeholder while the first page loads. onCreate calls initViews, which wires the views,
 * the refresh and retry handlers and a PaginationScrollListener, builds the adapter and then calls
 * refreshData for page 1. Later pages come from the scroll listener or the adapter's onLoadMore
 * callback, through loadNextPage and fetchNextPage, and are appended to the same adapter. The
 * isLoading and isLastPage flags and currentPage are shared by the listener and both fetch
 * callbacks, and together they decide whether another page is requested.
 */
package com.jaltanex.celeb.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaltanex.celeb.R
import com.jaltanex.celeb.adapter.PublicCelebyteListAdapter
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.GreetingsList
import com.jaltanex.celeb.retrofit.ApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.PaginationScrollListener
import com.jaltanex.celeb.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout
import com.razrcorp.customui.AppSharedPreference

import kotlin.jvm.JvmStatic

import retrofit2.Response

/**
 * Every view field is lateinit and assigned in initViews, so none of them may be read before
 * onCreate has run it.
 */
class PublicCelebyteListActivity : RazrActivity() {
    /**
     * Created in initViews and dereferenced with !! by every loader, so no loader may run before
     * the adapter is built.
     */
    private var adapter: PublicCelebyteListAdapter? = null
    private lateinit var rv_celebytes: RecyclerView
    private lateinit var tv_no_results: TextView
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var errorProgressBar: ProgressBar
    private lateinit var shimmer_view_container: ShimmerFrameLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var btn_error_retry: Button
    /**
     * Read by the scroll listener, where true stops further page requests; both fetch callbacks
     * set it to true once the page equal to paginate.lastPage has been shown.
     */
    var isLoading = false
    /**
     * Set to true in loadMoreItems while a page request is pending and set back to false by each
     * fetch response and by the offline branch of loadNextPage, so the listener does not fire
     * twice for the same page.
     */
    var isLastPage = false
    val TAG = "PublicCelebyteList"
    /**
     * The page number sent to the API, starting at 1; fetchFirstPage resets it to 1 and
     * loadMoreItems advances it.
     */
    private var currentPage = 1
    /**
     * Holds -1 until a successful first page stores paginate.lastPage in it.
     */
    private var totalPages = -1

    companion object {
        /**
         * Launches the screen with a plain Intent that carries no extras.
         */
        @JvmStatic
        fun start(callingActivity: Activity) {
            callingActivity.startActivity(Intent(callingActivity, PublicCelebyteListActivity::class.java))
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_public_celebyte_list)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            onBackPressed()
        }

        initViews()
    }


    fun initViews() {
        tv_no_results = findViewById(R.id.tv_no_results)
        shimmer_view_container = findViewById(R.id.shimmer_view_container)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        btn_error_retry = findViewById(R.id.btn_error_retry)
        layoutNoInternet = findViewById(R.id.layoutNoInternet)
        rv_celebytes = findViewById(R.id.rv_celebytes)
        errorProgressBar = findViewById(R.id.errorProgressBar)


        // When online, a pull reloads from page 1; when offline, it only stops the spinner and
        // keeps the items already shown.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(applicationContext)) {
                refreshData()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        // The 3-column grid manager is set first, so the scroll listener reads from it
        rv_celebytes.layoutManager = GridLayoutManager(AppSharedPreference.instance, 3)
        // The cast succeeds because GridLayoutManager is a subclass of LinearLayoutManager.
        rv_celebytes.addOnScrollListener(object :
            PaginationScrollListener(rv_celebytes.layoutManager as LinearLayoutManager) {
            override fun isLoading(): Boolean {
                return this@PublicCelebyteListActivity.isLoading
            }

            override fun isLastPage(): Boolean {
                return this@PublicCelebyteListActivity.isLastPage
            }

            override fun loadMoreItems() {
                // Setting isLastPage to true blocks the listener until the fetch response or the
                // offline branch resets it to false.
                this@PublicCelebyteListActivity.isLastPage = true
                // When online, currentPage is advanced before the request, and fetchNextPage sends
                // this incremented value.
                if (Utils.isNetworkAvailable(applicationContext)) currentPage += 1

                loadNextPage()
            }
        })
        // Retry goes through refreshData, so the network is checked again before page 1 is
        // requested.
        btn_error_retry.setOnClickListener {
            refreshData()
        }

        rv_celebytes.setHasFixedSize(true)
        // The adapter must be built before the refreshData call at the end of this method, because
        // refreshData dereferences it with !!. onLoadMore calls loadNextPage without advancing
        // currentPage, so it requests the current page number again.
        adapter = PublicCelebyteListAdapter(this, object : PaginationAdapterCallback {
            override fun onLoadMore() {
                loadNextPage()
            }
        },object : ClickItemPosition {
            override fun onItemClick2(position: Int, subPosition: Int, data: Any) {

            }
        })

        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimaryLight))
        shimmer_view_container.setAutoStart(true)
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.setAngle(ShimmerFrameLayout.MaskAngle.CW_180)
        shimmer_view_container.setTilt(180F)
        shimmer_view_container.setMaskShape(ShimmerFrameLayout.MaskShape.LINEAR)

        refreshData()
    }

    /**
     * When online, marks the adapter as loading, hides the no-internet layout and fetches
     * currentPage. When offline, it clears all the loading flags so the listener can try again
     * later; loadMoreItems makes the same network check, so currentPage is not advanced in that
     * case.
     */
    private fun loadNextPage() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.loadingMore = true
            layoutNoInternet.visibility = View.GONE
            fetchNextPage()
        } else {
            adapter!!.loadingMore = false
            isLoading = false
            isLastPage = false
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Requests currentPage and appends the result to the adapter, leaving the items already shown
     * in place.
     */
    fun fetchNextPage() {
        ApiClient.getApi().getPublicGreetings(
            "YOUR_APP_ID",
            "android",
            "1.0.0",
            currentPage
        ).enqueue(object : RestCallBack<GreetingsList>() {
            override fun onSuccess(response: Response<GreetingsList>) {
                // The footer is removed first so the new items follow the last real item, and it
                // is added back after them only if more pages remain.
                adapter!!.removeLoadingFooter()
                isLastPage = false
                response.body()?.let {
                    if (it.statusCode != null && it.statusCode == 200) {
                        // A 200 response with an empty list appends nothing and does not restore
                        // the footer.
                        if (it.data!!.list!!.size > 0) {
                            val results = it.data!!.list!!
                            adapter!!.addItems(results)
                            // The footer is added again unless currentPage equals paginate.lastPage.
                            // When they are equal, isLoading is left true, which stops the
                            // listener from asking for more.
                            if (currentPage != it.data!!.paginate!!.lastPage) {
                                adapter!!.addLoadingFooter()
                            } else {
                                // For example, with lastPage 3, the response for page 2 adds the
                                // footer again, while the response for page 3 sets isLoading and
                                // stops pagination.
                                isLoading = true
                            }
                        }


                    } else {
                        // On a non-200 status the server's message is shown, and the footer stays
                        // removed.
                        val message = it.message
                        Toast.makeText(
                            this@PublicCelebyteListActivity,
                            message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } ?: kotlin.run {
                    // A null body, as when the response failed to parse, gets the generic error
                    // toast.
                    Toast.makeText(
                        this@PublicCelebyteListActivity,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            // Clears isLastPage and the adapter's loading state so that scrolling can request a
            // page again, and shows the callback's message using the application context.
            override fun onError(code: Int, msg: String) {
                isLastPage = false
                adapter!!.loadingMore = false
                Toast.makeText(
                    this@PublicCelebyteListActivity.applicationContext,
                    msg,
                    Toast.LENGTH_SHORT
                ).show()
            }

        })


    }


    /**
     * When offline, it shows the no-internet layout and hides the shimmer and the no-results text,
     * so only that layout is visible.
     */
    private fun refreshData() {
        if (Utils.isNetworkAvailable(applicationContext)) {
            adapter!!.loadingMore = true
            fetchFirstPage()
        } else {
            layoutNoInternet.visibility = View.VISIBLE
            swipeRefreshLayout.isRefreshing = false
            shimmer_view_container.stopShimmerAnimation()
                tv_no_results.visibility = View.GONE
            shimmer_view_container.visibility = View.GONE
        }
    }


    /**
     * Shows both the progress bar and the refresh spinner, then resets currentPage to 1 so that a
     * refresh always starts from the first page.
     */
    fun fetchFirstPage() {
        errorProgressBar.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = true
        currentPage = 1
        ApiClient.getApi().getPublicGreetings(
            "YOUR_APP_ID",
            "android",
            "1.0.0",
            currentPage
        )

            .enqueue(object : RestCallBack<GreetingsList>() {
                override fun onSuccess(response: Response<GreetingsList>) {
                    isLastPage = false
                    // The placeholders are hidden on every successful callback, whatever the body
                    // holds.
                    shimmer_view_container.stopShimmerAnimation()
                    shimmer_view_container.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                    errorProgressBar.visibility = View.GONE
                    response.body()?.let { celebyteList ->
                        if (celebyteList.statusCode != null && celebyteList.statusCode == 200) {
                            layoutNoInternet.visibility = View.GONE
                            errorProgressBar.visibility = View.GONE
                            tv_no_results.visibility=View.GONE
                            totalPages = response.body()!!.data.paginate.lastPage
                            response.body()!!.data.list?.let {celebyteList ->
                                if (celebyteList.size>0){
                                    swipeRefreshLayout.isRefreshing = false
                                    // Existing items are cleared so that a refresh replaces the
                                    // grid instead of appending to it.
                                    if (adapter!!.itemCount>0) {
                                        adapter!!.clearItems()
                                    }
                                    adapter?.addItems(response.body()!!.data.list)
                                    // The adapter is attached to the RecyclerView only here, when
                                    // a non-empty first page arrives.
                                    rv_celebytes.adapter = adapter
                                    // For example, with lastPage 1, page 1 is not below it, so no
                                    // footer is added and isLoading becomes true; with lastPage 4,
                                    // a footer is added and isLoading becomes false.
                                    if (currentPage < response.body()!!.data.paginate.lastPage) {
                                        adapter!!.addLoadingFooter()
                                        isLoading = false
                                    } else {
                                        isLoading = true
                                    }
                                    // This logs paginate.total, not lastPage.
                                    Log.v(TAG, " CurrentPage: $currentPage TOTAL_PAGES : ${response.body()!!.data.paginate.total}")

                                }else{
                                    // An empty first page clears any old items and shows the
                                    // no-results text in place of the grid.
                                    if (adapter!!.itemCount>0){
                                        adapter!!.clearItems()
                                    }
                                    tv_no_results.visibility=View.VISIBLE
                                    layoutNoInternet.visibility=View.GONE
                                    swipeRefreshLayout.isRefreshing = false
                                    shimmer_view_container.visibility = View.GONE
                                }



                            } ?: kotlin.run {
                                // Reached when the status is 200 but data.list is null.
                                Toast.makeText(this@PublicCelebyteListActivity,R.string.str_something_wrong,Toast.LENGTH_SHORT).show()
                            }

                        } else {
                            // On a non-200 status, the server's message is shown for a long
                            // duration.
                            Toast.makeText(
                                this@PublicCelebyteListActivity,
                                celebyteList.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    } ?: kotlin.run {
                        Toast.makeText(this@PublicCelebyteListActivity, R.string.txt_something_wrong, Toast.LENGTH_LONG)
                            .show()
                    }
                }

                // Shows the generic error string instead of msg, and leaves the shimmer and the
                // progress bar in their current state.
                override fun onError(code: Int, msg: String) {
                    isLastPage = false
                    swipeRefreshLayout.isRefreshing = false
                    Toast.makeText(
                        this@PublicCelebyteListActivity,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

            })

    }
}
