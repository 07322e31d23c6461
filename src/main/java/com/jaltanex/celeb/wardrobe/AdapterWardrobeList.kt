/*
 * Backs a paged RecyclerView of wardrobe items, each row showing a name, a coin cost, a sold-out
 * badge, the first photo and a like button. Pages arrive through appendItems. While a page loads,
 * the caller adds a placeholder footer with addLoadingFooter, and appendItems strips it before
 * inserting the next page, so the footer only ever sits at the end. Taps on a row go to the
 * ClickItemPosition callback. Likes are stored through Utils and reported through MoEngageUtil
 * together with the bucket code given at construction.
 */
package com.jaltanex.celeb.wardrobe

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.celeb.R
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.WardrobeList
import com.jaltanex.celeb.utils.MoEngageUtil
import com.jaltanex.celeb.utils.Utils
import com.bumptech.glide.Glide

class AdapterWardrobeList(
    private val activity: Context, private val retryWhilePaging: PaginationAdapterCallback,
    private val clickedItem: ClickItemPosition, private val bucketCode:String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The first non-empty page replaces this list by reference, so later appends change the
     * caller's list as well.
     */
    var items: MutableList<WardrobeList> = ArrayList(0)

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    fun appendItems(list: MutableList<WardrobeList>) {
        // An empty adapter has no footer to strip and no last entry to inspect, so the page simply
        // becomes the list.
        if (this.items.isEmpty()) {
            this.items = list
            notifyItemRangeInserted(0, list.size)
            return
        }
        removeLoadingFooter()
        // Example: 20 items plus a footer drop to 20 after the footer is removed, so a 10-item
        // page lands at positions 20 to 29.
        val i = this.items.size
        this.items.addAll(i, list)
        notifyItemRangeInserted(i, list.size)
    }

    fun addLoadingFooter() {
        // The footer is appended at the end because removeLoadingFooter inspects only the last
        // entry.
        items.add(WardrobeList())
        notifyItemInserted(items.size - 1)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getBucketCode(): String {
        return bucketCode
    }

    fun getClickItemCallback(): ClickItemPosition {
        return clickedItem
    }

    fun removeLoadingFooter() {
        // This relies on the footer still being last. A last entry that has an _id is left in
        // place.
        val i = items.size - 1
        val media = items[i]
        // The loading footer is an empty item without an id
        if (media._id == null) {
            items.remove(media)
            notifyItemRemoved(i)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wardrobe = items[position]

        if (wardrobe.name != null) {
            holder.itemView.findViewById<TextView>(R.id.tvItemName).setText(wardrobe.name)
        }
        if (wardrobe.coins != null) {
            holder.itemView.findViewById<TextView>(R.id.tvCoins).setText(wardrobe.coins)
        }

        // The badge shows only for the exact lowercase value "yes". The else branch hides it again
        // on a holder reused from a sold-out item.
        if (wardrobe.outofstock != null && wardrobe.outofstock.equals("yes")) {
            holder.itemView.findViewById<ImageView>(R.id.iv_soldout).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_soldout).visibility = View.GONE
        }

        if (wardrobe.media != null && wardrobe.media.size > 0) {
            // Clearing first cancels any Glide request still pending for this recycled ImageView,
            // so an earlier item's image cannot arrive after this bind.
            Glide.with(activity.applicationContext).clear(holder.itemView.findViewById<ImageView>(R.id.iv_item))
            holder.itemView.findViewById<ImageView>(R.id.iv_item)
                .setImageResource(R.drawable.wardrobe_placeholder)
            // Only the first media entry of type "photo" is loaded. For example, [video, photo,
            // photo] loads index 1, and a list with no photo keeps the placeholder.
            for (i in 0..wardrobe.media.size - 1) {
                if (wardrobe.media[i].type.equals("photo")) {
                    Glide.with(activity.applicationContext).load(wardrobe.media[i].url)
                        .placeholder(R.drawable.wardrobe_placeholder)
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_item))
                    break
                }
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_item)
                .setImageResource(R.drawable.wardrobe_placeholder)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getClickItemCallback().onItemClick2(-1, position, wardrobe)
            }
        })

        // Both branches set the icon because holders are reused across items whose like state
        // differs.
        if (wardrobe._id != null && Utils.isLiked(wardrobe._id)) {
            holder.itemView.findViewById<ImageView>(R.id.iv_like)
                .setImageResource(R.drawable.ic_like_feed)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_like)
                .setImageResource(R.drawable.ic_unlike_feed)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_like).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // This handler only ever sets a like and never clears it. The icon switches at
                // once, and the event is tracked with the item's coins as a Long, or 0 when coins
                // is null.
                Utils.saveLike(wardrobe._id)

                holder.itemView.findViewById<ImageView>(R.id.iv_like)
                    .setImageResource(R.drawable.ic_like_feed)

                MoEngageUtil.trackLike(
                    wardrobe._id,
                    getBucketCode(),
                    wardrobe.coins?.toLong() ?: 0L,
                    "Success",
                    ""
                )
            }
        })
    }

    /**
     * Every row is inflated from item_wardrobe_alternate whatever the viewType, and that includes
     * the loading footer.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wardrobe_alternate, parent, false)
        )
    }
}
