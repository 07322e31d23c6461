/*
 * Shows a header image or video for one bucket above a two-column grid of store products, loading
 * more products as the user scrolls. onCreateView reads the bucket id and type from the arguments,
 * binds the views, and starts the first product page and the header requests side by side before
 * attaching listeners. The first page sets totalPages and replaces whatever the adapter holds.
 * After that, the scroll listener raises currentPage and calls fetchNextPage, which appends items
 * and steps the page back on failure. The loading flag, set by the listener and cleared by every
 * product response, keeps the listener from requesting again while a page is in flight.
 */
package com.jaltanex.celeb.wardrobe

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaltanex.celeb.R
import com.jaltanex.celeb.RazrApplication
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.BucketDetails
import com.jaltanex.celeb.models.BucketInnerContent
import com.jaltanex.celeb.models.MenuBucket
import com.jaltanex.celeb.models.WardrobeList
import com.jaltanex.celeb.models.WardrobeResponse
import com.jaltanex.celeb.retrofit.ApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.Utils
import com.bumptech.glide.Glide
import com.razrcorp.customui.GridSpacingItemDecoration
import retrofit2.Response

class FragmentWardrobe : Fragment(), PaginationAdapterCallback {

    /**
     * One-based page number sent to getProductList. loadFirstPage resets it to 1, the scroll
     * listener raises it before fetchNextPage runs, and a failed next-page request lowers it
     * again.
     */
    private var currentPage: Int = 1
    /**
     * Set to true once the final page has been appended, and back to false when the first page
     * replaces existing items.
     */
    private var lastPage: Boolean = false
    /**
     * True from the moment the scroll listener asks for more items until a product response or
     * error arrives; the listener reads it through isLoading.
     */
    private var loading: Boolean = false
    /**
     * Stays -1 until a first-page response supplies last_page. While it is -1, the listener's
     * currentPage <= totalPages check fails, so no next page is fetched before page one arrives
     * (currentPage 2 against -1 skips the fetch).
     */
    private var totalPages: Int = -1
    private lateinit var rcvWardrobeList: RecyclerView
    /**
     * Nullable because initViews builds it only when an activity is attached.
     */
    private var adapter: AdapterWardrobeList? = null
    private lateinit var rootView: View
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var layoutNoInternet: LinearLayout
    private lateinit var nestedscrollview: NestedScrollView
    private lateinit var headerlayout: ConstraintLayout
    private lateinit var ivHeaderVideo: ImageView
    private lateinit var ivPlay: ImageView
    /**
     * First entry of the header response, read by the header click listener and by playVideo; null
     * until loadHeader succeeds with a non-empty list.
     */
    private var bucketContent: BucketInnerContent? = null
    /**
     * Filled from the BUCKET_ID argument and sent to getBucketContents.
     */
    private var bucketId = ""
    /**
     * Filled from the BUCKET_TYPE argument and handed to the adapter.
     */
    private var bucketType = ""
    /**
     * Used as the analytics screen name and as the log tag.
     */
    private val SCREEN_NAME = "WardrobeList"

    companion object {
        @JvmStatic
        fun newInstance(bucketDetails: BucketDetails): Fragment {
            return FragmentWardrobe().apply {
                arguments = Bundle().apply {
                    putString("BUCKET_ID", bucketDetails._id)
                    putString("BUCKET_TYPE", bucketDetails.code)
                }
            }
        }
    }

    private lateinit var errorProgressBar: ProgressBar
    private lateinit var btnErrorRetry: Button


    /**
     * The order of calls matters. initViews must assign the lateinit views and the adapter before
     * loadFirstPage and loadHeader touch them, and setListeners needs the layoutManager that
     * initViews creates.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_wardrobe, container, false)

        // arguments!! throws if the fragment was built without newInstance. A missing key makes
        // getString return null, and toString turns that into the text "null".
        bucketId = arguments!!.getString("BUCKET_ID").toString()
        bucketType = arguments!!.getString("BUCKET_TYPE").toString()
        initViews()
        loadFirstPage()
        loadHeader()
        setListeners()

        return rootView
    }

    /**
     * Records a screen view with Utils and Firebase Analytics when the hint changes while the
     * fragment's view is showing. The check reads the fragment's own isVisible state rather than
     * the isVisibleToUser argument.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisible) {
            Utils.trackScreen(SCREEN_NAME)
            RazrApplication.firebaseAnalytics.setCurrentScreen(
                activity!!,
                SCREEN_NAME, null /* class override */
            )
        }
    }


    /**
     * Requests the bucket's contents and uses only the first list entry as the header. That entry
     * decides whether a video thumbnail with a play icon or a photo cover is shown.
     */
    private fun loadHeader() {
        ApiClient.getApi().getBucketContents(
            "YOUR_APP_ID", "android", bucketId, 1,
            1, "1.0.0"
        ).enqueue(object : RestCallBack<MenuBucket>() {
            override fun onSuccess(backInfoResponse: Response<MenuBucket>?) {
                val response: MenuBucket? = backInfoResponse?.body()
                if (response != null) {
                    if (response.status_code == 200) {
                        if (response.data.list != null) {
                            if (response.data.list.size > 0) {
                                // Kept so that a later header tap can tell whether there is a
                                // video to play and which URL to use.
                                bucketContent = response.data.list[0]
                                // For a video entry the play icon is shown and the video thumbnail
                                // is loaded. Any other type loads the photo cover.
                                val image = if (response.data.list[0].type.equals("video")) {
                                    ivPlay.visibility = View.VISIBLE
                                    response.data.list[0].video.thumb
                                } else {
                                    response.data.list[0].photo.cover
                                }
                                // Skips the image load when the fragment is detached. Glide is
                                // given the application context rather than the activity.
                                activity?.let {
                                    Glide.with(it.applicationContext).load(image)
                                        .placeholder(R.drawable.wardrobe_placeholder).into(ivHeaderVideo)
                                }
                            } else {
                                // An empty list hides the whole header, leaving only the grid.
                                headerlayout.visibility = View.GONE
                            }

                            Utils.logEvent(screenName, "wardrobe bucket content", "Success")
                        } else {
                            Toast.makeText(
                                context, context!!.getString(
                                    (R.string.str_something_wrong)
                                ), Toast.LENGTH_SHORT
                            ).show()
                        }

                    } else {
                        Utils.logEvent(screenName, "wardrobe bucket content", "Error : not 200 ")
                        Toast.makeText(
                            context, context!!.getString(
                                (R.string.str_something_wrong)
                            ), Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Utils.logEvent(screenName, "wardrobe bucket content", "Error : Null ")
                    Toast.makeText(
                        context,
                        backInfoResponse?.body()?.message
                            ?: context?.getString(R.string.str_something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Called by RestCallBack with an error code and message; the message is shown as is
            // and logged.
            override fun onError(errorCode: Int, msg: String) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                Utils.logEvent(screenName, "wardrobe bucket content", msg)
            }
        })
    }

    /**
     * Exposes SCREEN_NAME; every logEvent call in this class uses it as the screen name.
     */
    val screenName: String
        get() = SCREEN_NAME


    /**
     * Fetches page 1 of the "store" product list. On success it replaces the adapter contents,
     * records totalPages, and then either adds a loading footer or marks the last page.
     */
    private fun loadFirstPage() {

        // The refresh spinner shows while the request runs, and each outcome in the callback turns
        // it off again.
        swipeRefreshLayout.isRefreshing = true
        currentPage = 1
        ApiClient.getApi().getProductList(
            "YOUR_APP_ID", "android", "1.0.0",
            currentPage, "store"
        ).enqueue(object : RestCallBack<WardrobeResponse>() {

            override fun onSuccess(response: Response<WardrobeResponse>) {
                // Clears the scroll gate on every successful HTTP response, whatever the body
                // contains.
                setLoading(false)
                swipeRefreshLayout.isRefreshing = false
                val wardrobeResponse = response.body()
                if (wardrobeResponse != null) {
                    if (!wardrobeResponse.error) {
                        if (wardrobeResponse.status_code == 200) {
                            layoutNoInternet.visibility = View.GONE
                            // totalPages is stored before the list is checked, so an empty first
                            // page still sets the page bound.
                            totalPages = wardrobeResponse.data.paginate_data.last_page
                            if (wardrobeResponse.data.lists != null) {
                                if (wardrobeResponse.data.lists.size > 0) {
                                    swipeRefreshLayout.isRefreshing = false

                                    // Existing items are present only on a refresh or a repeat
                                    // load. They are cleared so the new first page replaces them
                                    // instead of being added after them, and lastPage is reset.
                                    if (adapter!!.itemCount > 0) {
                                        adapter!!.clearItems()
                                        adapter!!.notifyDataSetChanged()
                                        setLastPage(false)
                                    }

                                    adapter?.let {
                                        it.appendItems(
                                            (wardrobeResponse.data.lists)
                                        )
                                    }

                                    // The same adapter instance is attached again after each
                                    // successful first page.
                                    rcvWardrobeList.setAdapter(adapter)

                                    // Example: with totalPages 3 and currentPage 1, a loading
                                    // footer is added. With totalPages 1, no footer is added and
                                    // lastPage becomes true.
                                    if (currentPage < totalPages) adapter!!.addLoadingFooter() else setLastPage(
                                        true
                                    )
                                    Utils.logEvent(
                                        screenName,
                                        "API Pagination Number $currentPage",
                                        "Success"
                                    )
                                    Log.v(
                                        screenName,
                                        " CurrentPage: " + currentPage + " TOTAL_PAGES : " + wardrobeResponse.data.paginate_data.total
                                    )
                                } else {
                                    Utils.logEvent(
                                        screenName,
                                        "API Pagination Number $currentPage",
                                        "No Data Found"
                                    )
                                    Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT)
                                        .show()
                                    layoutNoInternet.visibility = View.GONE
                                    swipeRefreshLayout.isRefreshing = false
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    R.string.str_something_wrong,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        } else {
                            Utils.logEvent(
                                screenName,
                                "API Pagination Number $currentPage",
                                "Error : not 200"
                            )
                            Toast.makeText(
                                activity,
                                wardrobeResponse.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // When the error flag is set, the first entry of error_messages is shown.
                        Toast.makeText(
                            activity,
                            wardrobeResponse.error_messages[0],
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else {
                    Utils.logEvent(screenName, "API Pagination Number $currentPage", "Error : Null")
                    Toast.makeText(
                        activity,
                        R.string.str_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // A failed request shows the no-internet layout under the grid and clears both the
            // spinner and the scroll gate.
            override fun onError(errorCode: Int, msg: String) {
                setLoading(false)
                swipeRefreshLayout.isRefreshing = false
                layoutNoInternet.visibility = View.VISIBLE
                Toast.makeText(
                    activity,
                    R.string.str_something_wrong,
                    Toast.LENGTH_SHORT
                ).show()

                Utils.logEvent(screenName, "API Pagination Number $currentPage", msg)
            }

        })
    }

    /**
     * Appends the page held in currentPage to the adapter instead of replacing its contents. It is
     * called by the scroll listener and by the adapter's own PaginationAdapterCallback.
     */
    private fun fetchNextPage() {

        // Uses the currentPage value the scroll listener has already increased. This method only
        // steps the page number back when the request fails.
        swipeRefreshLayout.isRefreshing = true
        ApiClient.getApi().getProductList(
            "YOUR_APP_ID", "android", "1.0.0", currentPage,
            "store"
        ).enqueue(object : RestCallBack<WardrobeResponse>() {
            override fun onSuccess(response: Response<WardrobeResponse>) {
                setLoading(false)
                swipeRefreshLayout.isRefreshing = false
                val wardrobeResponse = response.body()
                // Unlike loadFirstPage, this method does not check the error flag; a null body or
                // any status other than 200 goes to the failure branch.
                if ((wardrobeResponse != null) && (wardrobeResponse.status_code == 200)) {
                    layoutNoInternet.visibility = View.GONE
                    if (wardrobeResponse.data.lists != null) {
                        if (wardrobeResponse.data.lists.size > 0) {
                            swipeRefreshLayout.isRefreshing = false
                            adapter!!.appendItems(
                                (wardrobeResponse.data.lists)
                            )
                            // Compares with != instead of <. Example: with totalPages 3,
                            // currentPage 2 adds a footer and currentPage 3 marks the last page.
                            if (currentPage != totalPages) adapter!!.addLoadingFooter() else setLastPage(true)
                            Utils.logEvent(
                                screenName,
                                "API Pagination Number $currentPage",
                                "Success"
                            )
                            Log.v(
                                screenName,
                                " CurrentPage: " + currentPage + " TOTAL_PAGES : " + wardrobeResponse.data.paginate_data.total
                            )
                        } else {
                            Utils.logEvent(
                                screenName,
                                "API Pagination Number $currentPage",
                                "No Data Found"
                            )
                            Toast.makeText(activity, "No data found", Toast.LENGTH_SHORT).show()
                            layoutNoInternet.visibility = View.GONE
                            swipeRefreshLayout.isRefreshing = false
                        }
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.str_something_wrong,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Stepping back lets the next scroll ask for the same page again. Example:
                        // 2 was raised to 3, the request failed, so currentPage returns to 2 and
                        // the next scroll raises it to 3 again.
                        currentPage -= 1
                    }

                } else {
                    Utils.logEvent(
                        screenName,
                        "API Pagination Number $currentPage",
                        "Error : Null or not 200"
                    )
                    Toast.makeText(activity, wardrobeResponse?.message, Toast.LENGTH_SHORT)
                        .show()
                    currentPage -= 1
                }
            }

            // A network failure also steps the page back, so the page is requested again once the
            // connection returns.
            override fun onError(errorCode: Int, msg: String) {
                setLoading(false)
                swipeRefreshLayout.isRefreshing = false
                layoutNoInternet.visibility = View.VISIBLE
                Toast.makeText(
                    activity,
                    R.string.str_something_wrong,
                    Toast.LENGTH_SHORT
                ).show()
                Utils.logEvent(screenName, "API Pagination Number $currentPage", msg)
                currentPage -= 1
            }

        })
    }

    /**
     * The fragment's own PaginationAdapterCallback reloads from page 1. The adapter is given a
     * separate callback that calls fetchNextPage.
     */
    override fun onLoadMore() {
        loadFirstPage()
    }

    /**
     * Binds every lateinit view and builds the grid and the adapter. Nothing else may touch those
     * fields before this method runs.
     */
    private fun initViews() {
        rcvWardrobeList = rootView.findViewById(R.id.rcv_wardrobe_list)
        layoutNoInternet =
            rootView.findViewById<LinearLayout>(com.sapnasappuofficialapp.R.id.layoutNoInternet)
        swipeRefreshLayout =
            rootView.findViewById(com.sapnasappuofficialapp.R.id.swipeRefreshLayout)
        nestedscrollview = rootView.findViewById(R.id.nestedscrollview)
        headerlayout = rootView.findViewById(R.id.headerlayout)
        ivHeaderVideo = rootView.findViewById(R.id.iv_header_video)
        ivPlay = rootView.findViewById(R.id.iv_play)

        errorProgressBar =
            rootView.findViewById(com.sapnasappuofficialapp.R.id.errorProgressBar)
        btnErrorRetry =
            rootView.findViewById(com.sapnasappuofficialapp.R.id.btn_error_retry)

        // Two-column grid. The spacing decoration is given the same 2 as the span count, with an 8
        // spacing.
        layoutManager = GridLayoutManager(activity, 2)
        rcvWardrobeList.layoutManager = layoutManager
        rcvWardrobeList.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                8, true
            )
        )

        // The adapter stays null when no activity is attached at this point.
        adapter = activity?.let {
            AdapterWardrobeList(
                it,
                object : PaginationAdapterCallback {
                    override fun onLoadMore() {
                        fetchNextPage()
                    }
                },
                object : ClickItemPosition {
                    override fun onItemClick2(
                        position: Int,
                        index: Int,
                        item: Any?
                    ) {
                        activity?.let {
                            if (item != null)
                                // Clicks with a null item are ignored. Any other item is cast to
                                // WardrobeList and opened in WardrobeDetailsActivity.
                                WardrobeDetailsActivity.launch(it, item as WardrobeList)
                        }
                    }
                },
                bucketType
            )
        }

        rcvWardrobeList.setHasFixedSize(true)
    }

    /**
     * Read by the scroll listener to decide whether another page may be requested.
     */
    fun isLoading(): Boolean {
        return loading
    }


    /**
     * Opens ExoplayerView with the header entry's video URL and cover. The header click listener
     * calls it only when bucketContent has type "video".
     */
    private fun playVideo() {
        val i = Intent(activity, ExoplayerView::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.putExtra("VIDEO_URL", bucketContent?.video?.url)
        i.putExtra("COVER_IMG", bucketContent?.video?.cover)
        i.putExtra("VIDEO_NAME", "Wardrobe video")
        i.putExtra("VIDEO_ID", "")
        activity?.startActivity(i)
    }


    private fun setListeners() {

        // Pull to refresh reloads page 1 only when a network is available. Otherwise it stops the
        // spinner and shows the no-internet layout.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (Utils.isNetworkAvailable(activity)) {
                    loadFirstPage()
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    layoutNoInternet.visibility = View.VISIBLE
                }
            }
        })


        // The grid sits inside a NestedScrollView, so paging is driven by the outer scroll view
        // using the grid's layoutManager. The two overrides provide the loading gate and the
        // action to take when more items are wanted.
        nestedscrollview.setOnScrollChangeListener(object :
            NestedScrollViewPaginationListener(layoutManager) {
            override fun isLoading(): Boolean {
                return this@FragmentWardrobe.isLoading()
            }

            override fun loadMoreItems() {
                // The flag and the page number change before the bound check. Example: with
                // totalPages 3 and currentPage 3, currentPage becomes 4, nothing is fetched, and
                // loading stays true.
                setLoading(true)
                currentPage += 1
                if (currentPage <= totalPages) fetchNextPage()
            }
        })


        // Taps before the header has loaded, or on a photo header, do nothing.
        headerlayout.setOnClickListener {
            if (bucketContent != null) {
                if (bucketContent!!.type.equals("video"))
                    playVideo()
            }
        }

    }

    /**
     * Records whether the final page has been appended.
     */
    fun setLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
    }

    /**
     * Called with true by the scroll listener and with false by each product response.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }


    /**
     * Only delegates to super. The lateinit view fields keep their old views until the next
     * onCreateView assigns new ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
