/*
 * Shows greeting videos as thumbnails in a RecyclerView and opens a full-screen player when a
 * thumbnail that has a video is tapped. Pages of rows arrive through addItems, which appends them
 * after the current rows. addLoadingFooter adds a placeholder row with no id at the end, and
 * removeLoadingFooter drops it again. addItems drops that placeholder before appending a new page.
 * Each row inflates item_celebyte_list and binds only the small video image and its click.
 */
package com.jaltanex.celeb.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.GreetingsList
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_celebyte_list.view.*

class PublicCelebyteListAdapter(private val activity: Context,
                                val retryWhilePaging: PaginationAdapterCallback,
                                val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<PublicCelebyteListAdapter.ViewHolder>() {

    // Starts empty. The first addItems call replaces it with the caller's own list object, so
    // later appends and clears act on that same list.
    private var items: MutableList<GreetingsList.Data.List> = java.util.ArrayList(0)
    var loadingMore: Boolean = false


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Add the new items to the adapter.
     *
     * @param list Details of the list items.
     */

    fun addItems(list: MutableList<GreetingsList.Data.List>) {
        // An empty adapter has no footer to drop, so the page simply becomes the list and all its
        // rows are announced from position 0.
        if (this.items.isEmpty()) {
            this.items = list
            notifyItemRangeInserted(0, list.size)
        } else {
            removeLoadingFooter()
            // Example: 9 rows plus a footer make size 10. The footer is removed, askindex becomes
            // 9, and 5 new rows are announced at positions 9 to 13.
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
        // A default item has a null id, which is how removeLoadingFooter tells the placeholder
        // apart from a real row.
        items.add(GreetingsList.Data.List())
        notifyItemInserted(items.size - 1)
    }

    /**
     * Remove the last item if it is the loading footer, which has no id.
     */
    fun removeLoadingFooter() {
        // Needs at least one row. addItems calls this only when the list is non-empty.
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
     */
    private fun startPlayer(url: String, cover: String, urlNaked: String) {
        val intent = Intent(activity, ExoplayerView::class.java)
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the stored Context is not an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        intent.putExtra("VIDEO_URL", url)
        intent.putExtra("COVER_IMG", cover)
        intent.putExtra("VIDEO_NAME", "Celebyte video")
        intent.putExtra("VIDEO_ID", "")
        activity.startActivity(intent)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val celebyte = items[position]
            val singleVideo = celebyte.video

            // Rows with no video or no small image, the footer among them, get their click
            // listener cleared, so a recycled view does not keep the previous row's player link.
            if ((singleVideo != null) && (singleVideo.xsmall != null)) {

                Glide.with(activity.applicationContext)
                        .load(celebyte.video.xsmall)
                        .into(holder.itemView.iv_video_thumbnail)

                holder.itemView.iv_video_thumbnail.setOnClickListener {
                    val url = celebyte.video.url
                    val cover = celebyte.video.cover
                    val urlNaked = celebyte.video.url_naked

                    startPlayer(url, cover, urlNaked)
                }
            } else {
                holder.itemView.iv_video_thumbnail.setOnClickListener(null)
            }
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_celebyte_list, parent, false)
        return ViewHolder(view)
    }
}
