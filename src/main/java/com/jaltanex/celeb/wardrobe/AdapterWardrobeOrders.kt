/*
 * Backs a paged RecyclerView of wardrobe orders. Each row shows the product name, coins, order id,
 * creation date, delivery status and the image of the product's first media entry. appendItems
 * fills or extends items, first dropping the blank trailing footer that addLoadingFooter added
 * while the next page was loading. A tap on a row goes to the ClickItemPosition callback, and the
 * help link opens HelpSupportActivity for that order.
 */
package com.jaltanex.celeb.wardrobe

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.HelpSupportActivity
import com.jaltanex.celeb.adapter.PublicCelebyteListAdapter
import com.jaltanex.celeb.interfaces.ClickItemPosition
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.WardrobeList
import com.bumptech.glide.Glide

class AdapterWardrobeOrders(
    private val activity: Context,
    private val retryWhilePaging: PaginationAdapterCallback,
    private val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * After the first non-empty page this is the caller's own list, because appendItems assigns it
     * by reference.
     */
    var items: MutableList<WardrobeList> = ArrayList(0)
    private var loading = false

    class ViewHolder protected constructor() : RecyclerView.ViewHolder(null!!)

    fun appendItems(list: MutableList<WardrobeList>) {
        /**
         * With no items there is no footer to drop, so the page becomes the whole list.
         */
        if (this.items.isEmpty()) {
            this.items = list
            notifyItemRangeInserted(0, list.size)
            return
        }
        removeLoadingFooter()
        /**
         * New rows go after the current last entry. For example, 15 existing rows put a 5-row page
         * at positions 15 to 19.
         */
        val i = this.items.size
        this.items.addAll(i, list)
        notifyItemRangeInserted(i, list.size)
    }

    fun addLoadingFooter() {
        // The footer is a blank WardrobeList, and its null _id is what marks it for removal.
        items.add(WardrobeList())
        notifyItemInserted(items.size - 1)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getContext(): Context {
        return activity
    }

    fun getClickItemCallback(): ClickItemPosition {
        return clickedItem
    }

    fun removeLoadingFooter() {
        // Only the final entry is inspected, so this depends on addLoadingFooter having appended
        // the footer last.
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

        if (wardrobe.product != null && wardrobe.product.name != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setText(wardrobe.product.name)
        }
        if (wardrobe.coins != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_coins).setText(wardrobe.coins)
        }

        if (wardrobe._id != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_id).setText(wardrobe._id)
        }

        if (wardrobe.created_at != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_date).setText(wardrobe.created_at)
        }

        if (wardrobe.delivery_info.delivery_status != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_status)
                .setText(wardrobe.delivery_info.delivery_status)
        }

        // The image always comes from the first media entry: its url for a photo, otherwise its
        // cover. For example, an order whose first entry is a video shows that video's cover even
        // if a photo follows.
        if (wardrobe.product != null && wardrobe.product.media != null && wardrobe.product.media.size > 0) {
            var imgPath = ""

            if (wardrobe.product.media.size > 0) {
                if (wardrobe.product.media[0].type.equals("photo")) {
                    imgPath = wardrobe.product.media[0].url
                } else {
                    imgPath = wardrobe.product.media[0].cover
                }

                Glide.with(activity.applicationContext).load(imgPath)
                    .placeholder(R.drawable.wardrobe_placeholder)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_item))
            }
        } else {
            // Rows without product media get the placeholder, so a reused view does not keep
            // another order's image.
            holder.itemView.findViewById<ImageView>(R.id.iv_item)
                .setImageResource(R.drawable.wardrobe_placeholder)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_help).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The help screen receives this row's _id as ORDER_ID and an empty CAPTURE_TYPE.
                val i = Intent(getContext(), HelpSupportActivity::class.java)
                i.putExtra("ORDER_ID", wardrobe._id)
                i.putExtra("CAPTURE_TYPE", "")
                getContext().startActivity(i)
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every row passes -1 as the first argument, along with the position it was bound
                // at and its WardrobeList.
                getClickItemCallback().onItemClick2(-1, position, wardrobe)
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Rows are inflated from item_wardrobe_order and wrapped in PublicCelebyteListAdapter's
        // ViewHolder. viewType is ignored, so the footer shares the row layout.
        return PublicCelebyteListAdapter.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wardrobe_order, parent, false)
        )
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }
}
