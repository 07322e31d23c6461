/*
 * Keeps a growing list of private call items for a paged screen and binds each to
 * item_private_call_list. The owner drives paging. It appends a footer with addLoadingFooter, sets
 * isLoading, and passes the next page to addItems. addItems first drops the footer, so the footer
 * never sits between pages. A footer row shows a spinner or a retry row whose tap calls
 * retryWhilePaging.onLoadMore; a call row shows its order id, details, date and a coloured status.
 */
package com.jaltanex.celeb.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltanex.celeb.R
import com.jaltanex.celeb.interfaces.PaginationAdapterCallback
import com.jaltanex.celeb.models.PrivateCallListModel
import com.jaltanex.celeb.utils.Utils

import kotlinx.android.synthetic.main.item_private_call_list.view.*

/**
 * The user's private call requests, one page after another; an item without an id stands for the
 * loading footer, which shows a spinner while isLoading and a retry row otherwise.
 */
class PrivateCallListAdapter(private val activity: Activity,
                             val retryWhilePaging: PaginationAdapterCallback
) : RecyclerView.Adapter<PrivateCallListAdapter.ViewHolder>() {

    private val items: MutableList<PrivateCallListModel.Data.Item> = ArrayList()
    // Only read during binding, so changing it alone does not redraw the footer. The owner must
    // notify the footer's position for the spinner and retry row to swap.
    var isLoading: Boolean = false

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: MutableList<PrivateCallListModel.Data.Item>) {
        // Example: 10 calls plus a footer drop to 10 items, then a page of 10 is inserted at
        // positions 10 to 19.
        clearLoading()
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clearItems() {
        items.clear()
        // A full refresh, since every earlier position is gone.
        notifyDataSetChanged()
    }

    fun addLoadingFooter() {
        // The footer is told apart everywhere else only by its null _id.
        items.add(PrivateCallListModel.Data.Item())
        notifyItemInserted(items.size - 1)
    }

    /**
     * Removes the loading footer when it is the last item.
     */
    fun clearLoading() {
        val last = items.size - 1
        // Only a last item with a null _id is removed, so calling this on an empty list or with no
        // footer does nothing.
        if (last >= 0 && items[last]._id == null) {
            items.removeAt(last)
            notifyItemRemoved(last)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_private_call_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val call = items[position]
        val view = holder.itemView
        // Footer rows hide the card and call rows hide both footer views; every view is set
        // because holders are recycled between the two kinds.
        view.card_view.visibility = if (call._id != null) View.VISIBLE else View.GONE
        view.loadmore_progress.visibility = if (call._id == null && isLoading) View.VISIBLE else View.GONE
        view.loadmore_errorlayout.visibility = if (call._id == null && !isLoading) View.VISIBLE else View.GONE
        if (call._id == null) {
            // Returns before the call fields are read, so a footer never touches passbook_id,
            // created_at or status.
            view.loadmore_errorlayout.setOnClickListener { retryWhilePaging.onLoadMore() }
            return
        }
        view.tv_order_id.text = "ORDER ID - ${call.passbook_id}"
        view.tv_call_details.text = "${call.duration} minutes · ${call.coins} coins"
        // Rewrites the server's 24-hour time in 12-hour form, so 14:05:00 shows as 02:05 PM.
        view.tv_date.text = Utils.convertDateFormat(call.created_at, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm aaa")
        // Any other status, including null, shows as Pending in yellow.
        val (label, color) = when (call.status) {
            "completed" -> Pair("Completed", R.color.md_green_500)
            "rejected" -> Pair("Declined", R.color.red_razr_color)
            else -> Pair("Pending", R.color.color_yellow)
        }
        view.tv_call_status.text = label
        view.tv_call_status.setTextColor(ContextCompat.getColor(activity, color))
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
