/*
 * Shows a private video call screen where a looping intro clip plays behind a bottom sheet that
 * holds the booking controls. A new player is built in onResume and released in onPause and
 * onStop, so playback never carries over once the screen is left; the mute toggle and the sheet
 * callbacks act on whichever player is current. Views are bound in onCreateView, while the bottom
 * sheet is found later through a small id cache that is emptied when the view is destroyed. Artist
 * settings read from the shared user info singleton set the labels, the call duration text, and
 * whether the clip or a no-video message is shown.
 */
package com.jaltanex.celeb.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.jaltanex.celeb.R
import com.jaltanex.celeb.activity.ExoplayerView
import com.jaltanex.celeb.activity.PrivateCallListActivity
import com.jaltanex.celeb.activity.RequestPrivateCallActivity
import com.jaltanex.celeb.commonclasses.SingletonUserInfo
import com.jaltanex.celeb.models.BucketDetails
import com.jaltanex.celeb.utils.Utils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The fragment is its own click listener, so one onClick tells four views apart by reference; the
 * list button gets a separate listener instead.
 */
class FragmentPrivateCall : Fragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var playerView: PlayerView
    private var player: SimpleExoPlayer? = null
    private lateinit var ibVolumeUp: ImageButton
    private lateinit var ibVolumeOff: ImageButton
    /**
     * Holds the volume of the newest player, read just after it is built, so that unmuting goes
     * back to that level rather than to a fixed number.
     */
    private var savedVolume = 0f
    private lateinit var tvNoVideo: TextView
    private lateinit var tvSubmit: TextView
    private lateinit var layoutVideo: ConstraintLayout
    private lateinit var layoutVolume: RelativeLayout
    private lateinit var llRequestBtn: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var tvRequestBtn: TextView
    private lateinit var tvDuration: TextView

    companion object {
        @JvmStatic
        fun newInstance(detail: BucketDetails): FragmentPrivateCall {
            // The details are stored in the arguments under the key "detail" so they survive the
            // fragment being recreated; this class never reads that key back.
            val fragment = FragmentPrivateCall()
            val bundle = Bundle()
            bundle.putParcelable("detail", detail)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_private_call, container, false)
        // bindViews must run before setClickListeners, because the listeners are attached to
        // lateinit fields that only bindViews assigns; in the other order the first access would
        // throw.
        bindViews()
        setClickListeners()
        return rootView
    }

    fun bindViews() {
        playerView = rootView.findViewById(R.id.playerView)
        ibVolumeOff = rootView.findViewById(R.id.ibVolumeOff)
        tvSubmit = rootView.findViewById(R.id.tv_submit)
        ibVolumeUp = rootView.findViewById(R.id.ibVolumeUp)
        tvNoVideo = rootView.findViewById(R.id.tvNoVideo)
        layoutVideo = rootView.findViewById(R.id.layoutVideo)
        llRequestBtn = rootView.findViewById(R.id.ll_request_btn)
        layoutVolume = rootView.findViewById(R.id.layoutVolume)
        progressBar = rootView.findViewById(R.id.progressBar)
        tvRequestBtn = rootView.findViewById(R.id.tv_requests_btn)
        tvDuration = rootView.findViewById(R.id.tv_call_duration)

        // If the artist config or its private_video_call part is null, both labels keep whatever
        // text the layout gives them.
        val artistConfig = SingletonUserInfo.getInstance().artistConfig
        if (artistConfig != null) {
            val privateVideoCallArtistConfig = artistConfig.private_video_call
            if (privateVideoCallArtistConfig != null) {
                tvSubmit.text = "Book Now"
                // For example, a time_interval of 15 gives the text "Video call duration: 15
                // minutes".
                tvDuration.text = "Video call duration: ${privateVideoCallArtistConfig.time_interval} minutes"
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view exists by this point, so the cached lookup can find the sheet; if the id were
        // missing, the cast of the null result would throw.
        val bottomSheet = findCachedViewById(R.id.bottom_sheet) as LinearLayout
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The intro video pauses while the sheet covers it and resumes once it is collapsed again
                when (newState) {
                    // The volume controls shrink to nothing over 300 ms as soon as a drag starts,
                    // and they only grow back on collapse, so a drag that ends expanded leaves
                    // them hidden.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        layoutVolume.animate().scaleX(0f).scaleY(0f).setDuration(300L).start()
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> pausePlayback()
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        layoutVolume.animate().scaleX(1f).scaleY(1f).setDuration(300L).start()
                        startPlayback()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    override fun onClick(v: View?) {
        // When the off icon is showing, the sound is muted, so tapping it unmutes; tapping the up
        // icon does the reverse.
        if (v === ibVolumeOff) {
            setVolumeMuted(false)
        } else if (v === ibVolumeUp) {
            setVolumeMuted(true)
        } else if (v === llRequestBtn) {
            val singletonUserInfo = SingletonUserInfo.getInstance()
            // Users whose data is stored go straight to the request screen; everyone else is sent
            // to login first.
            if (singletonUserInfo.isUserDataStored) {
                RequestPrivateCallActivity.start(activity!!)
            } else {
                Utils.openLogin(activity)
            }
        } else if (v === layoutVideo) {
            openIntroVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        if (player != null) {
            // The field is not cleared, so it still points to the released instance until onResume
            // builds a new one.
            player!!.release()
        }

        // Puts the icons back to unmuted, which matches the new player that onResume will create
        // at its default volume.
        ibVolumeUp.visibility = View.VISIBLE
        ibVolumeOff.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        if (player != null) {
            player!!.release()
        }

        // Collapsing on stop means the user comes back to a collapsed sheet, and the sheet
        // callback scales the volume controls back up when it reaches that state.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        ibVolumeUp.visibility = View.VISIBLE
        ibVolumeOff.visibility = View.GONE
    }

    fun openIntroVideo() {
        val singletonUserInfo = SingletonUserInfo.getInstance()
        val privateVideoCallArtistConfig = singletonUserInfo.getArtistConfig().private_video_call
        val intent: Intent = Intent(activity, ExoplayerView::class.java)
        // Only the URL check below decides whether the player screen opens; without a URL, a short
        // toast appears, but only if the fragment is still attached.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if ((privateVideoCallArtistConfig.intro_video != null) && (privateVideoCallArtistConfig.intro_video.url != null)) {
            intent.putExtra("VIDEO_URL", privateVideoCallArtistConfig.intro_video.url)
            intent.putExtra("VIDEO_NAME", "How it works")
            intent.putExtra("VIDEO_ID", "")
            startActivity(intent)
        } else {
            if (activity != null) {
                Toast.makeText(activity, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun initializePlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(context)

        val singletonUserInfo = SingletonUserInfo.getInstance()
        val privateVideoCallArtistConfig = singletonUserInfo.getArtistConfig()?.private_video_call

        // Each resume builds a fresh player with default track selection, buffering and renderers,
        // because the one before it was released on pause or stop.
        player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl)
        playerView.setPlayer(player)
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
        // Read before any muting, so it is the player's starting volume, not zero.
        savedVolume = player!!.getVolume()

        // All three parts must be non-null to show the clip, the volume controls and a clickable
        // video area; otherwise only the no-video text shows, and the player stays idle with no
        // source prepared.
        if ((privateVideoCallArtistConfig != null) && (privateVideoCallArtistConfig.intro_video != null) && (privateVideoCallArtistConfig.intro_video.url != null)) {
            layoutVideo.visibility = View.VISIBLE
            tvNoVideo.visibility = View.GONE
            layoutVolume.visibility = View.VISIBLE
            layoutVideo.isClickable = true;
            playVideo(privateVideoCallArtistConfig.intro_video.url)
        } else {
            layoutVideo.visibility = View.GONE
            tvNoVideo.visibility = View.VISIBLE
            layoutVolume.visibility = View.GONE
            layoutVideo.isClickable = false;
        }
    }

    fun setClickListeners() {
        ibVolumeUp.setOnClickListener(this)
        ibVolumeOff.setOnClickListener(this)
        llRequestBtn.setOnClickListener(this)
        layoutVideo.setOnClickListener(this)

        // The list button opens the private call list straight away, with no login check, unlike
        // the request button.
        tvRequestBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PrivateCallListActivity.start(activity!!)
            }
        })
    }

    fun playVideo(url: String) {
        val userAgent = Util.getUserAgent(context, context?.getString(R.string.app_name))
        // File extension after the last dot, used to pick the HLS source
        val mediaFormat: String = url.substring(url.lastIndexOf(".") + 1)
        var videoSource: MediaSource? = null
        val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        val extractorsFactory = DefaultExtractorsFactory()
        // The match is exact and case-sensitive: "a/intro.m3u8" picks HLS, while "intro.mp4",
        // "intro.M3U8" or "intro.m3u8?t=1" (extension "m3u8?t=1") use the extractor path. A URL
        // with no dot makes lastIndexOf return -1, so the whole URL is compared.
        if (mediaFormat == "m3u8") {
            videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        } else {
            videoSource = ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(Uri.parse(url))
        }

        // With no loop count given, the clip repeats without end until the player is released.
        var loopingSource = LoopingMediaSource(videoSource)
        // Playback starts right after prepare, so the clip runs as soon as enough has buffered,
        // unless the sheet is later expanded.
        player!!.prepare(loopingSource)
        startPlayback()
    }

    fun pausePlayback() {
        // Setting play-when-ready to false pauses at the current position and keeps the buffer, so
        // startPlayback carries on from the same spot.
        player!!.setPlayWhenReady(false)
        player!!.getPlaybackState()
    }

    fun startPlayback() {
        player!!.setPlayWhenReady(true)
        player!!.getPlaybackState()
    }

    fun setVolumeMuted(mute: Boolean) {
        // Muting sets the volume to 0, and unmuting restores savedVolume; with a starting volume
        // of 1.0 the steps are 1.0, then 0, then 1.0 again. The visible icon always shows the
        // current state.
        if (mute) {
            ibVolumeUp.visibility = View.GONE
            ibVolumeOff.visibility = View.VISIBLE
            player!!.setVolume(0f)
        } else {
            ibVolumeUp.visibility = View.VISIBLE
            ibVolumeOff.visibility = View.GONE
            player!!.setVolume(savedVolume)
        }
    }


    // Views looked up by id, kept until the fragment's view is destroyed
    private var viewCache: HashMap<Int, View>? = null
    /**
     * The first call creates the map. Once a view is stored for an id, later calls return it
     * without searching the hierarchy again; before the view exists, the method returns null.
     */
    fun findCachedViewById(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(i)

        if (view == null) {
            val fragmentView = getView() ?: return null
            view = fragmentView.findViewById(i)
            viewCache?.put(i, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so clearing the cache stops a recreated view from
        // being handed stale references from the old hierarchy.
        clearViewCache()
    }
}
