/*
 * Feeds a RecyclerView with a chat-style message list, choosing for each BucketInnerContent one of
 * eight view types from its system, message_by and type fields. resolveViewType is the single
 * decision point: getItemViewType, and through it onCreateViewHolder and onBindViewHolder, all
 * rely on it, so each cast in onBindViewHolder matches the holder created for that type. The list
 * changes only through addItem, insertItem, removeItem, clear and the loading-row helpers, and
 * each of these notifies the exact position it touched. A trailing row that matches no message
 * type acts as a pagination footer, showing a spinner or a retry layout according to the shared
 * loading flag.
 */
package com.jaltanex.celeb.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.celeb.R
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.BucketInnerContent
import com.jaltanex.celeb.utils.ImageUtils
import com.jaltanex.celeb.utils.TextViewUtils
import com.jaltanex.celeb.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.razrcorp.customui.CircleImageView
import com.razrcorp.customui.blinkprogress.BlinkingLoader

class AdapterDirectLine(mContext: Context, mCallback: PaginationAdapterCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val callback: PaginationAdapterCallback
    /**
     * Backing list for every position the adapter reports. It is mutated only through the methods
     * below, so RecyclerView's notion of positions stays in step with it.
     */
    private var messageList: ArrayList<BucketInnerContent> = ArrayList()
    private val context: Context
    /**
     * View type codes. They must stay distinct, because RecyclerView pools recycled holders per
     * type and onBindViewHolder casts by type. typeDefault has no branch of its own in
     * onCreateViewHolder and falls through to the progress layout.
     */
    private val typeDefault = 1
    private val typeArtistText = 2
    private val typeCustomerText = 3
    private val typeInfo = 4
    private val typeCustomerSticker = 5
    private val typeArtistSticker = 6
    private val typeCustomerPhoto = 7
    private val typeArtistPhoto = 8
    /**
     * Shared by every footer row. It starts true, so a footer shows the spinner until
     * setLoading(false) is called.
     */
    private var loading = true

    init {
        // setHasStableIds may only be called before any observer registers, so it has to run
        // during construction.
        setHasStableIds(true)
        this.context = mContext
        this.callback = mCallback
        messageList.clear()
    }

    override fun getItemViewType(position: Int): Int {
        return resolveViewType(position)
    }

    /**
     * The id is simply the current adapter position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    /**
     * Each branch inflates the layout its holder's findViewById calls expect. Any other code,
     * including typeDefault (1), gets the progress/retry layout and a NoInternetViewHolder.
     */
    public override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == typeArtistText) {
            val text = inflater.inflate(R.layout.direct_item_artist_ask, parent, false)
            return ArtistMessage(text)
        }
        if (viewType == typeCustomerText) {
            val text = inflater.inflate(R.layout.direct_item_user_ask, parent, false)
            return CustomerMessage(text)
        }
        if (viewType == typeInfo) {
            val text = inflater.inflate(R.layout.item_direct_info_messages, parent, false)
            return InfoMessages(text)
        }
        if (viewType == typeArtistSticker) {
            val text = inflater.inflate(R.layout.item_artist_sticker_directline, parent, false)
            return ArtistSticker(text)
        }
        if (viewType == typeCustomerSticker) {
            val text = inflater.inflate(R.layout.item_user_sticker_directline, parent, false)
            return CustomerSticker(text)
        }
        if (viewType == typeArtistPhoto) {
            val text = inflater.inflate(R.layout.item_artist_photo_directline, parent, false)
            return ArtistPhoto(text)
        }
        if (viewType == typeCustomerPhoto) {
            val text = inflater.inflate(R.layout.item_user_photo_directline, parent, false)
            return CustomerPhoto(text)
        }
        val text = inflater.inflate(R.layout.item_progress, parent, false)
        return NoInternetViewHolder(text)
    }

    override fun onBindViewHolder(customerMessage: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the same item, so it equals the viewType this holder was
        // created for, and the cast below cannot mismatch as long as the list was not changed
        // without notification.
        val itemViewType = getItemViewType(position)
        if (itemViewType == typeArtistText) {
            bindArtistMessage(customerMessage as ArtistMessage, position)
        } else if (itemViewType == typeCustomerText) {
            bindCustomerMessage(customerMessage as CustomerMessage, position)
        } else if (itemViewType == typeInfo) {
            bindInfoMessage(customerMessage as InfoMessages, position)
        } else if (itemViewType == typeArtistSticker) {
            bindArtistSticker(customerMessage as ArtistSticker, position)
        } else if (itemViewType == typeCustomerSticker) {
            bindCustomerSticker(customerMessage as CustomerSticker, position)
        } else if (itemViewType == typeArtistPhoto) {
            bindArtistPhoto(customerMessage as ArtistPhoto, position)
        } else if (itemViewType == typeCustomerPhoto) {
            bindCustomerPhoto(customerMessage as CustomerPhoto, position)
        } else {
            bindNoInternet(customerMessage as NoInternetViewHolder, position)
        }
    }

    /**
     * An info row with an empty or null message is hidden with GONE rather than removed, so it
     * still occupies its position but takes no space.
     */
    fun bindInfoMessage(messages: InfoMessages, i: Int) {
        val content = messageList[i]
        if (!TextUtils.isEmpty(content.message)) {
            messages.container.visibility = View.VISIBLE
            messages.messageText.text = content.message
        } else {
            messages.container.visibility = View.GONE
        }
    }

    /**
     * Removes the head item one at a time, notifying each removal, until the list is empty.
     * indexOf on getItem(0) always finds index 0, so the loop ends after exactly itemCount passes.
     */
    fun clear() {
        while (itemCount > 0) {
            removeItem(getItem(0))
        }
    }

    /**
     * Looks the item up by equals and removes only the first match. A null or absent item gives -1
     * and nothing changes.
     */
    fun removeItem(content: BucketInnerContent?) {
        val position = messageList.indexOf(content)
        if (position > -1) {
            messageList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Appends a fresh BucketInnerContent as the footer row. It ends up as the footer only if its
     * fields match none of resolveViewType's message checks.
     */
    fun addLoadingItem() {
        addItem(BucketInnerContent())
    }

    /**
     * Precondition: the list must not be empty, because position would be -1 and getItem would
     * throw. loadFinished guards this, but direct callers must check for themselves.
     */
    fun removeLoadingItem() {
        val position = messageList.size - 1
        val content = getItem(position)
        // The loading placeholder is the only item without a message
        if (content.message == null) {
            messageList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * A page has arrived: the loading row at the end makes way for it.
     */
    fun loadFinished() {
        // Guards against an empty list, for which removeLoadingItem would index -1.
        if (itemCount > 0) {
            removeLoadingItem()
        }
    }

    fun getItem(position: Int): BucketInnerContent {
        return messageList[position]
    }

    fun bindCustomerMessage(message: CustomerMessage, i: Int) {
        // An empty or null message hides the whole bubble, and the date and read fields are then
        // ignored.
        val button = messageList[i]
        if (!TextUtils.isEmpty(button.message)) {
            message.container.visibility = View.VISIBLE
            message.messageText.text = button.message
            if (!TextUtils.isEmpty(button.date)) {
                // compoundDrawablePadding is in pixels, so this gap does not scale with screen
                // density.
                message.timestampText.compoundDrawablePadding = 5
                message.timestampText.text = button.date
                message.timestampText.visibility = View.VISIBLE
                // Only the exact string "true" shows the double-tick. A null read compares false,
                // and the drawable is cleared in that case.
                if ("true" == button.read) {
                    message.timestampText.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_done_all, 0
                    )
                } else {
                    message.timestampText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            } else {
                message.timestampText.compoundDrawablePadding = 0
                // INVISIBLE rather than GONE keeps the timestamp's space in the layout when there
                // is no date. The drawable is cleared because a recycled holder may still carry
                // the tick from an earlier row.
                message.timestampText.visibility = View.INVISIBLE
                message.timestampText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // The avatar is loaded only when a picture value is present.
            if (!TextUtils.isEmpty(button.picture)) {
                ImageUtils.loadUserImageWithProgress(
                    message.avatar, button.picture, message.progressBar
                )
            }
        } else {
            message.container.visibility = View.GONE
        }
    }

    fun bindArtistMessage(message: ArtistMessage, i: Int) {
        val content = messageList[i]
        if (!TextUtils.isEmpty(content.message)) {
            message.container.visibility = View.VISIBLE
            message.messageText.text = content.message
            TextViewUtils.setText(message.timestampText, content.date)
        } else {
            message.container.visibility = View.GONE
        }
    }

    fun bindArtistSticker(sticker: ArtistSticker, i: Int) {
        val content = messageList[i]
        if (!TextUtils.isEmpty(content.message)) {
            sticker.container.visibility = View.VISIBLE
            // Both listener callbacks return false, so Glide still sets the image on the target
            // itself. On failure the blinking loader is hidden as well.
            Glide.with(context).load(content.message).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    sticker.loader.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    drawable: Drawable?, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    // The loader is hidden here and on failure, never shown again on rebind. A
                    // recycled holder therefore keeps the loader hidden once any load has finished.
                    sticker.loader.visibility = View.GONE
                    return false
                }
            }).into(sticker.stickerImage)
            // The timestamp is set right after the image request is queued, without waiting for
            // the load to finish.
            TextViewUtils.setText(sticker.timestampText, content.date)
        } else {
            sticker.container.visibility = View.GONE
        }
    }

    fun bindCustomerSticker(sticker: CustomerSticker, i: Int) {
        val content = messageList[i]
        if (!TextUtils.isEmpty(content.message)) {
            sticker.container.visibility = View.VISIBLE
            // Same load-and-hide-loader pattern as bindArtistSticker, with the message field used
            // as the image source.
            Glide.with(context).load(content.message).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    sticker.loader.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    drawable: Drawable?, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    sticker.loader.visibility = View.GONE
                    return false
                }
            }).into(sticker.stickerImage)
            // The customer avatar is loaded with a plain request and no listener, so no progress
            // view follows it.
            Glide.with(context).load(content.picture).into(sticker.avatar)
            TextViewUtils.setText(sticker.timestampText, content.date)
        } else {
            sticker.container.visibility = View.GONE
        }
    }

    fun bindArtistPhoto(photo: ArtistPhoto, i: Int) {
        val content = messageList[i]
        if (!TextUtils.isEmpty(content.message)) {
            photo.container.visibility = View.VISIBLE
            // Clips the drawn image to the view's outline so the photo takes the bubble's shape
            // instead of drawing square corners over it.
            photo.photoImage.setClipToOutline(true)
            Glide.with(context).load(content.message).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    photo.loader.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    drawable: Drawable?, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    photo.loader.visibility = View.GONE
                    return false
                }
            }).into(photo.photoImage)
            // The listener is replaced on every bind, so a recycled holder opens the photo of its
            // current item. Clicking requires the adapter's context to be an Activity; any other
            // Context makes the cast throw.
            photo.photoImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Utils.openImage(context as Activity, content.message)
                }
            })
            TextViewUtils.setText(photo.timestampText, content.date)
        } else {
            photo.container.visibility = View.GONE
        }
    }

    fun bindCustomerPhoto(photo: CustomerPhoto, i: Int) {
        val content = messageList[i]
        if (!TextUtils.isEmpty(content.message)) {
            photo.container.visibility = View.VISIBLE
            // Mirrors bindArtistPhoto, with the customer avatar loaded as an extra step.
            photo.photoImage.setClipToOutline(true)
            Glide.with(context).load(content.message).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    photo.loader.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    drawable: Drawable?, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    photo.loader.visibility = View.GONE
                    return false
                }
            }).into(photo.photoImage)
            photo.photoImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Utils.openImage(context as Activity, content.message)
                }
            })
            Glide.with(context).load(content.picture).into(photo.avatar)
            TextViewUtils.setText(photo.timestampText, content.date)
        } else {
            photo.container.visibility = View.GONE
        }
    }

    fun bindNoInternet(holder: NoInternetViewHolder, i: Int) {
        // While loading, only the spinner shows. Otherwise the retry layout shows, and tapping it
        // asks the callback for the next page. The caller then sets loading back through
        // setLoading.
        if (loading) {
            holder.errorLayout.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
        } else {
            holder.errorLayout.visibility = View.VISIBLE
            holder.progressBar.visibility = View.GONE
            // The click listener is set only in the error branch. Once set, it stays attached to
            // this holder through later binds.
            holder.errorLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    callback.onLoadMore()
                }
            })
        }
    }

    /**
     * Checks run in order and the first match wins. For example, system "true" with message_by
     * "producer" and type "text" yields typeInfo (4), not typeArtistText. message_by "producer"
     * with type "gift" yields typeArtistSticker (6). Any other combination, such as type "video"
     * or an unknown sender, yields typeDefault (1) and so gets the footer layout. All comparisons
     * put the literal first, so null fields simply fail to match.
     */
    fun resolveViewType(i: Int): Int {
        return (if ("true" == messageList[i].system) typeInfo
        else if ("producer" == messageList[i].message_by && "text" == messageList[i].type) typeArtistText
        else if ("customer" == messageList[i].message_by && "text" == messageList[i].type) typeCustomerText
        else if ("producer" == messageList[i].message_by && "gift" == messageList[i].type) typeArtistSticker
        else if ("customer" == messageList[i].message_by && "gift" == messageList[i].type) typeCustomerSticker
        else if ("producer" == messageList[i].message_by && "photo" == messageList[i].type) typeArtistPhoto
        else if ("customer" == messageList[i].message_by && "photo" == messageList[i].type) typeCustomerPhoto
        else typeDefault)
    }

    fun addItem(content: BucketInnerContent) {
        messageList.add(content)
        // Notifies the index of the new last element. For example, a size of 3 becomes 4 and
        // position 3 is reported inserted.
        notifyItemInserted(messageList.size - 1)
    }

    fun insertItem(position: Int, content: BucketInnerContent) {
        // position must lie in 0..size, or ArrayList.add throws IndexOutOfBoundsException. Items
        // at and after position shift down by one.
        messageList.add(position, content)
        notifyItemInserted(position)
    }

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
        // A full refresh is used because only footer rows read the flag, and no single position
        // for them is tracked here.
        notifyDataSetChanged()
    }

    /**
     * Every holder resolves its views once, at creation. The properties have non-null types, so an
     * id missing from the inflated layout fails when the holder is constructed rather than later
     * during binding.
     */
    class CustomerMessage(v: View) : RecyclerView.ViewHolder(v) {
        var avatar: CircleImageView = v.findViewById(R.id.iv_user_pic)
        var messageText: TextView = v.findViewById(R.id.tv_user_chat_text)
        var timestampText: TextView = v.findViewById(R.id.txt_consumer_timestamp)
        var container: LinearLayout = v.findViewById(R.id.ll_user_ask)
        var progressBar: ProgressBar = v.findViewById(R.id.pb_customer)
    }

    /**
     * progressBar is looked up but never touched by bindCustomerSticker, which loads the avatar
     * without a progress indicator.
     */
    class CustomerSticker(v: View) : RecyclerView.ViewHolder(v) {
        var avatar: CircleImageView = v.findViewById(R.id.iv_user_pic)
        var progressBar: ProgressBar = v.findViewById(R.id.pb_customer)
        var stickerImage: ImageView = v.findViewById(R.id.iv_chat_image)
        var loader: BlinkingLoader = v.findViewById(R.id.dotLoading)
        var timestampText: TextView = v.findViewById(R.id.txt_consumer_timestamp)
        var container: LinearLayout = v.findViewById(R.id.ll_user_ask)
    }

    /**
     * Same view set as CustomerSticker, with the image shown as a clickable photo.
     */
    class CustomerPhoto(v: View) : RecyclerView.ViewHolder(v) {
        var avatar: CircleImageView = v.findViewById(R.id.iv_user_pic)
        var progressBar: ProgressBar = v.findViewById(R.id.pb_customer)
        var photoImage: ImageView = v.findViewById(R.id.iv_chat_image)
        var loader: BlinkingLoader = v.findViewById(R.id.dotLoading)
        var timestampText: TextView = v.findViewById(R.id.txt_consumer_timestamp)
        var container: LinearLayout = v.findViewById(R.id.ll_user_ask)
    }

    /**
     * The artist text layout has no avatar or read indicator, only the text, timestamp and
     * container.
     */
    class ArtistMessage(v: View) : RecyclerView.ViewHolder(v) {
        var messageText: TextView = v.findViewById(R.id.tv_artist_chat_text)
        var timestampText: TextView = v.findViewById(R.id.txt_artist_timestamp)
        var container: LinearLayout = v.findViewById(R.id.ll_artist_ask)
    }

    /**
     * The sticker and photo holders share view ids across layouts, so each one depends on its
     * layout defining these exact ids.
     */
    class ArtistSticker(v: View) : RecyclerView.ViewHolder(v) {
        var stickerImage: ImageView = v.findViewById(R.id.iv_chat_image)
        var loader: BlinkingLoader = v.findViewById(R.id.dotLoading)
        var timestampText: TextView = v.findViewById(R.id.txt_artist_timestamp)
        var container: LinearLayout = v.findViewById(R.id.ll_artist_ask)
    }

    class ArtistPhoto(v: View) : RecyclerView.ViewHolder(v) {
        var photoImage: ImageView = v.findViewById(R.id.iv_chat_image)
        var loader: BlinkingLoader = v.findViewById(R.id.dotLoading)
        var timestampText: TextView = v.findViewById(R.id.txt_artist_timestamp)
        var container: LinearLayout = v.findViewById(R.id.ll_artist_ask)
    }

    /**
     * The container is what bindInfoMessage hides when the message is empty.
     */
    class InfoMessages(v: View) : RecyclerView.ViewHolder(v) {
        var messageText: TextView = v.findViewById(R.id.txt_info_message)
        var container: LinearLayout = v.findViewById(R.id.lly_info)
    }

    /**
     * Holds the footer's two mutually exclusive views; bindNoInternet always sets one to VISIBLE
     * and the other to GONE.
     */
    class NoInternetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var errorLayout: LinearLayout = v.findViewById(R.id.loadmore_errorlayout)
        var progressBar: ProgressBar = v.findViewById(R.id.loadmore_progress)
    }
}
