/*
 * Plays one video from an intent URL in a full-screen ExoPlayer activity that loops it and shows a
 * loading spinner while buffering. onCreate reads the intent extras, sets the title and wires the
 * rotate and quality buttons, then calls initPlayer when a URL is present. initPlayer builds the
 * track selector, player, view and media source, then adds a listener. That listener drives the
 * spinner, records a content view once playback is ready, and retries once after an error. The
 * lifecycle methods log how much was watched, pause playback, and release the player on back or
 * destroy.
 */
package com.jaltanex.celeb.activity;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.jaltanex.celeb.commonclasses.ReadMoreOption;

/**
 * Implements VideoRendererEventListener so it can be passed to addVideoDebugListener in
 * initPlayer; all of its callbacks are left empty.
 */
public class ExoplayerView extends RazrActivity implements VideoRendererEventListener {

    public final String TAG = ExoplayerView.class.getSimpleName();
    public String videoUrl, coverImageUrl, videoName, videoId;
    public Context appContext;
    public SimpleExoPlayerView playerView;
    public SimpleExoPlayer player;
    public DefaultDataSourceFactory dataSourceFactory;
    public MediaSource mediaSource;
    public DefaultTrackSelector trackSelector;
    public SwitchCompat autoPlaySwitch;
    public CustomProgressBar progressBar;
    public Context activityContext;
    public String screenName = "Internal Video Screen";
    public String videoTitle = "NA";
    public ReadMoreOption readMoreOption;
    public TextView titleView;
    public ImageView rotateLandView, rotatePortraitView, qualityView;
    public DefaultExtractorsFactory extractorsFactory;

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onBackPressed() {
        // Releases the decoder and network resources before the activity finishes; onDestroy
        // repeats the check.
        if(player != null) {
            player.stop();
            player.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE stops screenshots and screen recording, and here it applies only to users
        // who are not internal.
        if(!SingletonUserInfo.getInstance().isInternalUser())
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_exoplayer);
        appContext = getApplicationContext();
        activityContext = ExoplayerView.this;
        autoPlaySwitch = (SwitchCompat) findViewById(R.id.autoPlaySwitchButton);
        autoPlaySwitch.setVisibility(View.GONE);
        rotateLandView = (ImageView) findViewById(R.id.imgRotateLand);
        rotatePortraitView = (ImageView) findViewById(R.id.imgRotatePotrait);
        qualityView = (ImageView) findViewById(R.id.ivQuality);
        titleView = (TextView) findViewById(R.id.tvVideoTitle);
        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("VIDEO_URL");
            coverImageUrl = getIntent().getStringExtra("COVER_IMG");
            videoName = getIntent().getStringExtra("VIDEO_NAME");
            videoId = getIntent().getStringExtra("VIDEO_ID");
            // The title view is filled, and given read-more truncation, only when VIDEO_NAME is
            // non-empty; otherwise videoTitle stays "NA" for analytics.
            if (getIntent().getStringExtra("VIDEO_NAME") != null && getIntent().getStringExtra("VIDEO_NAME").length()>0) {
                videoTitle = getIntent().getStringExtra("VIDEO_NAME");
                ViewUtils.setTextOrHide(titleView, videoTitle);
                readMoreOption = new ReadMoreOption.Builder(getApplicationContext()).build();
                readMoreOption.addReadMoreTo(titleView, videoTitle);
            } else if (getIntent().getStringExtra("VIDEO_ID") != null && getIntent().getStringExtra("VIDEO_ID").length()>0) {
                videoTitle = getIntent().getStringExtra("VIDEO_NAME");
            }
        }
        // With no VIDEO_URL the player, trackSelector and playerView stay null, so the quality
        // button does nothing.
        if (videoUrl != null)
            initPlayer();
        // The two rotate listeners swap which icon is visible, so the visible icon always offers
        // the other orientation.
        rotateLandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotatePortraitView.setVisibility(View.VISIBLE);
                rotateLandView.setVisibility(View.GONE);
            }
        });
        rotatePortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rotateLandView.setVisibility(View.VISIBLE);
                rotatePortraitView.setVisibility(View.GONE);
            }
        });
        qualityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling the field makes later calls such as onPause skip the released player.
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (player != null) {
            // Logs the share of the video watched before pausing, truncated to an int; e.g.
            // position 30000 ms of duration 120000 ms gives 25.0, logged as "Watched : 25%".
            if (player.getCurrentPosition() != 0) {
                float watchedPer = ((float) player.getCurrentPosition() / (float) player
                        .getDuration()) * 100;
                Utils.logEvent(screenName, "Video : " + videoTitle, "Watched : " + (int) watchedPer + "%");
            }

            // Pauses instead of releasing, so onResume's return keeps the loaded source and
            // position.
            player.setPlayWhenReady(false);

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.trackScreen(screenName);
        // Runs on every resume, including the return from background, so "Played" can be logged
        // more than once per viewing.
        Utils.logEvent(screenName, "Video : " + videoTitle, "Played");
    }

    public final void dismissProgress() {
        // The spinner is created lazily in showProgress, so it may still be null here.
        if (progressBar != null && progressBar.isShowing())
            progressBar.dismiss();
    }

    public final void initPlayer() {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        final AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Uses default selector parameters; showQualityDialog later changes the selection through
        // this same trackSelector.
        trackSelector.setParameters(
                new DefaultTrackSelector.ParametersBuilder().build());
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        playerView = new SimpleExoPlayerView(this);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.setUseController(true);
        playerView.requestFocus();
        // FIT scales the video to fit inside the view while keeping its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        player.seekTo(player.getCurrentPosition() + 1);
        // Bind the player to the view.
        playerView.setPlayer(player);
        // The player view's own back button goes through onBackPressed, so the player is released
        // there too.
        playerView.findViewById(R.id.ivPlayerBack).setOnClickListener(view -> onBackPressed());
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, ""), bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();


        // Picks the source type from the text after the last dot, e.g. "a/b.mp4.m3u8" gives
        // ".m3u8" (HLS) and "clip.mp4" gives ".mp4". A URL with no dot makes lastIndexOf return
        // -1, and substring then throws.
        String videoUrlExtension = videoUrl.substring(videoUrl.lastIndexOf("."));
        if(videoUrlExtension.equals(".m3u8")) {
            mediaSource = new HlsMediaSource(Uri.parse(videoUrl), dataSourceFactory, new Handler(), null);
        } else {
            mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
        }
        // Wrapping the source makes playback restart from the beginning each time it ends;
        // onPlayerError re-prepares with this same looping source.
        final LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);

        // Prepare the player with the source.
        player.prepare(loopingSource);
        player.addListener(new ExoPlayer.EventListener() {
            private boolean retried;


            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v(TAG, "Listener-onTimelineChanged...");
                // The skip buttons are hidden again on every timeline and state change.
                hideSkipButtons();
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "Listener-onTracksChanged...");

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                hideSkipButtons();
                // The spinner is only shown while play is requested; a paused player always has it
                // dismissed.
                if (playWhenReady) {
                    switch (playbackState) {

                        case Player.STATE_READY:
                            retried = false;
                            dismissProgress();
                            // If ready, stop progress
                            if (SingletonUserInfo.getInstance().isUserDataStored()) {
                                Utils
                                        .recordContentView(videoId,
                                                activityContext);

                            }
                            break;
                        case Player.STATE_BUFFERING:
                            // If buffering, start progress

                            showProgress();
                            break;
                        case Player.STATE_ENDED:
                        case Player.STATE_IDLE:
                            dismissProgress();
                        // Ended and idle fall through to default after dismissing the spinner.
                        default:
                            break;
                    }
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onPositionDiscontinuity(final int reason) {
                Log.v(TAG, "Listener-onPositionDiscontinuity...");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }

            // Logs each error, then calls the player's methods with the same looping source and
            // true. It retries once, and again only after playback has become ready since the
            // last retry.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG, "Listener-onPlayerError...");
                if (retried) {
                    dismissProgress();
                    return;
                }
                retried = true;
                player.stop();
                player.prepare(loopingSource);
                player.setPlayWhenReady(true);
            }
        });
        player.setPlayWhenReady(true);
        player.addVideoDebugListener(this);
    }


    public final void showQualityDialog() {
        // Before initPlayer, or before tracks are mapped, mappedTrackInfo is null and no dialog is
        // shown.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;
        if (mappedTrackInfo != null) {
            // Renderer 0 is the one whose tracks the dialog lists and changes.
            int rendererIndex = 0;
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            if (rendererType != C.TRACK_TYPE_VIDEO
                    && rendererType == C.TRACK_TYPE_AUDIO) {
                mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
            }
            Pair<AlertDialog, TrackSelectionView> dialogPair =
                    TrackSelectionView.getDialog(this, " Video Quality", trackSelector, rendererIndex);
            // Turning off the disable option and adaptive selection means the user must pick
            // exactly one track.
            dialogPair.second.setShowDisableOption(false);
            dialogPair.second.setAllowAdaptiveSelections(false);
            dialogPair.first.show();
        }
    }


    public final void hideSkipButtons() {
        // Needs playerView, which initPlayer sets before adding the listener that calls this.
        playerView.findViewById(R.id.exo_next).setVisibility(View.GONE);
        playerView.findViewById(R.id.exo_prev).setVisibility(View.GONE);
    }

    public final void showProgress() {
        // Creates the dialog once and reuses it for every buffering period.
        if (progressBar == null) {
            progressBar = new CustomProgressBar(activityContext,"Loading...");
        }
        progressBar.show();

    }

}
