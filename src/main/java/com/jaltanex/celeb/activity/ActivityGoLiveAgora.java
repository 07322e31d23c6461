/*
 * Shows an artist's live broadcast as an audience member, with a looping event video shown until
 * the broadcast's first frame, plus comments and gifts from chat channels. onCreate starts the
 * looping video, subscribes to chat, joins the Agora channel and schedules a status poll every ten
 * seconds. When the engine decodes the broadcaster's first frame, setupRemoteVideo swaps the
 * looping video for the remote surface and sets live. Three things lead to the ended dialog: the
 * broadcaster quitting, a poll reply of 0 while live, or a source error mentioning 404 in the
 * looping video. Engine and player callbacks reach the activity's private state only through
 * static accessors that take the instance, and onDestroy tears down the handler, chat, player and
 * engine in that order.
 */
package com.jaltanex.celeb.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.GoLiveCommentAdapter;
import com.jaltanex.celeb.adapter.LiveStreamAdapter;
import com.jaltanex.celeb.asynctask.LiveStatusAsyncTask;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.ArtistConfig;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.Message;
import com.jaltanex.celeb.models.agoramodel.AgoraMain;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.LiveEndedDialog;
import com.jaltanex.celeb.utils.Utils;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import retrofit2.Response;

/**
 * The older live viewer: the artist's Agora broadcast as audience, a looping video until the
 * broadcast's first frame, the chat of the live room's channels, and the ended notice.
 */
public class ActivityGoLiveAgora extends RazrActivity implements View.OnClickListener {

    /**
     * Set once the screen shows something live (first frame or the fallback loading), so a stream
     * error is reported as the live having ended only once.
     */
    public static boolean isScreenActive;

    /**
     * Ten seconds, used both as the status poll period and as the wait before the looping video is
     * restarted after a player error; the first poll also runs one period after onCreate.
     */
    private static final long STATUS_POLL_MS = 10_000;

    /**
     * Holds this activity; engine callbacks read it through getContext for resources, colours and
     * dialogs.
     */
    private Context context;
    /**
     * Read from the CONTENT_OBJ extra; it stays null without extras, and then no looping video is
     * started.
     */
    private BucketInnerContent content;
    private RtcEngine rtcEngine;
    /**
     * Stays null when the content has no video URL; setupRemoteVideo and onDestroy check for null
     * before using it.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private FrameLayout remoteVideoContainer;
    private TextView connectingText;
    private TextView videoPauseText;
    private View liveImageLayout;
    private Animation blinkAnimation;
    private EditText commentEdit;
    private RecyclerView commentList;
    /**
     * The broadcaster uid whose video is drawn, set in setupRemoteVideo; until then it is 0, so
     * before the first frame applyVideoPauseFor matches only uid 0.
     */
    private int remoteUid;
    /**
     * Set true only when the broadcaster drops offline; from then on, excellent receive quality no
     * longer hides the connecting text, so the offline notice stays up.
     */
    private boolean joined;
    /**
     * Set by the player error path the first time a 404 arrives while the screen is not active, so
     * that path shows the ended dialog once.
     */
    private boolean remoteMuted;
    /**
     * True from the first attached remote frame until endLive or a player error; a poll reply can
     * end the session only while it is set.
     */
    private boolean live;

    /**
     * Built in subscribeChat during onCreate; sendComment and onDestroy use it without a null
     * check.
     */
    private PubNub pubNub;
    /**
     * Device-based id used as the PubNub uuid, inside the filter expression, and as the userUid of
     * comments this device sends.
     */
    private final String localUid = "uid_" + Utils.getDeviceId();
    /**
     * Handed to the comment adapter in onCreate, so appending here and calling notifyItemInserted
     * updates the list both share.
     */
    private final ArrayList<String> comments = new ArrayList<>();
    /**
     * Shared with the gift adapter in the same way as the comment list; entries are Message
     * objects whose message field holds the formatted gift row.
     */
    private final List<Message> gifts = new ArrayList<>();
    private final GoLiveCommentAdapter commentAdapter = new GoLiveCommentAdapter();
    private final LiveStreamAdapter giftAdapter = new LiveStreamAdapter();

    /**
     * Runs the channel status poll and receives its answers: a channel without a broadcaster ends
     * a live that was showing.
     */
    private final Handler statusHandler = new Handler(Looper.getMainLooper(), msg -> {
        // The reply's arg1 is checked; 0 ends the session only while live, so a screen still on
        // the looping video is left alone. Inside this field-initializer lambda, this is the
        // activity.
        if (msg.arg1 == 0 && live) {
            endLive(this);
        }
        // Returning true marks the message as handled, so Handler.handleMessage is not called for
        // it.
        return true;
    });

    /**
     * Polls by starting one status task and then reposting itself, so a request goes out each
     * STATUS_POLL_MS until onDestroy clears the handler.
     */
    private final Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            // statusHandler is passed to the task so that its reply can be read by the callback
            // above.
            new LiveStatusAsyncTask(context, statusHandler, 0).execute();
            // execute returns at once, so the period between requests stays fixed however long a
            // task takes.
            statusHandler.postDelayed(this, STATUS_POLL_MS);
        }
    };

    /**
     * Receives the events of the engine created in joinLive; it touches the activity only through
     * the static accessors, using the instance captured below.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Outer instance captured once and passed to every static accessor call in these
        // callbacks.
        public final ActivityGoLiveAgora activity = ActivityGoLiveAgora.this;

        // The join, connection state, remote video state, user joined and remote stats callbacks
        // only call the base handler and change nothing here.
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapse) {
            super.onJoinChannelSuccess(channel, uid, elapse);
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();

            // Only logs the uid last given to setupRemoteVideo, which is 0 if no frame was
            // attached; the screen is not changed.
            Log.v("Screen GoLive", "onConnectionLost : "+ActivityGoLiveAgora.getRemoteUid(activity));
        }

        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            super.onConnectionStateChanged(state, reason);
        }

        /**
         * Engine callbacks do not arrive on the main thread, so every view change is posted through
         * runOnUiThread.
         */
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // The remote view is set up only once the first frame has decoded, after the connecting
            // text has been shown briefly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The text is not reset, so whatever it last said, such as a network warning,
                    // is what shows during this half second.
                    ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);

                    // Delays the next step by 500 ms on a Handler bound to the UI thread this runs on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 500 ms after the connecting text was shown, so the text stays visible at least that
                            // long before the remote video is attached.
                            ActivityGoLiveAgora.isScreenActive = true;

                            ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.GONE);

                            ActivityGoLiveAgora.getLiveImageLayout(activity).startAnimation(ActivityGoLiveAgora.getBlinkAnimation(activity));
                            // Attaches the surface for this uid, sets live and pauses the looping
                            // video; a later first-frame event would replace the surface.
                            ActivityGoLiveAgora.setupRemoteVideoFor(activity, uid);
                        }
                    }, 500);
                }
            });
        }

        @Override
        public void onError(final int error) {
            super.onError(error);
            Log.v("Screen GoLive", "onError : " + error);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error codes are not checked; any engine error shows the same generic alert.
                    Utils.showAlertDialog(ActivityGoLiveAgora.getContext(activity), "Alert", ActivityGoLiveAgora.getContext(activity).getResources().getString(R.string.txt_something_wrong), false);
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);

            // Only receive quality matters here: QUALITY_EXCELLENT hides the connecting text and
            // QUALITY_DOWN shows the connection warning; other values leave the UI as it is.
            switch (rxQuality) {
                case Constants.QUALITY_EXCELLENT:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only hides the connecting text while not joined; both branches hide it, the first just
                            // checking for null before doing so.
                            if (!ActivityGoLiveAgora.isJoined(activity)) {
                                if (ActivityGoLiveAgora.getConnectingText(activity) != null && ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.VISIBLE)
                                    ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.GONE);
                                else
                                    ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                case Constants.QUALITY_DOWN:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This check passes for VISIBLE and GONE but not INVISIBLE, so an invisible connecting
                            // text is left as it is.
                            if (ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.VISIBLE || ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.GONE) {
                                // Reuses the connecting text as a network warning, restyled with a dim background and
                                // white text before it is shown.
                                ActivityGoLiveAgora.getConnectingText(activity).setText("Please check internet connection");
                                ActivityGoLiveAgora.getConnectingText(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                                ActivityGoLiveAgora.getConnectingText(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                                ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            // The uid is dropped; the reason alone decides the outcome.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A visible video-paused message is hidden first, so it never covers the offline status
                    // shown below.
                    if (ActivityGoLiveAgora.getVideoPauseText(activity).getVisibility() == View.VISIBLE)
                        ActivityGoLiveAgora.getVideoPauseText(activity).setVisibility(View.GONE);

                    switch (reason) {

                        // USER_OFFLINE_QUIT ends the live session at once.
                        case Constants.USER_OFFLINE_QUIT:
                            // endLive clears live, leaves the channel and shows the ended dialog
                            // unless the activity is finishing.
                            ActivityGoLiveAgora.endLive(activity);
                            break;
                        // USER_OFFLINE_DROPPED marks the session as joined and shows the offline message only
                        // if the connecting text is not already showing some other status.
                        case Constants.USER_OFFLINE_DROPPED:
                            // Setting joined here stops the QUALITY_EXCELLENT branch from hiding
                            // the offline notice shown next.
                            ActivityGoLiveAgora.setJoined(activity, true);
                            if(ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.GONE) {
                                ActivityGoLiveAgora.getConnectingText(activity).setText(ActivityGoLiveAgora.getContext(activity).getResources().getString(R.string.str_celeb_offline));
                                ActivityGoLiveAgora.getConnectingText(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.whiteTransColorFilter));
                                ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);
                                ActivityGoLiveAgora.getConnectingText(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.dim_background));
                            }
                            break;
                        // Any other reason changes nothing beyond hiding the paused message.
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hands the muted state for this uid to the activity on the UI thread.
                    ActivityGoLiveAgora.applyVideoPauseFor(activity, uid, muted);
                }
            });
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);

            // The token passed here is the one about to expire, so a fresh one is asked for with
            // the same key request that gave it, stored, and handed to the engine.
            ApiClient.getApi().getAgoraKey(SingletonUserInfo.getInstance().getAuthToken(), Utils.getChannelId(),
                    SingletonUserInfo.getInstance().getUserData()._id, "5fa8f4c36338907a362481b2", "android", "1.0.0").enqueue(new RestCallBack<AgoraMain>() {
                @Override
                public void onSuccess(Response<AgoraMain> response) {
                    // A response without body, data or token leaves both the stored token and the
                    // engine untouched, as does the empty error callback below.
                    if (response.body() != null && response.body().data != null && response.body().data.token != null) {
                        // Saved under the same key joinLive reads, so a later join of this screen
                        // starts with the renewed token.
                        PPSharedPreference.getInstance().getPreferences().edit().putString("agora_token", response.body().data.token).apply();
                        // renewToken gives the running engine the new token without leaving the
                        // channel.
                        ActivityGoLiveAgora.getRtcEngine(activity).renewToken(response.body().data.token);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            super.onNetworkTypeChanged(type);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // As in onUserOffline, a visible paused notice is hidden before any network
                    // message is considered.
                    if (ActivityGoLiveAgora.getVideoPauseText(activity).getVisibility()==View.VISIBLE)
                        ActivityGoLiveAgora.getVideoPauseText(activity).setVisibility(View.GONE);

                    switch (type) {
                        // For NETWORK_TYPE_UNKNOWN and NETWORK_TYPE_DISCONNECTED a message is shown only while
                        // the connecting text is hidden, so a status already on screen is not overwritten.
                        case Constants.NETWORK_TYPE_UNKNOWN:
                            if(ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.GONE) {
                                ActivityGoLiveAgora.getConnectingText(activity).setText("Please check internet connection...");
                                ActivityGoLiveAgora.getConnectingText(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                                ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);
                                ActivityGoLiveAgora.getConnectingText(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                            }
                            break;
                        case Constants.NETWORK_TYPE_DISCONNECTED:
                            if (ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.GONE) {
                                ActivityGoLiveAgora.getConnectingText(activity).setText("Poor internet connection...");
                                ActivityGoLiveAgora.getConnectingText(activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(activity), R.color.dim_background1));
                                ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.VISIBLE);
                                ActivityGoLiveAgora.getConnectingText(activity).setTextColor(ActivityGoLiveAgora.getContext(activity).getResources().getColor(R.color.white));
                            }
                            break;
                        // NETWORK_TYPE_MOBILE_4G hides a visible connecting text; other types change nothing
                        // except hiding the paused message above.
                        case Constants.NETWORK_TYPE_MOBILE_4G:
                            if (ActivityGoLiveAgora.getConnectingText(activity) != null && ActivityGoLiveAgora.getConnectingText(activity).getVisibility() == View.VISIBLE)
                                ActivityGoLiveAgora.getConnectingText(activity).setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Views are bound and the adapters get their lists before the video, chat and engine start,
     * because the callbacks of all three touch these views and lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_live_agora);
        context = this;
        if (getIntent().getExtras() != null) {
            // Without extras, content stays null and startFallbackVideo returns early.
            content = getIntent().getParcelableExtra("CONTENT_OBJ");
        }
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        playerView = findViewById(R.id.player_view);
        connectingText = findViewById(R.id.tvConnecting);
        videoPauseText = findViewById(R.id.tvVideoPauseResume);
        liveImageLayout = findViewById(R.id.llArmsLogo);
        commentEdit = findViewById(R.id.et_comment);
        // One blink animation, loaded once and started on the live badge both on the first frame
        // and on each loading change of the looping video.
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        findViewById(R.id.ivTopClose).setOnClickListener(this);
        findViewById(R.id.post_btn).setOnClickListener(this);

        // The adapters read these lists directly, so later adds followed by notifyItemInserted
        // keep them in step.
        commentAdapter.messages = comments;
        giftAdapter.messages = gifts;
        commentList = findViewById(R.id.rcv_list_chat);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentList.setAdapter(commentAdapter);
        RecyclerView giftList = findViewById(R.id.rcv_gift_list);
        giftList.setLayoutManager(new LinearLayoutManager(context));
        giftList.setAdapter(giftAdapter);

        // player and pubNub are set before joinLive creates the engine, so engine callbacks never
        // find them unset; the poll begins a period later.
        startFallbackVideo();
        subscribeChat();
        joinLive();
        // The first poll runs STATUS_POLL_MS after creation, and the runnable reposts itself from
        // then on.
        statusHandler.postDelayed(statusRunnable, STATUS_POLL_MS);
    }

    /**
     * Joins the artist's channel as audience with the token and uid the Agora key request stored.
     */
    private void joinLive() {
        // mRtcEventHandler is given to the engine here and receives its events for this screen.
        rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // Live broadcasting profile with the audience role: this client receives the broadcast and
        // does not publish.
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        rtcEngine.enableVideo();
        // With nothing stored, the token is null and the default "0" parses to uid 0.
        String token = PPSharedPreference.getInstance().getPreferences().getString("agora_token", null);
        int uid = Integer.parseInt(PPSharedPreference.getInstance().getPreferences().getString("agora_random_uid", "0"));
        // The empty string is the optional info argument; the channel comes from
        // Utils.getChannelId, the same value the renewal request sends.
        rtcEngine.joinChannel(token, Utils.getChannelId(), "", uid);
    }

    /**
     * The event's own video plays in a loop behind the live view until the broadcast shows.
     */
    private void startFallbackVideo() {
        // No content, no video or an empty URL leaves player null, which later code checks before
        // use.
        if (content == null || content.video == null || Utils.isEmpty(content.video.url)) {
            return;
        }
        // Default track selection and load control; the player exists only when there is a URL to
        // play.
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);
        playerView.setVisibility(View.VISIBLE);
        // LoopingMediaSource repeats the progressive source endlessly, so the video plays over and
        // over until it is stopped or paused.
        final LoopingMediaSource loopingSource = new LoopingMediaSource(new ExtractorMediaSource.Factory(
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), null))
                .createMediaSource(Uri.parse(content.video.url)));
        // The listener keeps the looping source and the activity in fields so that the delayed
        // restart in onPlayerError can prepare the same source again.
        player.addListener(new ExoPlayer.EventListener() {
            public LoopingMediaSource mediaSource = loopingSource;
            public ActivityGoLiveAgora activity = ActivityGoLiveAgora.this;

            @Override
            public void onTimelineChanged(Timeline timeline, Object o, int i) {
                Log.v("Screen GoLive", "Listener-onTimelineChanged..." );
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v("Screen GoLive", "Listener-onLoadingChanged...isLoading:"+isLoading );
                // Loading activity marks the screen as active, which the error handler checks to decide
                // whether to show the live-ended dialog.
                ActivityGoLiveAgora.isScreenActive = true;
                // Starts the blink on each loading change, whether isLoading is true or false.
                ActivityGoLiveAgora.getLiveImageLayout(activity).startAnimation(ActivityGoLiveAgora.getBlinkAnimation(activity));
            }

            @Override
            public void onPositionDiscontinuity(int i) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                Log.v("Screen GoLive", "Listener-onTracksChanged..." );
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v("Screen GoLive", "Listener-onPlayerStateChanged..." + playbackState);
                // Both getPlayer calls discard their result, so this callback only logs the state.
                ActivityGoLiveAgora.getPlayer(activity);
                if (playbackState != Player.STATE_BUFFERING) {
                    ActivityGoLiveAgora.getPlayer(activity);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Only source errors are examined; renderer, unexpected and any other types fall
                // through to the restart below with no dialog.
                switch (e.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.e("Screen GoLive", "TYPE_SOURCE: " + e.getSourceException().getMessage());
                        // A source error mentioning 404 is taken as the stream being gone; the first such
                        // error clears the active flag so the dialog is not shown again through that
                        // branch.
                        if (e.getSourceException().getMessage() != null && e.getSourceException().getMessage().contains("404")) {
                            if (ActivityGoLiveAgora.isScreenActive == true) {
                                ActivityGoLiveAgora.isScreenActive = false;
                                ActivityGoLiveAgora.showLiveEndedDialogNow(activity);
                            }
                            else if (!ActivityGoLiveAgora.isRemoteMuted(activity)) {
                                // Trace: inactive screen and remoteMuted false, so it is set and
                                // the dialog shows; a later 404 finds both flags blocking and
                                // shows nothing, unless a loading change has marked the screen
                                // active again.
                                ActivityGoLiveAgora.setRemoteMuted(activity, true);
                                ActivityGoLiveAgora.showLiveEndedDialogNow(activity);
                            }
                        }
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        break;
                }
                // Whatever the error type, after a pause and only while the fallback video is still shown,
                // the player is reset, given the looping source again and set to play; the live indicator
                // stops blinking.
                statusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once setupRemoteVideo has hidden the player view, the restart is skipped
                        // and the looping video stays stopped.
                        if (activity.playerView.getVisibility() == View.VISIBLE) {
                            ActivityGoLiveAgora.getPlayer(activity).stop();
                            ActivityGoLiveAgora.getPlayer(activity).prepare(mediaSource);
                            ActivityGoLiveAgora.getPlayer(activity).setPlayWhenReady(true);
                        }
                    }
                }, STATUS_POLL_MS);

                // The blink stops and live clears at once while the restart waits a full period;
                // with live false, a poll reply of 0 no longer ends the session.
                ActivityGoLiveAgora.getLiveImageLayout(activity).clearAnimation();

                ActivityGoLiveAgora.setLive(activity, false);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int i) {
                ExoPlayer.EventListener.super.onRepeatModeChanged(i);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {
                ExoPlayer.EventListener.super.onShuffleModeEnabledChanged(b);
            }

            @Override
            public void onSeekProcessed() {
                ExoPlayer.EventListener.super.onSeekProcessed();
            }
        });
        // The listener is added before prepare so that it sees the first loading and error events.
        player.prepare(loopingSource);
        player.setPlayWhenReady(true);
    }

    /**
     * The chat runs on the live room's PubNub channels: comments to the chat list, other viewers'
     * gifts to the gift list. The filter keeps this device's own messages from coming back.
     */
    private void subscribeChat() {
        ArtistConfig config = SingletonUserInfo.getInstance().getArtistConfig();
        // Only the first entry of each channel list is used, for subscribing here and for
        // publishing in sendComment.
        final String commentChannel = config.comment_channel_name.get(0);
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(config.pubnub_subcribe_key);
        pnConfiguration.setPublishKey(config.pubnub_publish_key);
        pnConfiguration.setUuid(localUid);
        // PubNub applies this filter expression before delivery; together with the local row added
        // in sendComment, a comment from this device shows once.
        pnConfiguration.setFilterExpression("uuid != '" + localUid + "'");
        pubNub = new PubNub(pnConfiguration);
        pubNub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, final PNMessageResult result) {
                // A string or array payload is dropped before anything reaches the UI thread.
                if (!result.getMessage().isJsonObject()) {
                    return;
                }
                final JsonObject message = result.getMessage().getAsJsonObject();
                // The lists and their adapters are changed only on the UI thread, as RecyclerView
                // requires.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The channel decides the kind: comment-channel messages become comment
                        // rows, while others become gifts only if they carry giftUrl and are
                        // otherwise dropped.
                        if (commentChannel.equals(result.getChannel())) {
                            addComment(text(message, "userUid"), text(message, "userComment"), text(message, "userTimeStamp"),
                                    text(message, "userName"), text(message, "userProfilePic"));
                        } else if (message.has("giftUrl")) {
                            Message gift = new Message();
                            // The row is x<combo>~<name>~<url>; with giftComboName 3 it begins
                            // x3~, and missing fields become empty through text.
                            gift.message = "x" + text(message, "giftComboName") + "~" + text(message, "userName") + "~" + text(message, "giftUrl");
                            gifts.add(gift);
                            // Unlike the comment list, the gift list is not scrolled to the new
                            // row.
                            giftAdapter.notifyItemInserted(gifts.size() - 1);
                        }
                    }
                });
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            }
        });
        // Both channels are subscribed in one call, and the listener above tells them apart by
        // name.
        pubNub.subscribe().channels(Arrays.asList(commentChannel, config.gift_channel_name.get(0))).execute();
    }

    /**
     * Gives the key's value as a string, or "" when the key is absent or JSON null, so a missing
     * field never puts the word null into a row.
     */
    private static String text(JsonObject message, String key) {
        return message.has(key) && !message.get(key).isJsonNull() ? message.get(key).getAsString() : "";
    }

    /**
     * One chat row as the comment adapter reads it: sender:comment~time~name~picture.
     */
    private void addComment(String uid, String comment, String time, String name, String picture) {
        // For uid uid_a, comment hi, time 123, name n and picture p, the row is uid_a:hi~123~n~p.
        comments.add(uid + ":" + comment + "~" + time + "~" + name + "~" + picture);
        commentAdapter.notifyItemInserted(comments.size() - 1);
        // Scrolls to the new last row so that the latest comment stays in view.
        commentList.scrollToPosition(comments.size() - 1);
    }

    /**
     * Adds the comment locally first and then publishes it; the map uses the keys that message
     * reads, so other viewers build the same row.
     */
    private void sendComment(String comment) {
        // A null name or picture is sent and shown as an empty string.
        String name = SingletonUserInfo.getInstance().getUserData().first_name != null ? SingletonUserInfo.getInstance().getUserData().first_name : "";
        String picture = SingletonUserInfo.getInstance().getUserData().picture != null ? SingletonUserInfo.getInstance().getUserData().picture : "";
        Map<String, String> map = new HashMap<>();
        map.put("userName", name);
        map.put("userComment", comment);
        map.put("userUid", localUid);
        map.put("userProfilePic", picture);
        // The send time in milliseconds as a string, reused for the local row so that sender and
        // receivers show the same value.
        map.put("userTimeStamp", "" + System.currentTimeMillis());
        addComment(localUid, comment, map.get("userTimeStamp"), name, picture);
        // The channel is read again from the current artist config rather than from the name
        // captured in subscribeChat.
        pubNub.publish().message(map).channel(SingletonUserInfo.getInstance().getArtistConfig().comment_channel_name.get(0)).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // The publish outcome is only logged; the local row stays whether or not the
                // publish succeeded.
                Log.d("Screen GoLive", "comment published: " + !status.l());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Close just finishes the activity; the streams are torn down in onDestroy.
        switch (v.getId()) {
            case R.id.ivTopClose:
                finish();
                break;
            case R.id.post_btn:
                // The login check comes first, so a logged-out user with text gets the login
                // toast; the text is trimmed, so whitespace alone counts as empty.
                if (!SingletonUserInfo.getInstance().isUserDataStored()) {
                    Utils.showToast(context, getString(R.string.str_login_first));
                } else if (commentEdit.getText().toString().trim().length() == 0) {
                    Utils.showToast(context, getString(R.string.str_write_something));
                } else {
                    sendComment(commentEdit.getText().toString().trim());
                    // The field is cleared only after a comment was sent.
                    commentEdit.setText("");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing everything on statusHandler stops both the poll and any pending player restart
        // before the player they use is released.
        statusHandler.removeCallbacksAndMessages(null);
        pubNub.destroy();
        if (player != null) {
            player.release();
        }
        // The channel is left before the static RtcEngine.destroy releases the engine.
        rtcEngine.leaveChannel();
        RtcEngine.destroy();
        super.onDestroy();
    }

    /**
     * Creates a fresh renderer surface, clears the container so it replaces any earlier one, and
     * draws the uid in hidden mode, which fills the container and crops the excess.
     */
    private void setupRemoteVideo(int uid) {
        remoteUid = uid;
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.removeAllViews();
        remoteVideoContainer.addView(surface);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        // Setting live here is what lets a poll reply of 0 end the session.
        live = true;
        // Pausing and hiding the looping video; its hidden view also makes the delayed error
        // restart do nothing.
        if (player != null) {
            player.setPlayWhenReady(false);
            playerView.setVisibility(View.GONE);
        }
    }

    private void showLiveEndedDialog() {
        // No dialog is shown once the activity is finishing, for example after close was tapped.
        if (!isFinishing()) {
            new LiveEndedDialog(context, getString(R.string.str_live_ended)).show();
        }
    }

    /**
     * These static accessors let the engine and player listeners reach this instance's private
     * views and state; each takes the activity explicitly.
     */
    public static TextView getConnectingText(ActivityGoLiveAgora a) {
        return a.connectingText;
    }

    public static View getVideoPauseText(ActivityGoLiveAgora a) {
        return a.videoPauseText;
    }

    public static View getLiveImageLayout(ActivityGoLiveAgora a) {
        return a.liveImageLayout;
    }

    public static Animation getBlinkAnimation(ActivityGoLiveAgora a) {
        return a.blinkAnimation;
    }

    public static Context getContext(ActivityGoLiveAgora a) {
        return a.context;
    }

    public static SimpleExoPlayer getPlayer(ActivityGoLiveAgora a) {
        return a.player;
    }

    public static RtcEngine getRtcEngine(ActivityGoLiveAgora a) {
        return a.rtcEngine;
    }

    public static int getRemoteUid(ActivityGoLiveAgora a) {
        return a.remoteUid;
    }

    public static boolean isJoined(ActivityGoLiveAgora a) {
        return a.joined;
    }

    public static void setJoined(ActivityGoLiveAgora a, boolean joined) {
        a.joined = joined;
    }

    public static boolean isRemoteMuted(ActivityGoLiveAgora a) {
        return a.remoteMuted;
    }

    public static void setRemoteMuted(ActivityGoLiveAgora a, boolean muted) {
        a.remoteMuted = muted;
    }

    public static void setLive(ActivityGoLiveAgora a, boolean live) {
        a.live = live;
    }

    /**
     * Only the broadcaster's paused video shows the paused notice.
     */
    public static void applyVideoPauseFor(ActivityGoLiveAgora a, int uid, boolean muted) {
        // Events for other uids are ignored; muted true shows the notice and false hides it.
        if (uid == a.remoteUid) {
            a.videoPauseText.setVisibility(muted ? View.VISIBLE : View.GONE);
        }
    }

    public static void setupRemoteVideoFor(ActivityGoLiveAgora a, int uid) {
        a.setupRemoteVideo(uid);
    }

    /**
     * The broadcaster left: the video and the live badge go, and the ended notice is shown.
     */
    public static void endLive(ActivityGoLiveAgora a) {
        // Clearing live first stops a later poll reply from ending the session again; the engine
        // only leaves the channel here and is destroyed in onDestroy.
        a.live = false;
        a.liveImageLayout.clearAnimation();
        a.remoteVideoContainer.removeAllViews();
        a.rtcEngine.leaveChannel();
        a.showLiveEndedDialog();
    }

    /**
     * Shows the ended dialog without leaving the channel or touching live, for the player error
     * path.
     */
    public static void showLiveEndedDialogNow(ActivityGoLiveAgora a) {
        a.showLiveEndedDialog();
    }
}
