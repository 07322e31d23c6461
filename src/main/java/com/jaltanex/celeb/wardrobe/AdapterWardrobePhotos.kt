/*
 * Pages through a wardrobe item's media in a ViewPager, showing either a photo or a video cover
 * with a play badge on each page. Tapping a page opens the full image through Utils.openImage, or
 * starts ExoplayerView through openVideo for anything else. Each page view is built in
 * instantiateItem, added to the container and returned as its own key. isViewFromObject matches
 * that key by identity, and destroyItem removes the same view.
 */
package com.jaltanex.celeb.wardrobe

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.models.Media
import com.jaltanex.celeb.utils.Utils
import com.bumptech.glide.Glide

class AdapterWardrobePhotos(
    private val context: Context, private val media: List<Media>
) : PagerAdapter() {

    private var inflater: LayoutInflater? = null

    /**
     * Holds the URL chosen for the page being built. This single field is shared by all pages and
     * is overwritten on each instantiateItem call.
     */
    private var currentUrl: String = ""

    fun openVideo(playPosition: Int) {
        val intent = Intent(context, ExoplayerView::class.java)
        // NEW_TASK allows the activity to start even when context is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("VIDEO_URL", media.get(playPosition).url)
        intent.putExtra("COVER_IMG", media.get(playPosition).cover)
        intent.putExtra("VIDEO_NAME", "Wardrobe video")
        // The player gets a fixed title and an empty VIDEO_ID, with only the entry's url and cover
        // filled in.
        intent.putExtra("VIDEO_ID", "")

        context.startActivity(intent)
    }

    override fun getCount(): Int {
        return media.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as (LayoutInflater)
        val view: View = inflater!!.inflate(
            R.layout.item_wardrobe_viewpager, null
        )

        val relativeLayout: RelativeLayout = view.findViewById(R.id.rl_vp_photos)
        val imageView = view.findViewById(R.id.vp_photos) as ImageView
        val ivPlay = view.findViewById(R.id.iv_play) as ImageView

        // Any entry not typed "photo" is treated as a video: its cover is loaded and the play
        // badge is shown.
        if (media.get(position).type.equals("photo")) {
            currentUrl = media.get(position).url
            ivPlay.visibility = View.GONE
        } else {
            if (media.get(position).cover != null) {
                currentUrl = media.get(position).cover

            }
            ivPlay.visibility = View.VISIBLE
        }

        Glide.with(context.applicationContext)
            .load(currentUrl)
            .placeholder(R.drawable.wardrobe_placeholder)
            .into(imageView)

        relativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The click re-reads the entry for its captured position rather than using
                // currentUrl, which later pages overwrite.
                if (media.get(position).type.equals("photo")) {
                    Utils.openImage(context, media.get(position).url)
                } else {
                    openVideo(position)
                }
            }
        })
        // The view is inserted at index 0 and returned, so the ViewPager uses the view itself as
        // the page's key.
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View?)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
