/*
 * Lists a user's video greeting orders in a RecyclerView, showing the order id, message, status,
 * date and a thumbnail for each. Pages are appended through addItems, and a placeholder row with a
 * null id sits at the end while more rows are fetched. onBindViewHolder draws that placeholder as
 * a spinner when isLoadingMore is true, and otherwise as a tappable error row that asks
 * retryWhilePaging for the next page. Tapping a completed greeting's thumbnail opens the video
 * player, and tapping any real row reports its position to clickedItem. bindStatus turns the
 * server status into a label and a color.
 */
package com.jaltanex.celeb.adapter

import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.activity.RazrActivity
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.GreetingsList
import com.jaltanex.celeb.utils.Utils
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_greetings_list.view.*

class VideoGreetingsAdapter(private val activity: RazrActivity,
                            val retryWhilePaging: PaginationAdapterCallback,
                            val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<VideoGreetingsAdapter.ViewHolder>() {

    // Readable from outside but replaced only here. The first addItems call makes it the caller's
    // own list object.
    var items: MutableList<GreetingsList.Data.List> = java.util.ArrayList(0)
        private set
    // Read only at bind time, so the caller sets it before adding or refreshing the footer for
    // that row to show the matching state.
    var isLoadingMore: Boolean = false


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Add the new items to the adapter.
     *
     * @param list Details of the list items.
     */

    fun addItems(list: MutableList<GreetingsList.Data.List>) {
        // With no rows there is no footer to drop, so the page becomes the list and is announced
        // from position 0. Otherwise the footer is removed first and the page is announced at the
        // old end.
        if (this.items.isEmpty()) {
            this.items = list
            notifyItemRangeInserted(0, list.size)
        } else {
            removeLoadingFooter()
            val askindex = this.items.size
            this.items.addAll(askindex, list)
            notifyItemRangeInserted(askindex, list.size)
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Add an empty item that stands for the loading footer.
     */
    fun addLoadingFooter() {
        // The default item's null id marks it as the footer in removeLoadingFooter and in
        // onBindViewHolder.
        items.add(GreetingsList.Data.List())
        notifyItemInserted(items.size - 1)
    }

    /**
     * Remove the last item if it is the loading footer, which has no id.
     */
    fun removeLoadingFooter() {
        // Needs a non-empty list. addItems calls this only in that case.
        val positon = items.size - 1
        val loadingItem = items[positon]
        if (loadingItem.id == null) {
            items.remove(loadingItem)
            notifyItemRemoved(positon)
        }
    }

    /**
     * Start the player activity
     *
     * @param url Url of the video to be played
     * @param cover Url of the cover image
     * @param urlNaked Url of the naked video
     * @param passbookId Order id of the greeting
     */
    private fun startPlayer(url: String, cover: String, urlNaked: String, passbookId: String) {
        val intent = Intent(activity, ExoplayerView::class.java)
        // Lets the activity start from a Context that is not tied to an existing Activity task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        intent.putExtra("VIDEO_URL", url)
        intent.putExtra("COVER_IMG", cover)
        intent.putExtra("VIDEO_NAME", "Celebyte video")
        intent.putExtra("VIDEO_ID", "")

        activity.startActivity(intent)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val greeting = items[position]

        // A null id means the footer row. Each branch sets the visibility of all three views,
        // because a recycled view may have shown either kind of row.
        if (greeting.id != null) {
            holder.itemView.loadmore_progress.visibility = View.GONE
            holder.itemView.loadmore_errorlayout.visibility = View.GONE
            holder.itemView.card_view.visibility = View.VISIBLE

            val spannedOrderId = SpannableString("ORDER ID - ${greeting.passbookId}")
            holder.itemView.tv_order_id.setText(spannedOrderId)

            holder.itemView.tv_message.setText(greeting.message)

            val statusText = greeting.status
            holder.itemView.tv_greeting_status.run {
                bindStatus(statusText, this)
            }


            // Rewrites createdAt from the server's yyyy-MM-dd HH:mm:ss form into day, short month
            // and year, followed by 12-hour time with an AM/PM marker.
            val dateString = Utils.convertDateFormat(greeting.createdAt, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")
            holder.itemView.tv_date_uploaded.setText(dateString)

            // clipToOutline exists only from API 21, so on older devices the thumbnail is shown
            // unclipped.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.iv_video_thumbnail.clipToOutline = true
            }

            val singleVideo = greeting.video

            // Only completed greetings with a cover image get a thumbnail load and a player click.
            // All other rows have their listener cleared, so a recycled view does not reuse
            // another row's video.
            if ((greeting.status == "completed") && (singleVideo != null) && (singleVideo.cover != null)) {

                Glide.with(activity.applicationContext)
                        .load(greeting.video.cover)
                        .into(holder.itemView.iv_video_thumbnail)

                holder.itemView.iv_video_thumbnail.setOnClickListener {
                    val url = greeting.video.url
                    val cover = greeting.video.cover
                    val urlNaked = greeting.video.url_naked
                    val passbookId = greeting.passbookId


                    startPlayer(url, cover, urlNaked, passbookId)
                }
            } else {
                holder.itemView.iv_video_thumbnail.setOnClickListener(null)
            }

            holder.itemView.setOnClickListener {
                // Reports the row position captured at bind time to clickedItem, with -1 as the
                // first argument and null as the third.
                clickedItem.onItemClick2(-1, position, null)
            }

        } else if (isLoadingMore) {

            holder.itemView.loadmore_progress.visibility = View.VISIBLE
            holder.itemView.loadmore_errorlayout.visibility = View.GONE
            holder.itemView.card_view.visibility = View.GONE

        } else {

            holder.itemView.loadmore_progress.visibility = View.GONE
            holder.itemView.loadmore_errorlayout.visibility = View.VISIBLE
            holder.itemView.card_view.visibility = View.GONE

            // Tapping the error footer asks the paging owner to fetch the next page again.
            holder.itemView.loadmore_errorlayout.setOnClickListener {
                retryWhilePaging.onLoadMore()
            }
        }
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_greetings_list, parent, false)
        return ViewHolder(view)
    }

    fun bindStatus(status: String, textView: TextView) {

        // submitted, processing and pending all read as Pending in yellow. completed shows
        // Received in green, and rejected shows Declined in red. Any other value shows N/A.
        when(status) {
            "completed" -> {
                textView.setText("Received")
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.md_green_500))
            }
            "pending" -> {
                textView.setText("Pending")
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_yellow))
            }
            "rejected" -> {
                textView.setText("Declined")
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.red_razr_color))
            }

            "submitted" -> {
                textView.setText("Pending")
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_yellow))
            }
            "processing" -> {
                textView.setText("Pending")
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_yellow))
            }

            else -> {
                textView.setText("N/A")
            }
        }
    }
}
