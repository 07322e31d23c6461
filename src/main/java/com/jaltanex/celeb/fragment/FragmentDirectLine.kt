/*
 * Runs a paid one-to-one chat screen. It makes sure a chat room id is stored, loads the message
 * history page by page into a reversed RecyclerView, and sends text, sticker or photo messages
 * that cost wallet coins. loadContent picks the path: signed-out users get two local welcome
 * messages, users without a stored room id get a room created first, and everyone else gets the
 * first history page. Scrolling toward older messages raises currentPage and fetches the next
 * page; loadingMore, isLastPage and currentPage together stop duplicate requests and roll the page
 * back on failure. Every send, whether started here or by the sticker and photo helpers, ends in
 * onSendResponse or onSendFailed, which restore the idle state, adjust the cached balance and
 * insert returned messages at the bottom.
 */
package com.jaltanex.celeb.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.celeb.R
import com.jaltanex.celeb.RazrApplication
import com.jaltanex.celeb.activity.HomeScreen
import com.jaltanex.celeb.adapter.AdapterDirectLine
import com.jaltanex.celeb.commonclasses.PPSharedPreference
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.BucketDetails
import com.jaltanex.celeb.models.BucketInnerContent
import com.jaltanex.celeb.models.ChatMessage
import com.jaltanex.celeb.models.HomeModel
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem
import com.jaltanex.celeb.retrofit.PostApiClient
import com.jaltanex.celeb.retrofit.RestCallBack
import com.jaltanex.celeb.utils.DLPhotosHandler
import com.jaltanex.celeb.utils.DLStickersHandler
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.RemoteConfigUtil
import com.jaltanex.celeb.utils.ReversePaginationScrollListeners
import com.jaltanex.celeb.utils.Utils
import com.sapnasappuofficialapp.R as AppR

import retrofit2.Response

/**
 * AdapterDirectLine is built with this fragment as its PaginationAdapterCallback, so onLoadMore
 * below is a second way, besides the scroll listener, to ask for the next history page.
 */
class FragmentDirectLine : Fragment(), PaginationAdapterCallback {

    private lateinit var rcvChats: RecyclerView
    private lateinit var llm: LinearLayoutManager
    private val tag = "FragmentDirectLine"

    private var bucketId: String? = null
    private var bucketType: String? = null
    private var bucketName: String? = null

    /**
     * Set to true as soon as a next page is requested and cleared when that request returns or
     * fails for lack of network; the scroll listener reads it so that only one page request runs
     * at a time.
     */
    private var loadingMore = false
    /**
     * Becomes true once a fetched page equals the server's last page; the scroll listener then
     * stops asking for more, and a fresh first-page load with items resets it.
     */
    private var isLastPage = false
    /**
     * Starting value only; fetchLatestMessages overwrites it with the server's paginate.lastPage.
     */
    private var lastPage = 5
    private val pageSize = 5
    /**
     * Page numbers start at 1. The number is raised before each next-page request and lowered
     * again when that request cannot run or fails, so the same page is asked for again later.
     */
    private var currentPage = 1
    private lateinit var adapterDirectLine: AdapterDirectLine
    /**
     * Defaults to 500 and is replaced from the artist config in bindViews; it drives the input
     * length filter, the counter text and the welcome texts.
     */
    private var maxMessageLength = 500
    /**
     * -1 means no price is configured, which blocks sending and disables the send button; 0 also
     * disables the button; a positive value is the cost of one text or photo message.
     */
    private var coinsPerMessage = -1
    /**
     * Read from shared preferences once, when the fragment object is constructed; it is sent with
     * room creation and with every message post.
     */
    private var authToken: String? = PPSharedPreference.getInstance().preferences.getString("auth_token", "")
    /**
     * Filled from the stored "room_id" preference by fetchLatestMessages; fetchMessagePage and
     * sendMessage use whatever value was last loaded.
     */
    private var roomId: String = ""
    /**
     * Set to the host activity in onCreate; later code casts it to HomeScreen and Activity, so the
     * fragment must live inside a HomeScreen.
     */
    private lateinit var mContext: Context
    private lateinit var llySendMsg: RelativeLayout
    private lateinit var edtMessage: EditText
    private lateinit var ivSend: ImageView
    private lateinit var llyCoinsText: LinearLayout
    private lateinit var pbCoinsText: ProgressBar
    private lateinit var txtSendCoins: TextView
    private lateinit var ivArmsCoins: ImageView
    private lateinit var pbDirect: ProgressBar
    private lateinit var mainView: RelativeLayout
    private lateinit var txtMsgSize: TextView
    private lateinit var errorProgressBar: ProgressBar
    private lateinit var btnErrorRetry: Button
    private lateinit var layoutNoInternet: LinearLayout
    private var screenName: String = "Home Direct Line Screen"

    // Handler for pagination delay
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single runnable instance, posted by the scroll listener with a 100 ms delay, that runs the
     * network check and the next-page fetch.
     */
    private val loadMoreRunnable = Runnable { checkNetworkAndLoad() }
    /**
     * Kept in step with setSendingState; the send click refuses a new text while a send is in
     * flight.
     */
    private var isSending = false
    private lateinit var ivStickers: ImageView
    private lateinit var rlStickersContainer: View
    private lateinit var llSendContainer: ViewGroup
    private lateinit var ivCloseSticker: View
    /**
     * Starts true and is cleared only by the close icon; after that, no listener in this class
     * shows the upfront sticker strip again while this fragment lives.
     */
    private var showUpfrontStickers = true
    private lateinit var llUpfrontStickers: View
    private lateinit var tvMoreStickers: View
    private lateinit var rcvUpfrontStickers: View
    private lateinit var vpGiftGrid: View
    /**
     * Both flags are read from remote config in onCreateView before bindViews, which already uses
     * photoEnabled to show the attachment icon.
     */
    private var stickersEnabled: Boolean = false
    private var photoEnabled: Boolean = false
    private lateinit var ivAttachment: View
    private lateinit var dlStickersHandler: DLStickersHandler
    private lateinit var dlPhotosHandler: DLPhotosHandler
    /**
     * Message kind codes passed through sendMessage, onSendResponse and onSendFailed to choose the
     * request fields, the analytics labels and which price is deducted.
     */
    val typeText = 1
    val typeSticker = 2
    val typePhoto = 3

    /**
     * newInstance stores the bucket id, code and name under the keys that onCreateView reads back,
     * so fragments should be created through it.
     */
    companion object {
        @JvmStatic
        fun newInstance(bucketDetails: BucketDetails): Fragment {
            return FragmentDirectLine().apply {
                arguments = Bundle().apply {
                    putString("BUCKET_ID", bucketDetails._id)
                    putString("BUCKET_TYPE", bucketDetails.code)
                    putString("BUCKET_NAME", bucketDetails.name)
                }
            }
        }
    }

    /**
     * Every activity result is handed to the photo handler, which needs dlPhotosHandler to have
     * been created in onCreateView first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dlPhotosHandler.onImagePicked(resultCode, requestCode, data)
    }

    /**
     * Keeps the host activity as the context for toasts, API callbacks and casts; the fragment
     * must already be attached here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The arguments set by newInstance are required here. The screen name is built from the
        // bucket code, for example a code "dl" gives "Home dl Screen".
        bucketId = arguments!!.getString("BUCKET_ID")
        bucketType = arguments!!.getString("BUCKET_TYPE")
        bucketName = arguments!!.getString("BUCKET_NAME")
        screenName = "Home $bucketType Screen"

        val view = inflater.inflate(R.layout.activity_direct_line, container, false)
        // Read before bindViews so that the attachment icon can be shown there and the sticker and
        // photo listeners know whether their features are on.
        stickersEnabled = RemoteConfigUtil.getInstance().getBooleanConfig("enable_directline_stickers")
        photoEnabled = RemoteConfigUtil.getInstance().getBooleanConfig("enable_directline_send_photo")
        bindViews(view)
        // Must follow bindViews because the sticker handler is given llSendContainer, which is
        // only found there.
        dlStickersHandler = DLStickersHandler(context, this, llSendContainer)
        dlPhotosHandler = DLPhotosHandler(this)

        // Listeners are attached before loadContent starts the network calls whose callbacks
        // update these same views and the adapter.
        setupListeners()
        loadContent()
        return view
    }

    /**
     * Permission results go to the photo handler first, and the base implementation is called
     * after that.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        dlPhotosHandler.onRequestPermissionsResult(requestCode, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Reports screenName to the app's screen logging and to Firebase Analytics whenever the
     * fragment is visible at the moment the hint is set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisible) {
            Utils.logScreen(screenName)
            RazrApplication.firebaseAnalytics.setCurrentScreen(
                activity as Activity,
                screenName,
                null
            )
        }
    }

    /**
     * Loads the page in currentPage for roomId. On success it stops the adapter's loading state,
     * clears loadingMore and adds the page's items, then either adds a loading row or marks the
     * last page.
     */
    private fun fetchMessagePage() {
        val queryMap = HashMap<String, String>()
        queryMap["page"] = currentPage.toString()
        queryMap["platform"] = "android"
        queryMap["v"] = "1.0.0"
        PostApiClient.getApi().getMessageHistory(roomId, queryMap).enqueue(object : RestCallBack<HomeModel>() {
            override fun onSuccess(response: Response<HomeModel>) {
                adapterDirectLine.loadFinished()
                loadingMore = false
                response.body()?.let {
                    if (it.statusCode != null && it.statusCode == 200) {
                        if (it.data.list.size > 0) {
                            // The page is walked from its last index down to 0; for example, a
                            // page of 5 entries is added as entries 4, 3, 2, 1 and then 0.
                            for (i in it.data.list.size - 1 downTo 0) {
                                adapterDirectLine.addItem(response.body()!!.data.list[i])
                            }
                            // Example: if currentPage is 3 and the server reports lastPage 3,
                            // isLastPage becomes true, no loading row is added, and the scroll
                            // listener stops requesting pages.
                            if (currentPage != response.body()!!.data.paginate.lastPage) {
                                adapterDirectLine.addLoadingItem()
                            } else {
                                isLastPage = true
                            }
                            Utils.logEvent(screenName, "API Pagination Number $currentPage", "Success")
                        } else {
                            Utils.logEvent(screenName, "API Pagination Number $currentPage", "No data found")
                        }
                    } else {
                        Utils.logEvent(screenName, "API Pagination Number $currentPage", "Error : Null or not 200")
                    }
                } ?: Utils.logEvent(screenName, "API Pagination Number $currentPage", "Error : Null or not 200")
            }

            override fun onError(code: Int, msg: String?) {
                // The loading state is reset and the page number moved back, so the next scroll or
                // the retry row asks for the same page again.
                adapterDirectLine.setLoading(false)
                loadingMore = false
                currentPage--
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                Utils.logEvent(screenName, "API Pagination Number $currentPage", msg)
            }
        })
    }

    /**
     * Fetches the first page of messages, clears any existing items,
     * and populates the RecyclerView and input state.
     */
    private fun fetchLatestMessages() {
        // Always restarts at page 1. The room id is re-read from preferences on every call, so an
        // id just stored by createRoom is used at once.
        errorProgressBar.visibility = View.VISIBLE
        pbDirect.visibility = View.VISIBLE
        currentPage = 1
        val queryMap = HashMap<String, String>()
        queryMap["page"] = currentPage.toString()
        queryMap["platform"] = "android"
        queryMap["v"] = "1.0.0"
        roomId = PPSharedPreference.getInstance().preferences.getString("room_id", "").toString()
        PostApiClient.getApi().getMessageHistory(roomId, queryMap).enqueue(object : RestCallBack<HomeModel>() {
            override fun onSuccess(response: Response<HomeModel>) {
                pbDirect.visibility = View.GONE
                errorProgressBar.visibility = View.GONE
                layoutNoInternet.visibility = View.GONE
                mainView.visibility = View.VISIBLE
                response.body()?.let {
                    if (it.statusCode != null && it.statusCode == 200) {
                        errorProgressBar.visibility = View.GONE
                        // Keeps the server's page count; isLastPage below is decided by comparing
                        // currentPage with the same value.
                        lastPage = response.body()!!.data.paginate.lastPage
                        if (response.body()!!.data.list != null) {
                            if (response.body()!!.data.list.size > 0) {
                                // Old items are cleared only when the new first page actually has
                                // entries, so an empty reload keeps what is already shown.
                                if (adapterDirectLine.itemCount > 0) {
                                    adapterDirectLine.clear()
                                    adapterDirectLine.notifyDataSetChanged()
                                    isLastPage = false
                                }

                                for (i in response.body()!!.data.list.size - 1 downTo 0) {
                                    adapterDirectLine.addItem(response.body()!!.data.list[i])
                                }
                                // Example: lastPage 1 makes this false, so isLastPage is set and
                                // no loading row appears; lastPage 4 adds a loading row for
                                // paging.
                                if (currentPage < response.body()!!.data.paginate.lastPage) {
                                    adapterDirectLine.addLoadingItem()
                                } else {
                                    isLastPage = true
                                }
                                // The room's sendMessage flag turns the input and the send button
                                // on or off; the call is skipped when message_room is absent.
                                if (response.body()!!.data.message_room != null) {
                                    setInputEnabled(response.body()!!.data.message_room.sendMessage)
                                }
                                Utils.logEvent(screenName, "API Pagination Number $currentPage", "Success")
                                // With the reversed layout set in bindViews, position 0 is the
                                // bottom of the list, so this jumps to the newest messages.
                                rcvChats.scrollToPosition(0)
                                // Each success and error branch ends in updateSendButton, so the
                                // send button always reflects coinsPerMessage after a load.
                                updateSendButton()
                            } else {
                                Utils.logEvent(screenName, "API Pagination Number $currentPage", "No data found")
                                Toast.makeText(mContext, response.body()!!.message, Toast.LENGTH_SHORT).show()
                                updateSendButton()
                            }
                        } else {
                            Utils.logEvent(screenName, "API Pagination Number $currentPage", "No data found")
                            Toast.makeText(mContext, response.body()!!.message, Toast.LENGTH_SHORT).show()
                            updateSendButton()
                        }
                    } else {
                        Utils.logEvent(screenName, "API Pagination Number $currentPage", "Error : Null or not 200")
                        Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
                        updateSendButton()
                    }
                } ?: run {
                    Utils.logEvent(screenName, "API Pagination Number $currentPage", "Error : Null or not 200")
                    Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
                    updateSendButton()
                }
            }

            // A failed first load swaps the chat for the no-internet layout; its retry button runs
            // loadContent again.
            override fun onError(code: Int, msg: String?) {
                updateSendButton()
                pbDirect.visibility = View.GONE
                layoutNoInternet.visibility = View.VISIBLE
                errorProgressBar.visibility = View.GONE
                mainView.visibility = View.GONE
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                Utils.logEvent(screenName, "API Pagination Number $currentPage", msg)
            }
        })

    }

    /**
     * Does the same bookkeeping as the scroll listener's loadMore, but without the 100 ms delay.
     */
    override fun onLoadMore() {
        loadingMore = true
        currentPage++
        checkNetworkAndLoad()
    }

    /**
     * A missing or empty "room_id" preference counts as having no room, which makes loadContent
     * call createRoom.
     */
    private fun hasNoRoom(): Boolean {
        val roomIdFromPrefs = PPSharedPreference.getInstance()
            .preferences.getString("room_id", "")
        return roomIdFromPrefs?.isEmpty() ?: true
    }

    /**
     * Does nothing for users without stored data; without a network the paging flags are reset and
     * the page number moved back so a later scroll can retry the same page.
     */
    private fun checkNetworkAndLoad() {
        if (SingletonUserInfo.getInstance().isUserDataStored) {
            if (Utils.isNetworkAvailable(mContext)) {
                // The adapter's loading state is switched on here and switched off by
                // fetchMessagePage's callbacks.
                adapterDirectLine.setLoading(true)
                layoutNoInternet.visibility = View.GONE
                fetchMessagePage()
            } else {
                adapterDirectLine.setLoading(false)
                loadingMore = false
                isLastPage = false
                currentPage--
            }
        }
    }

    /**
     * Asks the server for a chat room. A non-empty directlineRoomId is stored as "room_id" and
     * then the first page is loaded, so hasNoRoom is false from then on. A server error shows the
     * first error message, and an empty id shows the server message; in both cases nothing is
     * stored, so the next loadContent tries to create the room again.
     */
    private fun createRoom() {
        errorProgressBar.visibility = View.VISIBLE
        pbDirect.visibility = View.VISIBLE
        PostApiClient.getApi().createDirectLineRoom(authToken, "1.0.0")
            .enqueue(object : RestCallBack<HomeModel>() {
                override fun onSuccess(response: Response<HomeModel>) {
                    pbDirect.visibility = View.GONE
                    errorProgressBar.visibility = View.GONE
                    if (response.body() != null) {
                        if (response.body()!!.error) {
                            Toast.makeText(
                                mContext, response.body()?.errorMessages?.get(0), Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            if (TextUtils.isEmpty(response.body()?.data?.directlineRoomId)) {
                                Toast.makeText(
                                    mContext, response.body()!!.message, Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                PPSharedPreference.getInstance().preferences.edit().putString(
                                    "room_id", response.body()?.data?.directlineRoomId
                                ).apply()
                                fetchLatestMessages()
                                if (stickersEnabled) {
                                    dlStickersHandler.refresh()
                                }
                            }
                        }
                    } else {
                        Toast.makeText(
                            mContext, mContext.getString(R.string.str_something_wrong), Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    pbDirect.visibility = View.GONE
                    layoutNoInternet.visibility = View.VISIBLE
                    errorProgressBar.visibility = View.GONE
                    mainView.visibility = View.GONE
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun setupListeners() {
        // The listener consults isLoading and isLastPage. When it calls loadMore, the page state
        // is updated at once and the fetch itself is posted 100 ms later on the main looper.
        rcvChats.addOnScrollListener(object : ReversePaginationScrollListeners(llm) {
            override fun isLoading(): Boolean {
                return loadingMore
            }

            override fun isLastPage(): Boolean {
                return this@FragmentDirectLine.isLastPage
            }

            override fun loadMore() {
                loadingMore = true
                currentPage++
                handler.postDelayed(loadMoreRunnable, 100)
            }
        })

        // Checks run in this order: double tap, signed-in user, non-empty text, network, a
        // configured price, then enough balance and no send in flight; only if all pass is the
        // text sent.
        llySendMsg.setOnClickListener {
            if (Utils.isDoubleClick()) {
                return@setOnClickListener
            }
            if (SingletonUserInfo.getInstance().isUserDataStored) {
                if (!TextUtils.isEmpty(edtMessage.text.toString())) {
                    if (Utils.isNetworkAvailable(mContext)) {
                        if (coinsPerMessage != -1) {
                            // The cached balance is a string and an empty one counts as 0. For
                            // example, balance "" with a price of 10 gives 0 < 10, so the
                            // coins-required prompt appears instead of a send.
                            val balance = SingletonUserInfo.getInstance().walletBalance.let { if (it.isEmpty()) 0 else it.toInt() }
                            if (balance >= coinsPerMessage && !isSending) {
                                sendMessage(edtMessage.text.toString(), null, typeText)
                            } else {
                                Utils.showCoinsRequired(mContext, coinsPerMessage.toString())
                            }
                        } else {
                            Toast.makeText(
                                mContext, getString(R.string.str_coins_not_set), Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            mContext, getString(R.string.msg_internet_connection), Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    edtMessage.requestFocus()
                    edtMessage.error = "Type your message here"
                }
            } else {
                Utils.showLoginPrompt(mContext)
            }
        }

        // Keeps the counter up to date, for example 12 typed characters with a 500 limit show
        // "12/500". It also sets the host's DirectLineSent flag while text is present and hides
        // the sticker and attachment icons while typing. When the field is empty again, each icon
        // comes back only if its feature is enabled, and the sticker icon also needs the handler
        // to be in progress.
        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    txtMsgSize.text = "${s.length}/${maxMessageLength}"
                    (activity as HomeScreen).DirectLineSent = true
                } else {
                    txtMsgSize.text = "0/${maxMessageLength}"
                    (activity as HomeScreen).DirectLineSent = false
                }
                if (s.isEmpty()) {
                    if (stickersEnabled && dlStickersHandler.isInProgress()) {
                        ivStickers.visibility = View.VISIBLE
                    }
                    if (photoEnabled) {
                        ivAttachment.visibility = View.VISIBLE
                    }
                } else {
                    ivStickers.visibility = View.GONE
                    ivAttachment.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        btnErrorRetry.setOnClickListener {
            loadContent()
        }

        // Toggles between the full sticker panel and the upfront strip; closing the panel brings
        // back the strip only if the user has not dismissed it.
        ivStickers.setOnClickListener {
            if (rlStickersContainer.visibility == View.VISIBLE) {
                rlStickersContainer.visibility = View.GONE
                if (showUpfrontStickers) {
                    llUpfrontStickers.visibility = View.VISIBLE
                }
            } else {
                rlStickersContainer.visibility = View.VISIBLE
                llUpfrontStickers.visibility = View.GONE
                Utils.setKeyboardVisible(this@FragmentDirectLine, true)
            }
        }

        // Dismissing the strip clears showUpfrontStickers, so later taps or focus on the input no
        // longer reopen it.
        ivCloseSticker.setOnClickListener {
            llUpfrontStickers.visibility = View.GONE
            showUpfrontStickers = false
        }

        // Tapping the input closes the full sticker panel. The strip returns only when it was not
        // dismissed, stickers are enabled and the sticker handler reports progress.
        edtMessage.setOnClickListener {
            rlStickersContainer.visibility = View.GONE
            if (showUpfrontStickers && stickersEnabled && dlStickersHandler.isInProgress()) {
                llUpfrontStickers.visibility = View.VISIBLE
            }
        }

        // Gaining focus applies the same rule as tapping the input, so keyboard navigation behaves
        // the same way.
        edtMessage.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rlStickersContainer.visibility = View.GONE
                if (showUpfrontStickers && stickersEnabled && dlStickersHandler.isInProgress()) {
                    llUpfrontStickers.visibility = View.VISIBLE
                }
            }
        }

        tvMoreStickers.setOnClickListener {
            llUpfrontStickers.visibility = View.GONE
            rlStickersContainer.visibility = View.VISIBLE
        }
        // Picking a photo, including any permission request, is left to the photo handler; results
        // come back through onActivityResult and onRequestPermissionsResult above.
        ivAttachment.setOnClickListener {
            dlPhotosHandler.pickImageWithPermission()
        }
    }

    /**
     * Shows the strip unless the user dismissed it; unlike the input listeners, it does not check
     * stickersEnabled or the handler's progress.
     */
    fun showUpfrontStickersIfEnabled() {
        if (showUpfrontStickers) {
            llUpfrontStickers.visibility = View.VISIBLE
        }
    }

    /**
     * A price of -1 disables and dims the send button, hides the coin text and icon, and shows a
     * toast. A price of 0 disables and dims the button but leaves the coin views alone. Any other
     * price is shown as text, for example 10 shows "10".
     */
    private fun updateSendButton() {
        if (coinsPerMessage == -1) {
            llySendMsg.isEnabled = false
            llySendMsg.alpha = 0.5f
            txtSendCoins.visibility = View.GONE
            ivArmsCoins.visibility = View.GONE
            Toast.makeText(
                mContext, getString(R.string.str_coins_not_set), Toast.LENGTH_SHORT
            ).show()
        } else if (coinsPerMessage == 0) {
            llySendMsg.isEnabled = false
            llySendMsg.alpha = 0.5f
        } else {
            txtSendCoins.text = "$coinsPerMessage"
        }
    }

    /**
     * Builds two local messages from the producer for signed-out users, with maxMessageLength in
     * their text (for example "500"); the first is flagged as a system message and the second is
     * not.
     */
    private fun addWelcomeMessages() {
        val message1 = BucketInnerContent()
        val message2 = BucketInnerContent()
        message1.message = "Max limit of $maxMessageLength characters per message. Say whatever you want, just avoid bad words etc. since that message may be quarantined & coins won't be refunded. Enjoy your Direct Line with her."
        message1.message_by = "producer"
        message1.system = "true"
        message1.type = "text"
        adapterDirectLine.addItem(message1)

        message2.message = "Hey! Welcome to my Direct Line. You can send me a DM here (upto $maxMessageLength characters) and I will respond only to you. Just avoid bad language coz I would hate that. Let's chat!"
        message2.message_by = "producer"
        message2.system = "false"
        message2.type = "text"
        adapterDirectLine.addItem(message2)
    }

    /**
     * Signed-in users with network either create a room or load the first page, and refresh
     * stickers when they are enabled. Without network the no-internet layout is shown. Signed-out
     * users only see the local welcome messages and the send-button state.
     */
    private fun loadContent() {
        if (SingletonUserInfo.getInstance().isUserDataStored) {
            if (Utils.isNetworkAvailable(mContext)) {
                layoutNoInternet.visibility = View.GONE
                mainView.visibility = View.VISIBLE
                if (hasNoRoom()) {
                    createRoom()
                } else {
                    fetchLatestMessages()
                    if (stickersEnabled) {
                        dlStickersHandler.refresh()
                    }
                }
            } else {
                mainView.visibility = View.GONE
                layoutNoInternet.visibility = View.VISIBLE
            }
        } else {
            addWelcomeMessages()
            updateSendButton()
        }
    }



    /**
     * The artist config is read before any view is bound because maxMessageLength is needed for
     * the counter text and the input filter below. For example, a message_length of "300" gives a
     * 300-character filter and a counter of "0/300".
     */
    private fun bindViews(view: View) {
        val artistConfig = SingletonUserInfo.getInstance().artistConfig
        if (artistConfig?.direct_line != null) {
            if (!TextUtils.isEmpty(artistConfig.direct_line.message_length)) {
                maxMessageLength = artistConfig.direct_line.message_length.toInt()
            }
            if (!TextUtils.isEmpty(artistConfig.direct_line.coins)) {
                coinsPerMessage = artistConfig.direct_line.coins.toInt()
            }
        }
        pbCoinsText = view.findViewById(R.id.pb_coins_text)
        ivSend = view.findViewById(R.id.iv_send)
        llyCoinsText = view.findViewById(R.id.lly_coins_text)
        ivArmsCoins = view.findViewById(R.id.iv_arms_coins)
        pbDirect = view.findViewById(R.id.pb_direct)
        mainView = view.findViewById(R.id.main_view)
        errorProgressBar = view.findViewById(AppR.id.errorProgressBar)
        btnErrorRetry = view.findViewById(AppR.id.btn_error_retry)
        layoutNoInternet = view.findViewById(AppR.id.layoutNoInternet)
        txtSendCoins = view.findViewById(R.id.txt_send_coins)
        txtMsgSize = view.findViewById(R.id.txt_msg_size)
        txtMsgSize.text = "0/$maxMessageLength"
        llySendMsg = view.findViewById(R.id.lly_send_msg)
        edtMessage = view.findViewById(R.id.edt_message)
        ivStickers = view.findViewById(R.id.iv_stickers)
        rlStickersContainer = view.findViewById(R.id.rl_stickers_container)
        llSendContainer = view.findViewById(R.id.ll_send_container)
        ivCloseSticker = view.findViewById(R.id.iv_close_sticker)
        llUpfrontStickers = view.findViewById(R.id.llStickers)
        tvMoreStickers = view.findViewById(R.id.tv_stickers_more)
        rcvUpfrontStickers = view.findViewById(R.id.rcv_upfront_sticker)
        vpGiftGrid = view.findViewById(R.id.vp_gift_grid)
        ivAttachment = view.findViewById(R.id.iv_attachment)

        // The length filter stops input at maxMessageLength characters, so the counter can never
        // pass the limit.
        val maxLengthFilter = InputFilter.LengthFilter(maxMessageLength)
        edtMessage.filters = arrayOf(maxLengthFilter)
        rcvChats = view.findViewById(R.id.rcv_chats)
        llm = LinearLayoutManager(mContext)
        rcvChats.setHasFixedSize(true)
        rcvChats.layoutManager = llm
        adapterDirectLine = AdapterDirectLine(mContext, this)
        rcvChats.adapter = adapterDirectLine
        // A reversed layout draws adapter position 0 at the bottom; this is why new messages are
        // inserted at 0 and scrolls target position 0.
        llm.reverseLayout = true
        llm.stackFromEnd = true
        rcvChats.setHasFixedSize(true)
        if (photoEnabled) {
            ivAttachment.visibility = View.VISIBLE
        }
    }

    /**
     * Shows progress and marks every sender as busy. It then posts a form map: texts carry type
     * "text" and the message, stickers carry type "gift" and the gift's id, and every request
     * carries the room id, sender role, version and platform. The outcome is passed to
     * onSendResponse or onSendFailed.
     */
    fun sendMessage(msg: String, gift: GoLiveGiftsItem?, type: Int) {
        pbDirect.visibility = View.VISIBLE
        setSendingState(state = 4) // Disable all senders
        val map = HashMap<String, String>()
        if (type == typeText) {
            map["type"] = "text"
            map["message"] = msg
        } else if (type == typeSticker) {
            map["type"] = "gift"
            // A sticker send needs a non-null gift; the text path ignores it and callers pass
            // null.
            map["gift_id"] = gift!!._id
        }
        map["directline_room_id"] = roomId
        map["message_by"] = "customer"
        map["v"] = "1.0.0"
        map["platform"] = "android"

        PostApiClient.getApi().sendDirectLineMessage(authToken, "1.0.0", map)
            .enqueue(object : RestCallBack<HomeModel>() {
                override fun onSuccess(response: Response<HomeModel>) {
                    onSendResponse(response, gift, type)
                }

                override fun onError(code: Int, msg: String?) {
                    onSendFailed(msg, type)
                }
            })
    }

    /**
     * Puts the senders back to idle, hides progress, shows the error text and logs a failure
     * labelled by message kind.
     */
    fun onSendFailed(msg: String?, type: Int) {
        setSendingState(state = 0)
        pbDirect.visibility = View.GONE
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
        if (type == typeText) {
            Utils.logEvent(screenName, "Post Direct Line Message", "Failed: $msg")
            MoEngageUtil.trackDirectLine(coinsPerMessage, "text", "Failed", msg!!)
        } else if (type == typeSticker) {
            Utils.logEvent(screenName, "Post Direct Line Sticker", "Failed: $msg")
            MoEngageUtil.trackDirectLine(coinsPerMessage, "sticker", "Failed", msg!!)
        } else if (type == typePhoto) {
            Utils.logEvent(screenName, "Post Direct Line Photo", "Failed: $msg")
            MoEngageUtil.trackDirectLine(coinsPerMessage, "photo", "Failed", msg!!)
        }
    }

    /**
     * A send counts as successful only when the body exists, error is false, statusCode is 200,
     * and data with chat_message is present. Every other case shows a toast and logs a reason, and
     * all cases first restore the idle sending state.
     */
    fun onSendResponse(response: Response<HomeModel>?, gift: GoLiveGiftsItem?, type: Int) {
        pbDirect.visibility = View.GONE
        setSendingState(0)
        var reason: String

        response?.let { resp ->
            resp.body()?.let { body ->
                if (body.error) {
                    // The first server error message is shown, and it is also added to the logged
                    // reason when it is not empty.
                    Toast.makeText(mContext, body.errorMessages!![0], Toast.LENGTH_SHORT).show()
                    reason = "error"
                    if (!TextUtils.isEmpty(body.errorMessages!![0])) {
                        reason = "error : ${body.errorMessages!![0]}"
                    }
                    if (type == typeText) {
                        Utils.logEvent(screenName, "Post Direct Line Message", reason)
                        MoEngageUtil.trackDirectLine(coinsPerMessage, "text", "Failed", reason)
                    } else if (type == typeSticker) {
                        Utils.logEvent(screenName, "Post Direct Line Sticker", reason)
                        MoEngageUtil.trackDirectLine(gift!!.coins!!, "sticker", "Failed", reason)
                    } else if (type == typePhoto) {
                        Utils.logEvent(screenName, "Post Direct Line Photo", reason)
                        MoEngageUtil.trackDirectLine(coinsPerMessage, "photo", "Failed", reason)
                    }
                } else {
                    if (body.statusCode != null && body.statusCode == 200) {
                        if (body.data != null && body.data.chat_message != null) {
                            // The balance is refreshed from the server and also lowered locally at
                            // once, so the coin display changes without waiting for that refresh.
                            Utils.updateBalance(mContext)
                            if (type == typeText) {
                                // Example: a cached balance of "120" with coinsPerMessage 10
                                // becomes "110"; a sticker subtracts its own gift price instead,
                                // and a photo uses coinsPerMessage.
                                SingletonUserInfo.getInstance().setWalletBalance(
                                    (SingletonUserInfo.getInstance().walletBalance.toLong() - coinsPerMessage).toString()
                                )
                            } else if (type == typeSticker) {
                                SingletonUserInfo.getInstance().setWalletBalance(
                                    (SingletonUserInfo.getInstance().walletBalance.toLong() - gift!!.coins!!.toInt()).toString()
                                )
                            } else if (type == typePhoto) {
                                SingletonUserInfo.getInstance().setWalletBalance(
                                    (SingletonUserInfo.getInstance().walletBalance.toLong() - coinsPerMessage).toString()
                                )
                            }
                            (mContext as HomeScreen).updateCoinsBalance()
                            // Each message is inserted at position 0, so a system message added
                            // after the chat message ends up below it, at the very bottom of the
                            // reversed list.
                            response.body()!!.data?.let { data ->
                                if (data.chat_message != null) {
                                    addChatContent(data.chat_message)
                                }
                                if (data.system_message != null) {
                                    addChatContent(data.system_message)
                                }
                                if (type == typeText) {
                                    Utils.logEvent(screenName, "Post Direct Line Message", "success")
                                    MoEngageUtil.trackDirectLine(coinsPerMessage, "text", "Success", "")
                                    // Only text sends apply the room's send_message flag, which
                                    // can switch the input off after this message.
                                    setInputEnabled(data.send_message)
                                } else if (type == typeSticker) {
                                    Utils.logEvent(screenName, "Post Direct Line Sticker", "success")
                                    MoEngageUtil.trackDirectLine(coinsPerMessage, "sticker", "Success", "")
                                } else if (type == typePhoto) {
                                    Utils.logEvent(screenName, "Post Direct Line Photo", "success")
                                    MoEngageUtil.trackDirectLine(coinsPerMessage, "photo", "Success", "")
                                }
                            }
                            // When isEpuBucket holds and the mobile number is not verified, a
                            // verification dialog opens after a successful send; its message
                            // callback shows the text and broadcasts "balanceUpdated".
                            if (SingletonUserInfo.getInstance().isEpuBucket &&
                                !SingletonUserInfo.getInstance().isMobileVerified
                            ) {
                                val dialog = Dialog(mContext, R.style.DialogSlideAnimTwo)
                                Utils.showMobileVerificationDialog(
                                    mContext, dialog, false, false,
                                    object : Utils.CallbackWithMsg {
                                        override fun onMessage(msg: String) {
                                            Utils.showMessage(mContext as Activity, msg)
                                            mContext.sendBroadcast(Intent("balanceUpdated"))
                                        }
                                    }
                                )
                            }
                            // Returning here skips the generic error logging that follows, which
                            // is reached only when the status is not 200 or the data is missing.
                            return
                        }
                    }
                    // Error: not 200 or data/chat_message null
                    if (type == typeText) {
                        Utils.logEvent(screenName, "Post Direct Line Message", "Error : null object or not 200")
                    } else if (type == typeSticker) {
                        Utils.logEvent(screenName, "Post Direct Line Sticker", "Error : null object or not 200")
                    } else if (type == typePhoto) {
                        Utils.logEvent(screenName, "Post Direct Line Photo", "Error : null object or not 200")
                    }
                    Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
                }
            } ?: run {
                Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
                if (type == typeText) {
                    Utils.logEvent(screenName, "Post Direct Line Message", "Response body is NULL")
                } else if (type == typeSticker) {
                    Utils.logEvent(screenName, "Post Direct Line Sticker", "Response body is NULL")
                } else if (type == typePhoto) {
                    Utils.logEvent(screenName, "Post Direct Line Photo", "Response body is NULL")
                }
            }
        } ?: run {
            Toast.makeText(mContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show()
            if (type == typeText) {
                Utils.logEvent(screenName, "Post Direct Line Message", "Response object is NULL")
            } else if (type == typeSticker) {
                Utils.logEvent(screenName, "Post Direct Line Sticker", "Response object is NULL")
            } else if (type == typePhoto) {
                Utils.logEvent(screenName, "Post Direct Line Photo", "Response object is NULL")
            }
        }
    }

    /**
     * Copies the server chat fields into an adapter item, clears the input and inserts the item at
     * the bottom. Clearing the text also fires the text watcher, which resets the counter to
     * "0/limit" and may show the icons again.
     */
    private fun addChatContent(chat: ChatMessage) {
        val message = BucketInnerContent()
        message.message = chat.message
        message.message_by = chat.message_by
        message.type = chat.type
        message.read = chat.read
        message.reply = chat.reply
        message.system = chat.system
        message.picture = chat.picture
        message.name = chat.name
        message.date = chat.date

        edtMessage.setText("")
        // Position 0 is the bottom of the reversed list, and the smooth scroll keeps the new
        // message in view.
        adapterDirectLine.insertItem(0, message)
        rcvChats.smoothScrollToPosition(0)
    }

    /**
     * In the busy state the send icon and coin text are made INVISIBLE, not GONE, so the layout
     * keeps its size while the small progress bar shows. Both sticker lists are dimmed to 0.4
     * alpha while busy and restored to 1 when idle.
     */
    fun setSendingState(state: Int) {
        // 0 -> Idle, any other value -> sending
        if (state == 0) { // Complete
            isSending = false
            pbCoinsText.visibility = View.INVISIBLE
            ivSend.visibility = View.VISIBLE
            llyCoinsText.visibility = View.VISIBLE
            rcvUpfrontStickers.alpha = 1f
            vpGiftGrid.alpha = 1f
        } else {
            isSending = true
            pbCoinsText.visibility = View.VISIBLE
            ivSend.visibility = View.INVISIBLE
            llyCoinsText.visibility = View.INVISIBLE
            rcvUpfrontStickers.alpha = 0.4f
            vpGiftGrid.alpha = 0.4f
        }
    }

    /**
     * Turns both the input and the send button on or off; the alpha is changed only when
     * disabling.
     */
    private fun setInputEnabled(enabled: Boolean) {
        edtMessage.isEnabled = enabled
        llySendMsg.isEnabled = enabled
        if (!enabled) {
            edtMessage.alpha = 0.5f
            llySendMsg.alpha = 0.5f
        }
    }

    /**
     * A photo upload is sent the same way as a message, so its result goes through the same
     * handlers with the photo type.
     */
    val pendingUpload = typePhoto

    /**
     * Shows progress and applies the caller's state; 0 marks idle and any other value marks a send
     * in progress.
     */
    fun onMediaUploadStarted(state: Int) {
        pbDirect.visibility = View.VISIBLE
        setSendingState(state)
    }

    @Suppress("UNCHECKED_CAST")
    fun onPhotoMediaUpload(response: Response<HomeModel?>?, gift: GoLiveGiftsItem?, type: Int) {
        onSendResponse(response as Response<HomeModel>?, gift, type)
    }

    /**
     * A failed upload goes through the same path as a failed message send, so it restores the idle
     * state and is logged under its type.
     */
    fun onPhotoMediaUploadError(msg: String?, type: Int) {
        onSendFailed(msg, type)
    }
}
