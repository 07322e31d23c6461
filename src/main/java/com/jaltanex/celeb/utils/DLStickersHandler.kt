/*
 * Fetches the sticker catalogue from the gifts API and converts each package to a GoLiveGiftsItem.
 * It then fills two views inside the Direct Line send container: an upfront RecyclerView strip and
 * a ViewPager of sticker grid pages. Both views report a chosen sticker back to this handler,
 * which has the fragment send it as a sticker message or shows the coins-required dialog. refresh
 * must run and succeed before isInProgress turns true, and nothing here resets it.
 */
package com.jaltanex.celeb.utils

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.jaltanex.celeb.R
import com.jaltanex.celeb.adapter.FragmentUpfrontStickerAdapter
import com.jaltanex.celeb.adapter.StickerPagerAdapter
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.fragment.FragmentDirectLine
import com.jaltanex.celeb.fragment.FragmentStickers
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo
import com.jaltanex.celeb.models.GridItemsCopy
import com.jaltanex.celeb.models.gifts.GiftsAllPackages
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem
import com.jaltanex.celeb.retrofit.ApiClient
import com.jaltanex.celeb.retrofit.RestCallBack

import retrofit2.Response

/**
 * Offers the stickers on a Direct Line: the first ten in the upfront strip, all of them in pages
 * of twelve in the sticker panel. A chosen sticker is sent as a message once the wallet covers its
 * price.
 */
class DLStickersHandler(
    private val context: Context?,
    private val fragment: FragmentDirectLine,
    private val sendContainer: ViewGroup
) : OnGiftSelectedTwo {

    private val tag = "DLStickersHandler"
    /**
     * Becomes true only after a non-empty list has been shown; a failed or empty fetch leaves it
     * false.
     */
    private var stickersShown = false

    /**
     * True once stickers are on offer, so the sticker icon and strip may be shown.
     */
    fun isInProgress(): Boolean {
        return stickersShown
    }

    fun refresh() {
        ApiClient.getApi().getGiftsPackages("YOUR_ARTIST_ID", "android", "all", "stickers", "1.0.0")
            .enqueue(object : RestCallBack<GiftsAllPackages>() {
                override fun onSuccess(response: Response<GiftsAllPackages>) {
                    val list = response.body()?.data?.list
                    // The response can arrive after the screen has gone, so a null context or a
                    // detached fragment ends the call before any view is touched.
                    if (list.isNullOrEmpty() || context == null || !fragment.isAdded) {
                        return
                    }
                    // Only id, type, coins and the photo's thumb are copied; a package without a
                    // photo gets a null thumb.
                    showStickers(list.map {
                        GoLiveGiftsItem().apply {
                            _id = it._id
                            type = it.type
                            coins = it.coins
                            thumb = it.photo?.thumb
                        }
                    })
                }

                override fun onError(errorCode: Int, error: String?) {
                    Log.d(tag, "stickers: $error")
                }
            })
    }

    private fun showStickers(stickers: List<GoLiveGiftsItem>) {
        // Indices restart for each list: the strip numbers its stickers 0 to 9, whatever their
        // place in the catalogue.
        val upfront = stickers.take(10).mapIndexed { i, sticker -> GridItemsCopy(i, sticker) }
        sendContainer.findViewById<RecyclerView>(R.id.rcv_upfront_sticker).adapter =
            FragmentUpfrontStickerAdapter(context, upfront, this)
        // The list is cut into pages of twelve, e.g. 30 stickers give pages of 12, 12 and 6, each
        // numbered from 0.
        val pages = stickers.chunked(12).map { page ->
            FragmentStickers(page.mapIndexed { i, sticker -> GridItemsCopy(i, sticker) }.toTypedArray(), context, this)
        }
        sendContainer.findViewById<ViewPager>(R.id.vp_gift_grid).adapter =
            StickerPagerAdapter(fragment.childFragmentManager, pages)
        // The flag and the icon are set before the fragment is asked to show the strip; after that
        // the chat list scrolls back to position 0.
        stickersShown = true
        sendContainer.findViewById<View>(R.id.iv_stickers).visibility = View.VISIBLE
        fragment.showUpfrontStickersIfEnabled()
        fragment.requireView().findViewById<RecyclerView>(R.id.rcv_chats).scrollToPosition(0)
    }

    override fun onGiftSelected(goLiveGiftsItem: GoLiveGiftsItem) {
        // A missing price counts as 0, and a balance that is absent or not a whole number counts
        // as 0; e.g. balance "50" and price 60 show the dialog for 60, while a balance equal to
        // the price sends.
        val price = goLiveGiftsItem.coins ?: 0
        val balance = SingletonUserInfo.getInstance().walletBalance?.toLongOrNull() ?: 0
        if (balance >= price) {
            fragment.sendMessage("", goLiveGiftsItem, fragment.typeSticker)
        } else {
            Utils.showCoinsRequired(context, price.toString())
        }
    }
}
