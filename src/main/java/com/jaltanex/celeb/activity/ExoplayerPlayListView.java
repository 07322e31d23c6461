/*
 * Plays a list of videos passed in the launching intent in a full-screen ExoPlayer and gates paid
 * items behind a purchase dialog. onCreate reads the intent extras, wires the rotate and quality
 * buttons, then calls initPlayer. initPlayer drops entries lacking an id or URL, builds one media
 * source per remaining entry and seeks to the requested item. A PlayListEventListener registered
 * on the player drives the loading bar, partial-play checks and purchase prompts, reaching this
 * activity's fields only through the static accessors at the top. Lifecycle callbacks log watched
 * percentages and pause or release the player, and onPurchaseResult resumes playback after a
 * successful purchase.
 */
package com.jaltanex.celeb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentVideos;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;

import java.util.ArrayList;

public class ExoplayerPlayListView extends RazrActivity implements VideoRendererEventListener, ContentPurchaseResponse {

    /**
     * Log tag for this activity, also handed to the listener through getLogTag so both classes log
     * under the same tag.
     */
    public final String TAG = ExoplayerPlayListView.class.getSimpleName();

    /**
     * videoName starts as "NA" until the intent overwrites it. videoId and coins begin as intent
     * extras and are overwritten by the listener on each position discontinuity, so after the
     * first one they describe the item it has just read.
     */
    public String videoUrl, videoName = "NA", videoId, bucketCode, coins, coverImageUrl;
    /**
     * Last window index the listener has seen; each discontinuity compares the player's index with
     * it to detect a move to another item. It starts at 0 whatever startIndex is.
     */
    public int currentIndex = 0;
    /**
     * Read from the POSITION extra as an index into videoList, then remapped by initPlayer to an
     * index into playList.
     */
    public int startIndex;

    public SimpleExoPlayer player;
    public DefaultDataSourceFactory dataSourceFactory;
    public DefaultExtractorsFactory extractorsFactory;
    public SimpleExoPlayerView playerView;

    public CustomProgressBar progressBar;
    public Context appContext, activityContext;
    public TextView loadingView, titleView;

    public Dialog purchaseDialog;
    public SwitchCompat autoPlaySwitch;

    /**
     * Created with the activity, so it posts to the thread that ran onCreate; it receives HLS
     * source events, delivers the listener's partial-play messages and runs the delayed resume
     * after a purchase.
     */
    public Handler handler = new Handler();

    /**
     * videoList is the list from the intent; playList keeps only entries with a non-null _id and
     * video_url. playList indices equal player window indices because initPlayer builds one media
     * source per playList entry, in order.
     */
    public ArrayList<VideoBucketContentsData> videoList, playList;

    public ReadMoreOption readMoreOption;

    public ImageView rotateLandButton, rotatePortraitButton;

    public String screenName = "Internal Video PlayList Screen";
    public DefaultTrackSelector trackSelector;
    public ImageView qualityButton;

    // Accessors used by PlayListEventListener
    public static void triggerDismissLoading(ExoplayerPlayListView view) {
        view.dismissLoadingDialog();
    }

    public static Context getActivityContext(ExoplayerPlayListView view) {
        return view.activityContext;
    }

    public static int getCurrentIndex(ExoplayerPlayListView view) {
        return view.currentIndex;
    }

    public static String getVideoId(ExoplayerPlayListView view) {
        return view.videoId;
    }

    public static String getCoins(ExoplayerPlayListView view) {
        return view.coins;
    }

    public static String getBucketCode(ExoplayerPlayListView view) {
        return view.bucketCode;
    }

    public static String getVideoName(ExoplayerPlayListView view) {
        return view.videoName;
    }

    public static String getScreenName(ExoplayerPlayListView view) {
        return view.screenName;
    }

    public static TextView getTitleView(ExoplayerPlayListView view) {
        return view.titleView;
    }

    /**
     * Computed at call time from the player's current position and duration; see
     * calculateWatchedPercent.
     */
    public static int getWatchedPercent(ExoplayerPlayListView view) {
        return view.calculateWatchedPercent();
    }

    public static TextView getLoadingView(ExoplayerPlayListView view) {
        return view.loadingView;
    }

    public static Dialog getPurchaseDialog(ExoplayerPlayListView view) {
        return view.purchaseDialog;
    }

    public static Handler getHandler(ExoplayerPlayListView view) {
        return view.handler;
    }

    public static String getLogTag(ExoplayerPlayListView view) {
        return view.TAG;
    }

    public static SimpleExoPlayer getPlayer(ExoplayerPlayListView view) {
        return view.player;
    }

    /**
     * Returns the raw list type, so the listener casts each element to VideoBucketContentsData.
     */
    public static ArrayList getPlayList(ExoplayerPlayListView view) {
        return view.playList;
    }

    public static SimpleExoPlayerView getPlayerView(ExoplayerPlayListView view) {
        return view.playerView;
    }

    public static void triggerPurchaseDialog(ExoplayerPlayListView view) {
        view.showContentPurchaseDialog();
    }

    public static SwitchCompat getAutoPlaySwitch(ExoplayerPlayListView view) {
        return view.autoPlaySwitch;
    }

    public static void triggerLoadingDialog(ExoplayerPlayListView view) {
        view.showLoadingDialog();
    }

    /**
     * Each setter below stores the value in the activity and returns that same value.
     */
    public static int setCurrentIndex(ExoplayerPlayListView view, int index) {
        view.currentIndex = index;
        return index;
    }

    public static String getCommercialTypeAt(ExoplayerPlayListView view, int windowIndex) {
        return view.getCommercialType(windowIndex);
    }

    public static String setVideoName(ExoplayerPlayListView view, String name) {
        view.videoName = name;
        return name;
    }

    public static String setVideoId(ExoplayerPlayListView view, String id) {
        view.videoId = id;
        return id;
    }

    public static String setCoins(ExoplayerPlayListView view, String coins) {
        view.coins = coins;
        return coins;
    }

    public static Dialog setPurchaseDialog(ExoplayerPlayListView view, Dialog dialog) {
        view.purchaseDialog = dialog;
        return dialog;
    }

    /**
     * Stops and releases the player before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            player.stop();
            player.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before the content view is set, which Android requires
        // for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // For users who are not internal, FLAG_SECURE keeps the window out of screenshots and
        // screen recordings.
        if (!SingletonUserInfo.getInstance().isInternalUser()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_exoplayer);

        appContext = getApplicationContext();
        activityContext = this;

        autoPlaySwitch = (SwitchCompat) findViewById(R.id.autoPlaySwitchButton);
        // The switch is forced on and hidden, so the user cannot change it; the listener reads
        // isChecked() to decide whether a new item keeps playing and whether onTracksChanged
        // schedules the trial check.
        autoPlaySwitch.setChecked(true);
        autoPlaySwitch.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tvVideoTitle);
        rotateLandButton = (ImageView) findViewById(R.id.imgRotateLand);
        rotatePortraitButton = (ImageView) findViewById(R.id.imgRotatePotrait);

        loadingView = (TextView) findViewById(R.id.tvLoading);
        qualityButton = (ImageView) findViewById(R.id.ivQuality);

        // The extras are read before initPlayer because it needs videoList and startIndex.
        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("VIDEO_URL");
            coverImageUrl = getIntent().getStringExtra("COVER_IMG");
            videoName = getIntent().getStringExtra("VIDEO_NAME");
            startIndex = getIntent().getIntExtra("POSITION", 0);
            videoList = getIntent().getParcelableArrayListExtra("VIDEO_LIST");
            bucketCode = getIntent().getStringExtra("BUCKET_CODE");
            // The title and its read-more truncation are applied only for a non-empty name;
            // otherwise the title view keeps its layout state.
            if (videoName != null && videoName.length() > 0) {
                ViewUtils.setTextOrHide(titleView, videoName);
                readMoreOption = new ReadMoreOption.Builder(getApplicationContext()).build();
                readMoreOption.addReadMoreTo(titleView, videoName);
            }
            videoId = getIntent().getStringExtra("VIDEO_ID");
            coins = getIntent().getStringExtra("COINS");
        }

        // Must run after the extras are read and after playerView's layout exists, since
        // initPlayer looks it up by id.
        initPlayer();

        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            }
        });

        // The two rotate buttons swap visibility so only the one for the other orientation is
        // shown.
        rotateLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotatePortraitButton.setVisibility(View.VISIBLE);
                rotateLandButton.setVisibility(View.GONE);

            }
        });

        rotatePortraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rotateLandButton.setVisibility(View.VISIBLE);
                rotatePortraitButton.setVisibility(View.GONE);
            }
        });

        qualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQualityOptions();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Logs the watched percentage only when playback has moved off position 0, then pauses without
     * releasing the player.
     */
    @Override
    public void onPause() {
        if (player != null) {
            if (player.getCurrentPosition() != 0) {
                int percentWatched = calculateWatchedPercent();
                Utils.logEvent(screenName,
                        "Video : " + videoName,
                        "Watched : " + percentWatched + "%");
            }
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume logs the screen and a "Played" event for the current name.
        Utils.trackScreen(screenName);
        Utils.logEvent(screenName, "Video : " + videoName, "Played");

        if (player != null && playList != null && playList.size() > 0) {
            // A priced item while no user data is stored opens the login screen. The item's coins
            // text must parse as an int here.
            if ((Integer.parseInt(playList.get(player.getCurrentWindowIndex()).coins) > 0) && !SingletonUserInfo.getInstance().isUserDataStored()) {
                Utils.openLogin(activityContext);
            }
        }
    }

    /**
     * Reports the current item to MoEngage only when playback has moved off position 0, using the
     * commercial type of the player's current window.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player.getCurrentPosition() != 0) {
            String videoCommercialType = getCommercialType(player.getCurrentWindowIndex());
            float watchedPercent = calculateWatchedPercent();
            // coins holds the intent value or the one set on the last discontinuity; a null or
            // non-numeric value is tracked as 0.
            MoEngageUtil.trackViewedVideo(videoId, Utils.toInt(coins),
                    bucketCode, videoName, videoCommercialType, watchedPercent);

            Log.d(TAG, screenName + " Video viewed : " + videoId + ", videoName: " + videoName +
                    ", coins: " + coins + ", bucket code: " + bucketCode
                    + ", commercial type: " + videoCommercialType + ", percent watched: " + watchedPercent);
        }
    }

    /**
     * Position is cast to float before dividing, so the ratio is not truncated to 0 by integer
     * division. Example: position 30000 ms, duration 120000 ms gives 0.25 * 100 = 25.
     */
    public final int calculateWatchedPercent() {
        float percentWatched = (float) player.getCurrentPosition() / player.getDuration() * 100;
        return (int) percentWatched;
    }

    /**
     * Copies the current window's item into a BucketContentsData, with the bucket code from the
     * intent. Passing this activity as the ContentPurchaseResponse routes the result to
     * onPurchaseResult, which dismisses the stored dialog.
     */
    public final void showContentPurchaseDialog() {
        BucketContentsData bucket = new BucketContentsData();
        bucket._id = playList.get(player.getCurrentWindowIndex())._id;
        bucket.name = playList.get(player.getCurrentWindowIndex()).name;
        bucket.caption = playList.get(player.getCurrentWindowIndex()).caption;
        bucket.coins = playList.get(player.getCurrentWindowIndex()).coins;
        bucket.type = playList.get(player.getCurrentWindowIndex()).type;
        bucket.commercial_type = playList.get(player.getCurrentWindowIndex()).commercial_type;
        bucket.code = bucketCode;

        purchaseDialog = Utils.showPurchaseDialog(activityContext, bucket, ExoplayerPlayListView.this);
    }

    /**
     * The progress bar is created once and reused by later calls.
     */
    public final void showLoadingDialog() {
        if (this.progressBar == null) {
            progressBar = new CustomProgressBar(activityContext, "Loading...");
        }
        progressBar.show();
    }

    /**
     * Classifies by price and trial length: coins > 0 with partial_play_duration > 0 gives
     * "partial_play", coins > 0 otherwise gives "paid", coins <= 0 gives "free". Any parse
     * failure, such as null or non-numeric text, leaves "unknown". Example: coins "10" with
     * partial "0" gives "paid"; coins "10" with partial null throws inside the try and gives
     * "unknown".
     */
    public final String getCommercialType(int windowIndex) {
        VideoBucketContentsData content = playList.get(windowIndex);
        String commercialType = "unknown";
        try {
            if (Long.parseLong(content.coins) > 0) {
                if (Long.parseLong(content.partial_play_duration) > 0) {
                    commercialType = "partial_play";
                } else commercialType = "paid";
            } else commercialType = "free";
        } catch (Exception e) {
            System.out.print(e.getLocalizedMessage());
        }
        return commercialType;
    }


    /**
     * Dismisses only when the bar exists and is showing, so it can be called when nothing is
     * shown.
     */
    public final void dismissLoadingDialog() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    /**
     * One bandwidth meter is shared by the adaptive track selection and the data source factory,
     * so throughput measured while loading feeds the quality choice.
     */
    public final void initPlayer() {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection
                .Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
        trackSelector.setParameters(parametersBuilder.build());

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        playerView = new SimpleExoPlayerView(this);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setPlayer(player);
        // The back arrow inside the player view's layout goes through onBackPressed, so it also
        // stops and releases the player.
        playerView.findViewById(R.id.ivPlayerBack).setOnClickListener(view -> onBackPressed());

        // One data source factory and one extractors factory are shared by every media source
        // built below.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this,
                getPackageName()), bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
        // With a null or empty videoList, nothing is prepared, but the listener and playWhenReady
        // are still set.
        if (videoList != null && videoList.size() > 0) {

            playList = new ArrayList<VideoBucketContentsData>();
            int position = 0, keptBeforeStart = 0;
            // keptBeforeStart counts the kept entries whose original position lies before
            // startIndex; that count is the start item's index in playList.
            for (VideoBucketContentsData video : videoList) {
                if (video._id != null && video.video_url != null) {
                    if (position < startIndex) keptBeforeStart++;
                    playList.add(video);
                }
                position++;
            }
            // Maps the start item to its filtered position. Example: videoList [A, B without
            // url, C] with POSITION 2 gives playList [A, C] and startIndex 1. A start item that
            // was filtered out maps to the next kept entry, or to the last one.
            startIndex = Math.min(keptBeforeStart, Math.max(playList.size() - 1, 0));
            MediaSource[] mediaSources = new MediaSource[playList.size()];
            for (int i = 0; i < mediaSources.length; i++) {
                String videoUrl = playList.get(i).video_url;
                if (videoUrl == null) continue;
                // The extension is taken from the last '.' in the URL. ".m3u8" builds an HLS
                // source; any other extension, such as ".mp4", builds a progressive extractor
                // source.
                String extension = videoUrl.substring(videoUrl.lastIndexOf("."));
                if (extension.equals(".m3u8")) {
                    mediaSources[i] = new HlsMediaSource(Uri.parse(videoUrl), dataSourceFactory, handler, null);
                } else {
                    mediaSources[i] = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
                }
            }
            // A single source is used directly. Otherwise the sources are concatenated, giving one
            // window per playList entry at the same index.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
            player.prepare(mediaSource);
            // Unset position: start at the window's default position
            player.seekTo(startIndex, C.TIME_UNSET);
        }
        // The listener is added after prepare and seek, then play is requested, so state events
        // from this first load reach it.
        player.addListener(new PlayListEventListener(this));
        player.setPlayWhenReady(true);
        // Registers this activity for video renderer events; only decoder initialization is
        // logged.
        player.addVideoDebugListener(this);
    }

    public final void showQualityOptions() {
        // The quality dialog appears only when trackSelector.getCurrentMappedTrackInfo() is non-null; otherwise the tap
        // does nothing. Renderer index 0 is passed.
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            Pair<AlertDialog, TrackSelectionView> dialogPair = TrackSelectionView.getDialog(this, "Video Quality", trackSelector, 0);
            // The dialog hides the disable option and adaptive selection, so the user can only
            // pick one fixed track of renderer 0.
            dialogPair.second.setShowDisableOption(false);
            dialogPair.second.setAllowAdaptiveSelections(false);
            dialogPair.first.show();
        }

    }

    /**
     * True when the current window's partial_play_duration is non-null, non-empty and parses to a
     * non-zero int. Example: "30000" gives true, "0" gives false. Non-numeric text throws
     * NumberFormatException to the caller.
     */
    public boolean isPartialPlay() {
        return playList.get(player.getCurrentWindowIndex()).partial_play_duration != null &&
                playList.get(player.getCurrentWindowIndex()).partial_play_duration.length() > 0 &&
                Integer.parseInt(playList.get(player.getCurrentWindowIndex()).partial_play_duration) != 0;

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                  long initializationDurationMs) {
        // Logs how long the video decoder took to initialize.
        Log.v(TAG, "onVideoDecoderInitialized : " + initializationDurationMs);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    /**
     * On success, marks FragmentVideos for refresh, records the current item's id as a recent
     * purchase, dismisses the dialog, and after one second resumes with the controller enabled. A
     * failed purchase changes nothing. Any exception skips the remaining steps and is only logged.
     */
    @Override
    public void onPurchaseResult(boolean isSuccess, int coins) {
        if (isSuccess) {
            try {
                FragmentVideos.needsRefresh = true;
                PPSharedPreference.getInstance().addRecentPurchaseId(playList.get(player.getCurrentWindowIndex())._id);
                purchaseDialog.dismiss();
                handler.postDelayed(() -> {
                    player.setPlayWhenReady(true);
                    playerView.setUseController(true);
                }, 1_000L);
            } catch (Exception e) {
                Log.d(TAG, "Error occurred while playing video");
            }
        }
    }
}
