/*
 * Runs the viewer side of a live video room. It joins a real-time video channel through the base
 * class's worker(), rtcEngine() and config(), and shows the hosts either in a grid or as one large
 * view with a docked strip of small views. Comments and gifts travel over two PubNub clients, and
 * the watch timer and pollers follow the activity lifecycle: onResume subscribes, starts the timer
 * and schedules the chat-history and viewer-count polls, and onPause undoes most of that. Gift
 * taps are checked against the local wallet and added up into a combo that is published and
 * purchased after a short quiet spell. A one-on-one video request goes through a REST call and
 * then an RTM call invitation; when the invitation is accepted, switchToBroadcaster(true) renders
 * the local video and starts a countdown.
 */
package com.jaltanex.celeb.livestreaming.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.ActivityLiveEnded;
import com.jaltanex.celeb.activity.DialogBuyCoins;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.adapter.EmojiChatAdapter;
import com.jaltanex.celeb.adapter.GiftPagerAdapterTwo;
import com.jaltanex.celeb.adapter.PubNubCommentAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentGridGiftTwo;
import com.jaltanex.celeb.heartflyer.HeartLayout;
import com.jaltanex.celeb.interfaces.CallBackInterface;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.OnGiftSelectedTwo;
import com.jaltanex.celeb.livestreaming.adapter.SmallVideoViewAdapter;
import com.jaltanex.celeb.livestreaming.listener.VideoViewEventListener;
import com.jaltanex.celeb.livestreaming.model.AGEventHandler;
import com.jaltanex.celeb.livestreaming.model.ConstantApp;
import com.jaltanex.celeb.livestreaming.rtm.ChatManager;
import com.jaltanex.celeb.livestreaming.rtm.utils.GetIpAddressOfNetwork;
import com.jaltanex.celeb.livestreaming.rtm.utils.RTMUtils;
import com.jaltanex.celeb.livestreaming.ui.GridVideoViewContainer;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.GridItemsCopy;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.gifts.GiftsAllPackages;
import com.jaltanex.celeb.models.gifts.GiftsPackItem;
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.AsyncLiveUserCount;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.utils.ViewUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.razrcorp.customui.CircleImageView;
import com.razrcorp.customui.pagerindicator.CirclePageIndicator;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Besides the activity role, this class receives video engine callbacks through AGEventHandler,
 * gift taps from the grid fragments through OnGiftSelectedTwo, and emoji taps from
 * EmojiChatAdapter through ClickItemPosition.onItemClick2.
 */
public class LiveRoomActivity extends BaseActivity implements AGEventHandler,
        OnGiftSelectedTwo,
        View.OnClickListener, ClickItemPosition {
    /**
     * Static, so the value lives in the process rather than in one activity instance.
     * onGiftSelected sets it, the send-gifts click reads it, and the purchase success path uses
     * its coins when the server gives no balance.
     */
    public static GoLiveGiftsItem selectedGift;
    /**
     * Filled by a successful loadGiftPacks response with the raw pack list that is then turned
     * into GoLiveGiftsItem rows.
     */
    public static ArrayList<GiftsPackItem> giftPackItems;
    /**
     * Set in initRtm, which runs from onJoinChannelSuccess. sendCallInvitation reads it, so a call
     * invitation can only be sent after the channel join has completed.
     */
    public static RtmClient rtmClient;
    public static final Logger logger = LoggerFactory.getLogger(LiveRoomActivity.class);

    public Context context;
    public GetIpAddressOfNetwork ipAddressHelper;
    public GridVideoViewContainer gridVideoContainer; // grid video view
    public SmallVideoViewAdapter smallVideoAdapter;
    public RelativeLayout smallVideoDockLayout; // small video view container
    public ImageView broadcastRequestImage;
    public TextView broadcasterTimerText;
    public TextView videoPauseResumeText;
    public TextView connectingText;
    public View gradientBackView;
    public View gradientBackTwoView;
    public ImageView likeImage;

    public LinearLayout bottomContainer;
    public LinearLayout armsLogoLayout;
    public ImageView topCloseImage;
    public EditText commentEdit;
    public TextView postButton;

    public RelativeLayout giftComboLayout;
    public RelativeLayout giftComboTwoLayout;
    public LinearLayout giftsLayout;

    public HeartLayout heartLayout;

    public TextView connectedPeopleText;
    public TextView liveTimerText;
    public TextView sendVideoRequestText;
    /**
     * Uid of the last user reported by onUserJoined. It is stored here but not read anywhere in
     * this class.
     */
    public int remoteUid;
    /**
     * Set to true when a host drops; while it is true, the QUALITY_EXCELLENT branch of
     * onConnectionStateChanged leaves the offline banner up. Nothing in this class sets it back to
     * false.
     */
    public boolean remoteBroadcasterOffline;

    public LinearLayout oneOnOneRequestLayout;
    public Animation blinkAnimation;

    /**
     * Parcelable passed in as CONTENT_OBJ. Its comment_box flag decides the starting comment
     * state, its _id becomes live_id in the call request, and it is forwarded to ActivityLiveEnded
     * on exit.
     */
    public BucketInnerContent liveContent;
    public int screenHeight;
    public int screenWidth;
    public int liveUserCount;

    public CircleImageView giftProfileImage;
    public TextView giftUserNameText;
    public TextView comboNameText;
    public TextView comboCountText;
    public ImageView giftImage;

    public CircleImageView giftProfileImageTwo;
    public TextView giftUserNameTwoText;
    public TextView comboNameTwoText;
    public TextView comboCountTwoText;
    public ImageView giftImageTwo;

    /**
     * Gift of the combo in progress. selectGiftCombo compares taps against it by reference and
     * replaces it when the user switches gifts.
     */
    public GoLiveGiftsItem currentGift;

    public RecyclerView emojiRecyclerView;

    public ImageView button1Image, button2Image, button3Image;

    public TextView allStickersTab, recentStickersTab;
    public ViewPager recentGiftViewPager;

    public PubNub commentPubNub;
    public PubNub giftPubNub;
    public SubscribeCallback pubNubCallback;

    public ViewPager giftViewPager;
    public CirclePageIndicator pageIndicator;
    public RelativeLayout sendLayout;
    public TextView sendGiftsText;
    public ImageView giftBoxImage;
    public LinearLayout allStickersLayout;
    public TextView coinsBalanceText;
    public TextView lowBalanceAlertText;
    public TextView quantityText;

    public ListView comboListView;
    public RelativeLayout comboListLayout;

    public String authToken;
    public RecyclerView chatRecyclerView;
    public TextView unreadText;
    public TextView getCoinsText;

    public ChatManager chatManager;
    public RtmClientListener rtmClientListener;

    public final String TAG = LiveRoomActivity.class.getSimpleName();
    public String screenName = "Live Room Screen";
    /**
     * Running quantity of the current combo. It grows by the selected quantity on each accepted
     * tap and returns to 0 once the total is sent.
     */
    public long giftComboCount = 0;

    public final String keyUserName = "userName";
    public final String keyUserComment = "userComment";
    public final String keyUserProfilePic = "userProfilePic";
    public final String keyUserUid = "userUid";
    public final String keyUserTimeStamp = "userTimeStamp";
    public final String keyGiftUrl = "giftUrl";
    public final String keyGiftComboCount = "giftComboCount";
    public final String keyGiftComboName = "giftComboName";
    public final String keyGiftCost = "giftCost";

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs when a combo has gone quiet (2000 ms after a repeat tap, 2400 ms after the first image
     * load). The send comes before the reset so that the accumulated total is what gets published
     * and purchased.
     */
    public Runnable giftComboSendRunnable = new Runnable() {
        @Override
        public void run() {
            sendGiftCombo(currentGift, giftComboCount);
            giftComboCount = 0;
            slideOutView(giftComboLayout);
        }
    };

    /**
     * These field initializers run when the activity is instantiated, before onCreate, so the
     * artist config and user data must already be loaded in SingletonUserInfo. get(0) takes the
     * first name from each channel list.
     */
    public final String channelNamespace = SingletonUserInfo.getInstance().getArtistConfig().channel_namespace;
    public final String commentChannel = SingletonUserInfo.getInstance().getArtistConfig().comment_channel_name.get(0);
    public final String giftChannel = SingletonUserInfo.getInstance().getArtistConfig().gift_channel_name.get(0);
    public final String pubnubPublishKey = SingletonUserInfo.getInstance().getArtistConfig().pubnub_publish_key;
    public final String pubnubSubscribeKey = SingletonUserInfo.getInstance().getArtistConfig().pubnub_subcribe_key;
    /**
     * Null name or picture becomes an empty string, so the outgoing message maps never carry null
     * values.
     */
    public final String userFirstName = (SingletonUserInfo.getInstance().getUserData().first_name != null) ? SingletonUserInfo.getInstance().getUserData().first_name : "";
    public final String userPicture = (SingletonUserInfo.getInstance().getUserData().picture != null) ? SingletonUserInfo.getInstance().getUserData().picture : "";

    public String commercialType = "";
    /**
     * Kept as a string: setupBroadcastRequestButton shows the request button only when the value
     * equals "true", and anything else, including the "false" fallback, hides it.
     */
    public String oneOnOneEnabled = (SingletonUserInfo.getInstance().getArtistConfig() != null &&
            SingletonUserInfo.getInstance().getArtistConfig().oneonone != null &&
            !TextUtils.isEmpty(SingletonUserInfo.getInstance().getArtistConfig().oneonone.visibility))
            ? SingletonUserInfo.getInstance().getArtistConfig().oneonone.visibility : "false";

    /**
     * Call length in seconds, with a fallback of 30. A non-numeric duration in the config makes
     * Integer.parseInt throw at construction. broadcastCountdown is built from this value.
     */
    public int oneOnOneDurationSeconds = (SingletonUserInfo.getInstance().getArtistConfig() != null &&
            SingletonUserInfo.getInstance().getArtistConfig().oneonone != null &&
            !TextUtils.isEmpty(SingletonUserInfo.getInstance().getArtistConfig().oneonone.duration))
            ? Integer.parseInt(SingletonUserInfo.getInstance().getArtistConfig().oneonone.duration) : 30;

    /**
     * Price of a one-on-one call as text, with a fallback of "0". showVideoRequestDialog parses it
     * as long to block low balances and as int to choose "paid" or "free".
     */
    public String oneOnOneCoins = (SingletonUserInfo.getInstance().getArtistConfig() != null &&
            SingletonUserInfo.getInstance().getArtistConfig().oneonone != null &&
            !TextUtils.isEmpty(SingletonUserInfo.getInstance().getArtistConfig().oneonone.coins))
            ? SingletonUserInfo.getInstance().getArtistConfig().oneonone.coins : "0";

    /**
     * Used as the PubNub uuid, as the filter that hides this device's own messages, and as userUid
     * in the messages it sends.
     */
    public final String localUid = "uid_" + Utils.getDeviceId();

    /**
     * Watch time in milliseconds carried over from earlier sessions, loaded from and saved to the
     * user_live_consume_time preference.
     */
    public long consumedTime = 0;
    /**
     * Uptime when the current session started; updateLiveTimer measures sessionElapsed from it.
     */
    public long startUptime = 0;
    public long sessionElapsed = 0;

    public int unreadCount = 0;
    public int millisInSecond = 1000;
    /**
     * 1000 × 5 = 5000 ms between chat-history requests; fetchChatHistory reschedules itself at
     * this interval.
     */
    public long chatHistoryPollIntervalMs = millisInSecond * 5;
    /**
     * True while a finger is on the chat list. updateChatScroll then counts unread messages
     * instead of scrolling.
     */
    public boolean chatPaused = false;
    public Random random = new Random();
    public long liveUserCountPollIntervalMs = millisInSecond * 5;
    /**
     * Queue of history messages waiting to be shown. handleChatHistory appends to it and
     * showNextPendingComment removes from the head, one message per random delay.
     */
    public List<PNHistoryItemResult> pendingHistoryItems = new ArrayList<>();

    /**
     * Default choices for the quantity picker. loadGiftPacks replaces the array with server
     * quantities when it gets them, and ComboQuantityListAdapter reads this field on every call.
     */
    public int[] comboQuantities = new int[]{1, 10, 99, 188, 999};

    public String rtmLocalAccount = "";
    public String peerUserId = "";
    public String rtmChannelName = "";

    /**
     * Created during field initialization with this activity, before onCreate; initViews attaches
     * it to the chat list.
     */
    public PubNubCommentAdapter commentAdapter = new PubNubCommentAdapter(this);
    /**
     * Bound to the looper of the thread that creates the activity. updateLiveTimer reposts to it
     * once per second.
     */
    public Handler liveTimerHandler = new Handler();

    public Handler chatHistoryHandler = new Handler(Looper.getMainLooper());
    /**
     * Periodic task for PubNub history polling: first posted from onResume after 3 s, then by
     * fetchChatHistory every chatHistoryPollIntervalMs.
     */
    public Runnable chatHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            fetchChatHistory();
        }
    };

    public Handler liveCountHandler = new Handler(Looper.getMainLooper());
    /**
     * Periodic task for the viewer count: posted from onResume and reposted by fetchLiveUserCount
     * every liveUserCountPollIntervalMs.
     */
    public Runnable liveCountRunnable = new Runnable() {
        @Override
        public void run() {
            fetchLiveUserCount();
        }
    };

    /**
     * Id returned by the live video request API. buildInvitationContent sends it as request_id.
     */
    public String requestId = "";
    /**
     * True from the delayed start of the countdown in switchToBroadcaster until the countdown
     * finishes. While it is true, the request buttons show a toast instead of the dialog.
     */
    public boolean callConnected = false;

    // Receives the live viewer count from AsyncLiveUserCount
    public Handler connectedPeopleHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // arg1 == 1 marks a message that carries a count to show in obj; other messages are
            // ignored.
            if (message.arg1 == 1) {
                connectedPeopleText.setText("" + message.obj.toString());
            }
        }
    };

    public Runnable liveTimerRunnable = new Runnable() {
        @Override
        public void run() {
            updateLiveTimer();
        }
    };

    public Handler chatQueueHandler = new Handler();
    /**
     * Drains pendingHistoryItems one item per run. showNextPendingComment reposts this until the
     * queue is empty.
     */
    public Runnable chatQueueRunnable = new Runnable() {
        @Override
        public void run() {
            showNextPendingComment();
        }
    };

    /**
     * Uid to render surface for every video in the room, including the local one. Before the join
     * completes, key 0 holds the local preview; onJoinChannelSuccess moves that surface to the
     * assigned uid.
     */
    public final HashMap<Integer, SurfaceView> remoteViews = new HashMap<>();

    public Handler giftComboTwoHandler = new Handler(Looper.getMainLooper());
    /**
     * Hides the incoming gift banner. showComboGiftBanner posts it 2000 ms after the gift image
     * has loaded.
     */
    public Runnable giftComboTwoHideRunnable = new Runnable() {
        @Override
        public void run() {
            slideOutView(giftComboTwoLayout);
        }
    };

    /**
     * Built once at construction, for example 30 s gives a 30000 ms countdown with 1000 ms ticks.
     * Changing oneOnOneDurationSeconds later does not change this timer.
     */
    public CountDownTimer broadcastCountdown = new CountDownTimer(oneOnOneDurationSeconds * 1000, 1000) {

        @Override
        public void onFinish() {
            // When the call time runs out, the timer text is reset and hidden, callConnected is
            // cleared so new requests are allowed, and the local video is torn down through
            // switchToBroadcaster(false).
            broadcastCountdown.cancel();
            broadcasterTimerText.setText("00:00");
            broadcasterTimerText.setVisibility(View.INVISIBLE);
            callConnected = false;
            switchToBroadcaster(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Formats the remaining time as mm:ss. For example 95000 ms gives 95 s, 35 seconds and
            // 1 minute, and both parts are padded to "01:35".
            int totalSeconds = (int) (millisUntilFinished / 1000);
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60;

            String secondsStr = String.valueOf(seconds);
            String secondsText = secondsStr.length() == 1 ? "0" + secondsStr : secondsStr;
            String minutesStr = String.valueOf(minutes);
            String minutesText = minutesStr.length() == 1 ? "0" + minutesStr : minutesStr;

            broadcasterTimerText.setText(minutesText + ":" + secondsText);
        }
    };

    // 0 = grid video view, 1 = small video view
    public int viewMode = 0;

    /**
     * Runs from initViews and again from onCreate; each call replaces the previous listeners and
     * installs a new quantity adapter.
     */
    public final void setListeners() {

        broadcastRequestImage.setOnClickListener(this);
        likeImage.setOnClickListener(this);
        sendGiftsText.setOnClickListener(this);
        giftBoxImage.setOnClickListener(this);
        postButton.setOnClickListener(this);
        getCoinsText.setOnClickListener(this);
        unreadText.setOnClickListener(this);
        sendVideoRequestText.setOnClickListener(this);

        allStickersTab.setOnClickListener(this);
        recentStickersTab.setOnClickListener(this);

        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Pressing send on the keyboard goes through the post button's click path, so the
                // login and empty-text checks apply to it too.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    postButton.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Pauses auto-scroll while the chat list is being touched and resumes it on release or
        // cancel. Returning false leaves the touch to the RecyclerView, so normal scrolling still
        // works.
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chatPaused = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        chatPaused = false;
                        break;
                    default:
                }

                return false;
            }
        });

        quantityText.setOnClickListener(this);

        comboListView.setAdapter(new ComboQuantityListAdapter());
        comboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View parentView, int position, long id) {
                // The picked value goes into quantityText, which is where getSelectedQuantity
                // reads the per-tap quantity for the next gift.
                quantityText.setText("" + comboQuantities[position]);
                comboListLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds the JSON payload for the RTM call invitation. It needs requestId from
     * sendVideoCallRequest and falls back to "Guest" and an empty photo. If a put throws, the
     * partly filled object is returned.
     */
    public final JSONObject buildInvitationContent() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("request_id", requestId);
            jsonObject.put("id",
                    "" + SingletonUserInfo.getInstance().getUserData()._id);
            jsonObject.put("name", "" + ((!TextUtils.isEmpty(SingletonUserInfo.getInstance().getUserData().first_name)) ?
                    SingletonUserInfo.getInstance().getUserData().first_name : "Guest"));
            jsonObject.put("photo", "" + ((!TextUtils.isEmpty(SingletonUserInfo.getInstance().getUserData().picture)) ?
                    SingletonUserInfo.getInstance().getUserData().picture : ""));
            jsonObject.put("request_type", "oneToone");
            jsonObject.put("commercial_type", commercialType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shows the cached wallet balance and refreshes the low-balance alert. Exceptions, for example
     * from parsing a non-numeric balance, are caught so onResume can continue.
     */
    public final void refreshCoinsBalance() {
        try {
            if (SingletonUserInfo.getInstance().getWalletBalance() != null) {
                ViewUtils.setTextOrHide(coinsBalanceText, SingletonUserInfo.getInstance().getWalletBalance());
                updateLowBalanceAlert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void checkCommentCount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (commentAdapter != null) {
                    commentAdapter.getItemCount();
                }
            }
        });
    }

    /**
     * Loads the stored total, marks the session start and posts the first tick at once. For
     * example a stored 60000 ms shows "1:00" straight away.
     */
    public final void startLiveTimer() {
        consumedTime = PPSharedPreference.getInstance().getPreferences().getLong("user_live_consume_time", 0);
        startUptime = SystemClock.uptimeMillis();
        liveTimerHandler.postDelayed(liveTimerRunnable, 0);
    }

    /**
     * Adds this session to the stored total and stops the ticks. For example 60000 stored plus
     * 15000 elapsed saves 75000, and the next startLiveTimer resumes from 1:15.
     */
    public final void stopLiveTimer() {
        consumedTime += sessionElapsed;
        liveTimerHandler.removeCallbacks(liveTimerRunnable);
        PPSharedPreference.getInstance().getPreferences().edit().putLong("user_live_consume_time", consumedTime).apply();
    }

    /**
     * Moves back to grid mode with all remoteViews. It then gives the high-quality stream to up to
     * four grid entries, high priority to the first remote one and normal priority to the rest.
     */
    public final void switchToDefaultVideoView() {
        if (smallVideoDockLayout != null) {
            smallVideoDockLayout.setVisibility(View.GONE);
        }
        // Rebuilds the grid from the full map. config().uid marks the local entry, so the local
        // tile is not asked for a remote stream.
        gridVideoContainer.initViewContainer(getApplicationContext(), config().uid, remoteViews);
        viewMode = 0;

        // at most 4 videos are rendered in the grid
        int N = remoteViews.size();
        // Only the first four grid items get the high stream request; a room with six views sends
        // high for items 0 to 3.
        if (N > 4) {
            N = 4;
        }

        // stream type 0 is the high quality stream
        for (int i = 0; i < N; i++) {
            int uid = gridVideoContainer.getItem(i).uid;
            if (config().uid != uid) {
                rtcEngine().setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_HIGH);
                // The mask prints the uid as an unsigned 32-bit number, so large uids do not show
                // up negative in the log.
                logger.debug("setRemoteVideoStreamType VIDEO_STREAM_HIGH " + remoteViews.size() + " " + (0xFFFFFFFFL & uid));
            }
        }

        // priority 50 is high, 100 is normal
        boolean firstChangeStream = false;
        for (int i = 0; i < N; i++) {
            int uid = gridVideoContainer.getItem(i).uid;
            if (config().uid != uid) {
                // The first remote uid in grid order gets USER_PRIORITY_HIGH and each later one
                // gets USER_PRIORITY_NORANL; the local uid is skipped and does not take the high
                // slot.
                if (!firstChangeStream) {
                    rtcEngine().setRemoteUserPriority(uid, Constants.USER_PRIORITY_HIGH);
                    logger.debug("setRemoteUserPriority USER_PRIORITY_HIGH " + remoteViews.size() + " " + (0xFFFFFFFFL & uid));
                    firstChangeStream = true;
                } else {
                    rtcEngine().setRemoteUserPriority(uid, Constants.USER_PRIORITY_NORANL);
                    logger.debug("setRemoteUserPriority USER_PRIORITY_NORANL " + remoteViews.size() + " " + (0xFFFFFFFFL & uid));
                }
            }
        }
    }

    /**
     * Shows total watch time as minutes and zero-padded seconds. For example 65000 ms stored plus
     * 70500 ms in this session gives 135500 ms, 135 s, and "2:15". The millis value is computed
     * but not shown.
     */
    public final void updateLiveTimer() {
        sessionElapsed = SystemClock.uptimeMillis() - startUptime;
        long totalTime = consumedTime + sessionElapsed;
        int value = (int) (totalTime / 1000L);
        int min = (value / 60);
        int secs = (value % 60);
        long millis = totalTime % 1000L;

        liveTimerText.setText(min + ":" + String.format("%02d", secs));
        // Reposting every second refreshes the text until stopLiveTimer or resetLiveTimer removes
        // the runnable.
        liveTimerHandler.postDelayed(liveTimerRunnable, millisInSecond);

    }

    /**
     * With one-on-one enabled, the request button appears 5 s after setup. Otherwise it is removed
     * from the layout.
     */
    public final void setupBroadcastRequestButton() {
        if ("true".equals(oneOnOneEnabled)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastRequestImage.setVisibility(View.VISIBLE);
                }
            }, 1000 * 5);
        } else {
            broadcastRequestImage.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes the quantity list first, then the gift panel, and only with both closed does it
     * leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (comboListLayout.getVisibility() == View.VISIBLE) {
            comboListLayout.setVisibility(View.GONE);
        } else if (giftsLayout.getVisibility() == View.VISIBLE) {
            giftsLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivTopClose:
                finish();
                break;

            // The quantity list opens only after a gift has been chosen in the grid.
            case R.id.iv_arrow_down:
            case R.id.tv_count:
                if (selectedGift != null)
                    showComboList(sendLayout);
                break;

            // Both the icon and the text start a request. During a connected call they show a
            // toast instead of a second dialog.
            case R.id.iv_broadcast_request:
            case R.id.tvSendVideoRequest:
                if (callConnected) {
                    Toast.makeText(getApplicationContext(), R.string.live_call_connected, Toast.LENGTH_LONG).show();
                } else
                    showVideoRequestDialog(context);
                break;

            case R.id.iv_gift_box:

                Utils.hideKeyboard(context);

                giftsLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_like_live:
                // Posting to the main looper adds the floating heart on the next pass of the main
                // queue, not inside this click.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        heartLayout.addHeart(getResources().getColor(R.color.red), R.drawable.heart, R.drawable.heart);
                    }
                };
                mainHandler.post(myRunnable);

                break;

            case R.id.post_btn:
                // The post button needs a logged-in user and non-blank text. The trimmed text is
                // sent, then the field is cleared.
                if (SingletonUserInfo.getInstance().isUserDataStored()) {
                    if (commentEdit.getText().toString().trim().length() > 0) {
                        sendComment(commentEdit.getText().toString().trim());
                        commentEdit.setText("");
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.str_write_something), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.str_login_first), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.relative_parent:

                Utils.hideKeyboard(context);

                if (comboListLayout.getVisibility() == View.VISIBLE) {
                    comboListLayout.setVisibility(View.GONE);
                } else if (giftsLayout.getVisibility() == View.VISIBLE) {
                    giftsLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.tvGetCoins:
                Intent getCoins = new Intent(context, DialogBuyCoins.class);
                startActivity(getCoins);
                break;

            case R.id.tv_all_stickers:

                allStickersLayout.setVisibility(View.VISIBLE);
                recentGiftViewPager.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.VISIBLE);

                tintTextAndDrawables(allStickersTab, R.color.color_yellow_selected);
                tintTextAndDrawables(recentStickersTab, R.color.color_grey_deselected);

                break;

            // Switches to the recent tab and rebuilds its pager from the SQLite recent-gifts table
            // each time, so gifts sent since the last visit appear.
            case R.id.tv_recent_stickers:
                allStickersLayout.setVisibility(View.GONE);
                recentGiftViewPager.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.INVISIBLE);
                List<GoLiveGiftsItem> recentGiftItems = SqliteDBHandler.getInstance().getRecentGifts();
                setupGiftPagerTwo(context, recentGiftItems);
                tintTextAndDrawables(recentStickersTab, R.color.color_yellow_selected);
                tintTextAndDrawables(allStickersTab, R.color.color_grey_deselected);

                break;

            // Needs network and a selected gift. selectGiftCombo then checks coins and either
            // starts or extends a combo.
            case R.id.tv_send_gifts:
                if (Utils.isNetworkAvailable(context)) {
                    GoLiveGiftsItem gift = selectedGift;
                    if (gift != null) {
                        selectGiftCombo(gift);
                    } else {
                        Toast.makeText(context, R.string.str_select_gift, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_unread:
                // Tapping the unread badge resumes auto-scroll; updateChatScroll then scrolls to
                // the newest message and clears the count.
                chatPaused = false;
                updateChatScroll();
                break;

            default:
                break;
        }
    }

    /**
     * Wires the screen in order: views and listeners first, then the request button, then the
     * PubNub clients, which onResume needs, and then comment state, gifts and mobile verification.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);

        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // FLAG_SECURE stops screenshots and recording for users who are not internal.
        if (!SingletonUserInfo.getInstance().isInternalUser()) {
            // Block screenshots for external users
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        initViews();
        setListeners();
        setupBroadcastRequestButton();
        initPubNub();

        // When extras exist they must carry CONTENT_OBJ, because comment_box is read without a
        // null check. A "true" value enables the comment box and anything else disables it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            liveContent = (BucketInnerContent) getIntent().getParcelableExtra("CONTENT_OBJ");
            if ("true".equals(liveContent.comment_box))
                setCommentBoxVisible(View.VISIBLE);
            else
                setCommentBoxVisible(View.INVISIBLE);
        }

        // With is_gift_updated false and a non-empty cached "general" list, the cache fills the
        // pager. If the cache is empty or the flag is true, the packs are fetched from the server.
        if (!PPSharedPreference.getInstance().getPreferences().getBoolean("is_gift_updated", false)) {
            if (SqliteDBHandler.getInstance().getGifts("general") != null &&
                    SqliteDBHandler.getInstance().getGifts("general").size() > 0) {
                setupGiftPager(context, SqliteDBHandler.getInstance().getGifts("general"));
            } else {
                loadGiftPacks();
            }
        } else {
            loadGiftPacks();
        }

        // For this kind of bucket an unverified mobile number brings up the verification dialog.
        // The callback shows its message and broadcasts balanceUpdated.
        if (SingletonUserInfo.getInstance().isEpuBucket() && !SingletonUserInfo.getInstance().isMobileVerified()) {
            final Dialog dMobile = new Dialog(context, R.style.DialogSlideAnimTwo);

            Utils.showMobileVerificationDialog(context, dMobile, false, false, new Utils.CallbackWithMsg() {
                @Override
                public void onMessage(String msg) {
                    Utils.showToast(context, msg);
                    context.sendBroadcast(new Intent("balanceUpdated"));
                }
            });

        }
    }

    /**
     * Stops both pollers, unsubscribes and destroys both PubNub clients. Any exception is caught
     * so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            liveCountHandler.removeCallbacks(liveCountRunnable);
            chatHistoryHandler.removeCallbacks(chatHistoryRunnable);
            commentPubNub.unsubscribe().channels(Arrays.asList(commentChannel)).execute();
            giftPubNub.unsubscribe().channels(Arrays.asList(giftChannel)).execute();
            giftPubNub.removeListener(pubNubCallback);
            commentPubNub.destroy();
            giftPubNub.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Stops the viewer-count poll and the timer, saving the time, then unsubscribes both channels
     * and removes the gift listener. onResume repeats these steps in reverse.
     */
    @Override
    public void onPause() {
        liveCountHandler.removeCallbacks(liveCountRunnable);
        stopLiveTimer();

        commentPubNub.unsubscribe().channels(Arrays.asList(commentChannel)).execute();
        giftPubNub.unsubscribe().channels(Arrays.asList(giftChannel)).execute();
        giftPubNub.removeListener(pubNubCallback);

        super.onPause();
    }

    /**
     * Resubscribes, restarts the timer and the polls each time the screen returns. The first
     * history fetch comes after 3 s and the first count after liveUserCountPollIntervalMs.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCoinsBalance();
        updateGetCoinsButton();
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        if (comboListLayout.getVisibility() == View.VISIBLE) {
            comboListLayout.setVisibility(View.GONE);
        }
        // The listener is added before subscribing, so messages that arrive right after the
        // subscribe reach it. Only giftPubNub gets a listener; comments from others come in
        // through history polling.
        giftPubNub.addListener(pubNubCallback);
        commentPubNub.subscribe().channels(Arrays.asList(commentChannel)).execute();
        giftPubNub.subscribe().channels(Arrays.asList(giftChannel)).execute();

        startLiveTimer();

        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Clears all of this app's notifications when the room comes to the front.
        notificationManager.cancelAll();

        Utils.trackScreen(screenName);

        chatHistoryHandler.postDelayed(chatHistoryRunnable, 3 * 1000);
        liveCountHandler.postDelayed(liveCountRunnable, liveUserCountPollIntervalMs);
    }

    /**
     * Shows the oldest queued comment and reschedules itself with a new random delay while items
     * remain. For example with 3 queued it runs three times over roughly 1.5 to 12 s. The queue
     * must not be empty, since get(0) would throw.
     */
    public final void showNextPendingComment() {
        commentAdapter.addHistoryItem(pendingHistoryItems.get(0));
        updateChatScroll();
        pendingHistoryItems.remove(0);
        if (pendingHistoryItems.size() > 0) {
            chatQueueHandler.postDelayed(chatQueueRunnable, getRandomCommentDelay());
        } else {
            chatQueueHandler.removeCallbacks(chatQueueRunnable);
        }
    }

    public final void showShowcase() {
        // The two-step tap-target tour plays once; the flag is stored as false right after it
        // starts.
        if (PPSharedPreference.getInstance().getPreferences().getBoolean("showcase_go_live", true)) {
            List<TapTarget> targets = new ArrayList<>();
            targets.add(Utils.createTapTarget(broadcastRequestImage, getResources().getString(R.string.video_calling_call_her_now), getResources().getString(R.string.video_calling_call_her_desc)));
            targets.add(Utils.createTapTarget(giftBoxImage, getResources().getString(R.string.showcaseGiftsTitle), getResources().getString(R.string.showcaseGiftsDescription)));

            new TapTargetSequence(this)
                    .targets(targets)
                    .start();

            PPSharedPreference.getInstance().getPreferences().edit().putBoolean("showcase_go_live", false).apply();
        }
    }

    /**
     * Asks the server for the paid general packs. On success the cached "general" rows are
     * replaced and the pager is rebuilt; on error the last cached list is used if there is one.
     */
    public final void loadGiftPacks() {

        ApiClient.getApi().getGiftsPackages("5fa8f4c36338907a362481b2",
                "android",
                "paid",
                "general",
                "1.0.0").enqueue(new RestCallBack<GiftsAllPackages>() {
            @Override
            public void onSuccess(Response<GiftsAllPackages> response) {

                if (response.body() != null && response.body().data != null && response.body().data.list != null && response.body().data.list.size() > 0) {
                    giftPackItems = response.body().data.list;

                    if (giftPackItems.size() > 0) {
                        // The old general rows are deleted before the new ones are inserted, so
                        // the cache holds just the latest list from the server.
                        SqliteDBHandler.getInstance().deleteGifts("general");
                        List<GoLiveGiftsItem> items = new ArrayList<>();
                        for (GiftsPackItem gPackItem : giftPackItems) {
                            GoLiveGiftsItem item = new GoLiveGiftsItem();
                            item._id = gPackItem._id;
                            if (gPackItem.photo != null && gPackItem.photo.thumb != null)
                                item.thumb = gPackItem.photo.thumb;
                            item.coins = gPackItem.coins;
                            item.type = gPackItem.type;
                            items.add(item);
                            SqliteDBHandler.getInstance().insertGift(4, item);
                        }

                        if (items.size() > 0) {
                            setupGiftPager(context, items);
                        }
                    }
                }

                // Server quantities replace the default picker values only when the array is
                // non-empty, and the adapter is told to redraw.
                if (response.body() != null && response.body().data != null && response.body().data.quantities != null && response.body().data.quantities.length > 0) {
                    comboQuantities = response.body().data.quantities;
                    ((ComboQuantityListAdapter) comboListView.getAdapter()).notifyDataSetChanged();
                }

            }

            @Override
            public void onError(int err_code, String err_msg) {
                if (SqliteDBHandler.getInstance().getGifts("general") != null &&
                        SqliteDBHandler.getInstance().getGifts("general").size() > 0) {
                    setupGiftPager(context, SqliteDBHandler.getInstance().getGifts("general"));
                }
                Log.d("Call Gift", "onResponseFailure: " + err_msg);
            }
        });
    }

    /**
     * The alert shows at 10 coins or fewer and hides above that; for example "10" shows it and
     * "11" hides it. Empty text leaves it as it is, and non-numeric text makes parseLong throw.
     */
    public final void updateLowBalanceAlert() {
        if (coinsBalanceText.getText().toString().trim().length() > 0) {
            if (Long.parseLong(coinsBalanceText.getText().toString().trim()) <= 10) {
                lowBalanceAlertText.setVisibility(View.VISIBLE);
            } else
                lowBalanceAlertText.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the video channel and, for a local broadcaster, stops the camera preview.
     */
    public final void doLeaveChannel() {
        worker().leaveChannel(config().channel);
        if (isLocalBroadcaster()) {
            worker().preview(false, null, 0);
        }
    }

    /**
     * Zeros both the in-memory and the stored watch time, so the next room starts at 0:00.
     */
    public final void resetLiveTimer() {
        consumedTime = 0;
        sessionElapsed = 0;
        liveTimerHandler.removeCallbacks(liveTimerRunnable);
        PPSharedPreference.getInstance().getPreferences().edit().putLong("user_live_consume_time", 0).apply();
    }

    /**
     * Requests the last 10 comment messages with timetokens and queues newer ones through
     * handleChatHistory. The next poll is scheduled right after the async request is made,
     * whatever its result.
     */
    public final void fetchChatHistory() {
        commentPubNub.history().channel(commentChannel)
                .count(10) // The number of messages that Pubnub should return
                .includeTimetoken(true)
                .async(new PNCallback<PNHistoryResult>() {
                    @Override
                    public void onResponse(PNHistoryResult result, PNStatus status) {
                        if (result != null) {
                            handleChatHistory(result);
                        }
                    }
                });
        chatHistoryHandler.postDelayed(chatHistoryRunnable, chatHistoryPollIntervalMs);
    }

    public final void fetchLiveUserCount() {
        // Reposts itself before starting the task, so polling goes on even if one count request
        // fails. The task reports back through connectedPeopleHandler.
        liveCountHandler.postDelayed(liveCountRunnable, liveUserCountPollIntervalMs);
        new AsyncLiveUserCount(LiveRoomActivity.this, connectedPeopleHandler, liveUserCount)
                .execute();
    }

    /**
     * Parses the quantity label; text that is not a whole number makes parseLong throw.
     */
    public final long getSelectedQuantity() {
        return Long.parseLong(quantityText.getText().toString().trim());
    }

    /**
     * nextInt(3500) returns 0 to 3499, so the delay is 500 to 3999 ms, which staggers history
     * comments instead of showing a batch at once.
     */
    public final long getRandomCommentDelay() {
        return random.nextInt(3_500) + 500;
    }

    public final void sendVideoCallRequest() {

        // "NA" stands in for live_id when there is no content or it has no id.
        String liveId = "NA";
        if (liveContent != null && !TextUtils.isEmpty(liveContent._id)) {
            liveId = liveContent._id;
            Log.e("liveId", liveId);
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("artist_id", "5fa8f4c36338907a362481b2");
        hashMap.put("live_id", liveId);
        hashMap.put("type", "oneonone");
        hashMap.put("platform", "android");
        hashMap.put("v", "1.0.0");
        hashMap.put("ip", ipAddressHelper.getIpAddress());

        // On a response with a non-empty request id, the id is stored and the RTM invitation goes
        // out; without one, no invitation is sent. Errors are ignored.
        PostApiClient.getApi().requestLiveVideo(SingletonUserInfo.getInstance().getAuthToken(), hashMap).enqueue(new RestCallBack<Login>() {

            @Override
            public void onSuccess(Response<Login> response) {
                if (response.body().data != null && response.body().data.livevideorequest != null
                        && !TextUtils.isEmpty(response.body().data.livevideorequest._id)) {
                    MoEngageUtil.trackEvent("VideoCalling", "RequestSentSuccessfully");
                    requestId = response.body().data.livevideorequest._id;

                    sendCallInvitation(context);
                }
            }

            @Override
            public void onError(int err_code, String err_msg) {

            }
        });
    }

    /**
     * Both clients share one configuration: same keys, this device's uuid, and a server-side
     * filter that leaves out messages whose publisher uuid equals localUid.
     */
    public final void initPubNub() {
        PNConfiguration pnConfiguration = new PNConfiguration();

        pnConfiguration.setSubscribeKey(pubnubSubscribeKey);
        pnConfiguration.setPublishKey(pubnubPublishKey);
        pnConfiguration.setUuid(localUid);
        pnConfiguration.setFilterExpression("uuid != '" + localUid + "'");
        pnConfiguration.a(true);

        commentPubNub = new PubNub(pnConfiguration);
        giftPubNub = new PubNub(pnConfiguration);

        pubNubCallback = new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                switch (status.getCategory()) {
                    // Unexpected disconnects and timeouts call reconnect; the other status
                    // categories are only logged.
                    case PNConnectedCategory:
                        Log.d(TAG, "Pubnub Connected");
                        break;
                    case PNReconnectedCategory:
                        Log.d(TAG, "Pubnub reconnected");
                        break;
                    case PNDisconnectedCategory:
                        Log.d(TAG, "Pubnub disconnected");
                        break;
                    case PNUnexpectedDisconnectCategory:
                        Log.d(TAG, "Pubnub Unexcpected disconnect");
                        pubnub.reconnect();
                        break;
                    case PNTimeoutCategory:
                        Log.d(TAG, "Pubnub Timeout");
                        pubnub.reconnect();
                        break;
                    default:
                        Log.d(TAG, "Pubnub: " + status.getCategory().name());
                        Log.d(TAG, "status: " + status);
                        break;
                }
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult result) {
                // Only gift-channel messages from another publisher are handled, which repeats the
                // filter expression on the client side.
                if (result.getChannel() != null && result.getChannel().equals(giftChannel)
                        && !result.getPublisher().equalsIgnoreCase(giftPubNub.getConfiguration().getUuid())) {
                    try {
                        String message = result.getMessage().toString();
                        JSONObject jsonObject1 = new JSONObject(message);

                        // A message with COMMENT_BOX_VISIBLE toggles the comment input on the UI
                        // thread; any other message is treated as a gift and shown in the incoming
                        // banner.
                        if (jsonObject1.has("COMMENT_BOX_VISIBLE")) {

                            final boolean visible = jsonObject1.optBoolean("COMMENT_BOX_VISIBLE");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (visible) {
                                        setCommentBoxVisible(View.VISIBLE);
                                    } else {
                                        setCommentBoxVisible(View.INVISIBLE);
                                    }
                                }
                            });

                        } else {

                            JSONObject jsonObject = new JSONObject(result.getMessage().toString());

                            // optString turns missing keys into empty strings, so a gift message
                            // without some fields still yields a complete map for the banner.
                            final Map<String, String> map = new HashMap<>();
                            map.put(keyUserName, jsonObject.optString(keyUserName));
                            map.put(keyUserUid, jsonObject.optString(keyUserUid));
                            map.put(keyUserProfilePic, jsonObject.optString(keyUserProfilePic));
                            map.put(keyGiftComboCount, jsonObject.optString(keyGiftComboCount));
                            map.put(keyGiftCost, jsonObject.optString(keyGiftCost));
                            map.put(keyGiftComboName, jsonObject.optString(keyGiftComboName));
                            map.put(keyGiftUrl, jsonObject.optString(keyGiftUrl));
                            map.put(keyUserTimeStamp, jsonObject.optString(keyUserTimeStamp));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showComboGiftBanner(map);
                                }
                            });

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }
        };

    }

    /**
     * Finds the views, records the screen size for slideInView, and hides the video controls,
     * connecting text and call request until initUiAndEvents shows them after joining.
     */
    public final void initViews() {

        context = this;
        ipAddressHelper = new GetIpAddressOfNetwork(context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        broadcastRequestImage = (ImageView) findViewById(R.id.iv_broadcast_request);
        broadcasterTimerText = (TextView) findViewById(R.id.tvBroadcasterTimer);
        connectingText = (TextView) findViewById(R.id.tvConnecting);
        connectingText.setVisibility(View.GONE);
        videoPauseResumeText = (TextView) findViewById(R.id.tvVideoPauseResume);

        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        bottomContainer.setVisibility(View.GONE);
        armsLogoLayout = (LinearLayout) findViewById(R.id.llArmsLogo);
        armsLogoLayout.setVisibility(View.GONE);
        topCloseImage = (ImageView) findViewById(R.id.ivTopClose);
        topCloseImage.setOnClickListener(this);
        giftBoxImage = (ImageView) findViewById(R.id.iv_gift_box);
        postButton = (TextView) findViewById(R.id.post_btn);
        likeImage = (ImageView) findViewById(R.id.iv_like_live);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        comboListLayout = (RelativeLayout) findViewById(R.id.relative_list_count);

        coinsBalanceText = (TextView) findViewById(R.id.tvCoinsBalance);
        lowBalanceAlertText = (TextView) findViewById(R.id.tv_low_balance_alert);

        giftViewPager = (ViewPager) findViewById(R.id.vp_gift_grid);
        sendLayout = (RelativeLayout) findViewById(R.id.relative_send);
        comboListView = (ListView) findViewById(R.id.list_combo_count);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pagerIndicator);
        quantityText = (TextView) findViewById(R.id.tv_count);

        sendGiftsText = (TextView) findViewById(R.id.tv_send_gifts);
        getCoinsText = (TextView) findViewById(R.id.tvGetCoins);
        getCoinsText.setVisibility(View.GONE);

        chatRecyclerView = (RecyclerView) findViewById(R.id.rcv_list_chat);
        // stackFromEnd keeps the newest comments at the bottom of the list next to the input.
        chatRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        linearLayoutManager.setReverseLayout(false);
        linearLayoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        chatRecyclerView.setAdapter(commentAdapter);

        giftsLayout = (LinearLayout) findViewById(R.id.gifts);

        button1Image = (ImageView) findViewById(R.id.btn_1);
        button2Image = (ImageView) findViewById(R.id.btn_2);
        button3Image = (ImageView) findViewById(R.id.btn_3);

        unreadText = (TextView) findViewById(R.id.tv_unread);

        giftComboLayout = (RelativeLayout) findViewById(R.id.relative_gift_combo);
        giftComboTwoLayout = (RelativeLayout) findViewById(R.id.relative_gift_combo_two);

        connectedPeopleText = (TextView) findViewById(R.id.tv_connected_people);
        liveTimerText = (TextView) findViewById(R.id.tvLiveTimer);
        liveTimerText.setVisibility(View.INVISIBLE);
        sendVideoRequestText = (TextView) findViewById(R.id.tvSendVideoRequest);
        oneOnOneRequestLayout = (LinearLayout) findViewById(R.id.layoutSendOneOnOneVideoRequest);
        oneOnOneRequestLayout.setVisibility(View.GONE);

        giftProfileImage = (CircleImageView) findViewById(R.id.iv_gift_profile_piv);
        giftUserNameText = (TextView) findViewById(R.id.txtGiftUserName);
        comboNameText = (TextView) findViewById(R.id.tv_combo_name);
        comboCountText = (TextView) findViewById(R.id.tv_combo_count);
        giftImage = (ImageView) findViewById(R.id.iv_gift_image);
        gradientBackView = findViewById(R.id.view_gradient_back);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout4);

        giftProfileImageTwo = (CircleImageView) findViewById(R.id.iv_gift_profile_piv_two);
        giftUserNameTwoText = (TextView) findViewById(R.id.txtGiftUserName_two);
        comboNameTwoText = (TextView) findViewById(R.id.tv_combo_name_two);
        comboCountTwoText = (TextView) findViewById(R.id.tv_combo_count_two);
        giftImageTwo = (ImageView) findViewById(R.id.iv_gift_image_two);
        gradientBackTwoView = findViewById(R.id.view_gradient_back_two);

        emojiRecyclerView = (RecyclerView) findViewById(R.id.rcv_emoji_list);
        emojiRecyclerView.setHasFixedSize(true);
        emojiRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The emoji row uses this activity as its click callback, so a tapped emoji comes back
        // through onItemClick2 and is sent as a comment.
        emojiRecyclerView.setAdapter(new EmojiChatAdapter(context, Appconstants.emojiCodePoints, this));

        allStickersTab = (TextView) findViewById(R.id.tv_all_stickers);
        recentStickersTab = (TextView) findViewById(R.id.tv_recent_stickers);
        recentGiftViewPager = (ViewPager) findViewById(R.id.vp_recent_gift_grid);
        allStickersLayout = (LinearLayout) findViewById(R.id.layout_all);

        tintTextAndDrawables(allStickersTab, R.color.color_yellow_selected); // "All Stickers" tab is selected by default

        // These run here, before onCreate calls setListeners again, so the showcase targets the
        // views just found.
        setListeners();
        showShowcase();
    }

    /**
     * Creates the RTM client, registers the client listener and logs in with the token and id held
     * by HomeScreen. The login callback does nothing, so nothing here waits for login before an
     * invitation is sent.
     */
    public void initRtm() {
        chatManager = new ChatManager(this);
        chatManager.init();
        rtmClient = chatManager.getRtmClient();
        rtmClientListener = new MyRtmClientListener();
        chatManager.registerListener(rtmClientListener);
        RTMUtils.login(context, HomeScreen.rtmToken, HomeScreen.agoraCustomerId, new CallBackInterface() {
            @Override
            public void onCallback() {
            }
        });
    }

    /**
     * True when the configured client role is 2, the value isBroadcastRole checks.
     */
    public final boolean isLocalBroadcaster() {
        return isBroadcastRole(config().clientRole);
    }

    /**
     * Clears the video grid, stops the logo blink, zeros the stored watch time, opens the
     * live-ended screen with the same content and finishes this activity.
     */
    public final void exitLiveRoom() {

        gridVideoContainer.removeAllViews();

        armsLogoLayout.clearAnimation();
        resetLiveTimer();

        Intent i = new Intent(context, ActivityLiveEnded.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("Object", (Parcelable) liveContent);

        startActivity(i);

        finish();
    }

    /**
     * While paused, each call counts one unread message; for example three new comments show "3
     * Unread". When not paused, it scrolls to the last item once there are more than 2, then hides
     * the badge and zeros the count.
     */
    public final void updateChatScroll() {
        if (chatPaused) {
            unreadCount += 1;
            unreadText.setText(unreadCount + " Unread");
            if (unreadText.getVisibility() != View.VISIBLE && unreadCount > 0) {
                unreadText.setVisibility(View.VISIBLE);
            }
        } else {
            if (chatRecyclerView.getAdapter() != null && commentAdapter.getItemCount() > 2) {
                chatRecyclerView.smoothScrollToPosition(chatRecyclerView.getAdapter().getItemCount() - 1);
            }
            if (unreadText.getVisibility() == View.VISIBLE) {
                unreadText.setVisibility(View.GONE);
            }
            if (unreadCount > 0) {
                unreadCount = 0;
            }
        }
    }

    public final void updateGetCoinsButton() {
        // The get-coins button shows only when Remote Config exists and its
        // showBuyCoinsButtonForLiveAndroid flag is true.
        FirebaseRemoteConfig remoteConfig = RazrApplication.remoteConfig;
        if (remoteConfig != null && remoteConfig.getBoolean("showBuyCoinsButtonForLiveAndroid")) {
            getCoinsText.setVisibility(View.VISIBLE);
        } else {
            getCoinsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkQualityChanged(int quality) {
        super.onNetworkQualityChanged(quality);

        // Any network quality report first hides the paused-video notice before the banner is
        // updated.
        if (videoPauseResumeText.getVisibility() == View.VISIBLE)
            videoPauseResumeText.setVisibility(View.GONE);

        // Only NETWORK_TYPE_UNKNOWN, NETWORK_TYPE_DISCONNECTED and NETWORK_TYPE_MOBILE_4G change the
        // banner. The two warning cases do nothing while the banner is already showing, so an
        // offline notice from onUserOffline is not overwritten.
        switch (quality) {
            case Constants.NETWORK_TYPE_UNKNOWN:
                if (connectingText.getVisibility() == View.GONE) {
                    connectingText.setText("Please check internet connection...");
                    connectingText.setBackgroundColor(ContextCompat.getColor(context, R.color.dim_background1));
                    connectingText.setVisibility(View.VISIBLE);
                    connectingText.setTextColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Constants.NETWORK_TYPE_DISCONNECTED:
                if (connectingText.getVisibility() == View.GONE) {
                    connectingText.setText("Poor internet connection...");
                    connectingText.setBackgroundColor(ContextCompat.getColor(context, R.color.dim_background1));
                    connectingText.setVisibility(View.VISIBLE);
                    connectingText.setTextColor(context.getResources().getColor(R.color.white));
                }
                break;
            case Constants.NETWORK_TYPE_MOBILE_4G:
                if (connectingText != null && connectingText.getVisibility() == View.VISIBLE)
                    connectingText.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the docked strip for small-view mode with uid as the large view. The stub is inflated
     * once and the adapter built once; later calls refresh the adapter with the current views.
     */
    public final void setupSmallVideoView(int uid) {
        if (smallVideoDockLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.small_video_view_dock);
            smallVideoDockLayout = (RelativeLayout) stub.inflate();
        }

        RecyclerView smallListView = (RecyclerView) findViewById(R.id.small_video_view_container);

        boolean create = false;
        if (smallVideoAdapter == null) {
            create = true;
            smallVideoAdapter = new SmallVideoViewAdapter(this, uid, remoteViews,
                    new VideoViewEventListener() {
                        @Override
                        public void onItemClick(View v, Object item) {
                            switchToDefaultVideoView();
                        }
                    });
            smallVideoAdapter.setHasStableIds(true);
        }

        smallListView.setHasFixedSize(true);

        // The strip lays out small views three per row.
        GridLayoutManager layout = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        smallListView.setLayoutManager(layout);
        smallListView.setAdapter(smallVideoAdapter);
        smallListView.setDrawingCacheEnabled(true);
        smallListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        if (!create) {
            smallVideoAdapter.notifyUiChanged(remoteViews, uid, null, null);
        }

        // priority 50 is high, 100 is normal
        for (Integer uuid : remoteViews.keySet()) {
            if (config().uid != uuid) {
                if (uuid == uid) {
                    rtcEngine().setRemoteUserPriority(uuid, Constants.USER_PRIORITY_HIGH);
                    logger.debug("setRemoteUserPriority USER_PRIORITY_HIGH " + remoteViews.size() + " " + (0xFFFFFFFFL & uuid));
                } else {
                    rtcEngine().setRemoteUserPriority(uuid, Constants.USER_PRIORITY_NORANL);
                    logger.debug("setRemoteUserPriority USER_PRIORITY_NORANL " + remoteViews.size() + " " + (0xFFFFFFFFL & uuid));
                }
            }
        }

        smallListView.setVisibility(View.VISIBLE);
        smallVideoDockLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Reads the saved profile index, with a fallback of 4 when missing or past the last entry of
     * VIDEO_DIMENSIONS. It passes that size and the caller's profile index to configEngine;
     * callers pass 2 for viewing and 1 for a connected call.
     */
    public final void setupLocalVideoProfile(int localVideoProfileIdx) {
        int profileIdx = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("pref_profile_index", 4);
        if (profileIdx > ConstantApp.VIDEO_DIMENSIONS.length - 1) {
            profileIdx = 4;
        }

        VideoEncoderConfiguration.VideoDimensions dimens = ConstantApp.VIDEO_DIMENSIONS[profileIdx];
        worker().configEngine(localVideoProfileIdx, dimens);
    }

    /**
     * Runs on the UI thread and does nothing while finishing. In grid mode, or when the removed
     * uid was the large view, it goes back to the grid; otherwise it rebuilds small mode around
     * the same large uid.
     */
    public final void removeRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                remoteViews.remove(Integer.valueOf(uid));

                int bigBgUid = -1;
                if (smallVideoAdapter != null) {
                    bigBgUid = smallVideoAdapter.getExceptedUid();
                }
                logger.debug("doRemoveRemoteUi " + (0xFFFFFFFFL & uid) + " " + (0xFFFFFFFFL & bigBgUid));

                if (viewMode == 0 || uid == bigBgUid) {
                    switchToDefaultVideoView();
                } else {
                    showSmallVideoView(bigBgUid);
                }
            }
        });
    }

    /**
     * Creates a surface for the uid and binds it as local or remote video, then redraws in the
     * current mode. Small mode needs smallVideoAdapter to exist already.
     */
    public final void renderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                remoteViews.put(uid, surface);

                if (config().uid == uid) {
                    rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                } else {
                    rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }

                if (viewMode == 0) {
                    logger.debug("doRenderRemoteUi VIEW_TYPE_DEFAULT " + (0xFFFFFFFFL & uid));
                    switchToDefaultVideoView();
                } else {
                    int bigBgUid = smallVideoAdapter.getExceptedUid();
                    logger.debug("doRenderRemoteUi VIEW_TYPE_SMALL " + (0xFFFFFFFFL & uid) + " " + (0xFFFFFFFFL & bigBgUid));
                    showSmallVideoView(bigBgUid);
                }
            }
        });
    }

    public final void setCommentBoxVisible(int visible) {

        // Enabled state restores full opacity and clears the text. Disabled state shows the
        // disabled notice, hides the keyboard and dims both controls to 0.5.
        if (visible == View.VISIBLE) {
            postButton.setEnabled(true);
            commentEdit.setEnabled(true);

            postButton.setAlpha(1.0f);
            commentEdit.setAlpha(1.0f);
            commentEdit.setText("");
        } else {
            commentEdit.setText(R.string.str_comment_disabled);
            commentEdit.clearFocus();
            Utils.hideKeyboard(this);

            postButton.setAlpha(0.5f);
            commentEdit.setAlpha(0.5f);

            postButton.setEnabled(false);
            commentEdit.setEnabled(false);

        }
        // The emoji row takes the same value, so it is hidden but keeps its space when the comment
        // box is disabled.
        emojiRecyclerView.setVisibility(visible);
    }

    // Keeps the high quality stream (0) only for the largest remote view, the others get the low one (1)
    public final void requestRemoteStreamType(final int currentHostCount) {
        logger.debug("requestRemoteStreamType " + currentHostCount);
        // Works after 500 ms because a surface that has not been laid out yet reports a height of
        // 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Set<Map.Entry<Integer, SurfaceView>> iterator = remoteViews.entrySet();

                Map.Entry<Integer, SurfaceView> highest = null;

                for (Map.Entry<Integer, SurfaceView> entry : iterator) {
                    logger.debug("requestRemoteStreamType " + currentHostCount + " local " + (config().uid & 0xFFFFFFFFL) + " " + (entry.getKey() & 0xFFFFFFFFL) + " " + entry.getValue().getHeight() + " " + entry.getValue().getWidth());
                    if (entry.getKey() == config().uid) {
                        continue;
                    }
                    // Tracks the tallest remote surface and sets every other one to the low
                    // stream. For example heights 300, 800 and 200 give low to the 300 view when
                    // the 800 view overtakes it, low to the 200 view, and high to the 800 view at
                    // the end.
                    if (highest == null) {
                        highest = entry;
                    } else if (highest.getValue().getHeight() < entry.getValue().getHeight()) {
                        rtcEngine().setRemoteVideoStreamType(highest.getKey(), 1);
                        logger.debug("setRemoteVideoStreamType switch highest VIDEO_STREAM_LOW " + currentHostCount + " " + (highest.getKey() & 0xFFFFFFFFL) + " " + highest.getValue().getWidth() + " " + highest.getValue().getHeight());
                        highest = entry;
                    } else {
                        rtcEngine().setRemoteVideoStreamType(entry.getKey(), 1);
                        logger.debug("setRemoteVideoStreamType VIDEO_STREAM_LOW " + currentHostCount + " " + (entry.getKey() & 0xFFFFFFFFL) + " " + entry.getValue().getWidth() + " " + entry.getValue().getHeight());
                    }
                }
                // Key 0 is the local preview key before the join, so it is not given the high
                // stream.
                if (highest != null && highest.getKey() != 0) {
                    rtcEngine().setRemoteVideoStreamType(highest.getKey(), 0);
                    logger.debug("setRemoteVideoStreamType VIDEO_STREAM_HIGH " + currentHostCount + " " + (highest.getKey() & 0xFFFFFFFFL) + " " + highest.getValue().getWidth() + " " + highest.getValue().getHeight());
                }
            }
        }, 500);
    }

    /**
     * The grid gets a one-entry map with just the chosen uid as the large view; the other videos
     * go to the docked strip.
     */
    public final void showSmallVideoView(int uid) {
        HashMap<Integer, SurfaceView> slice = new HashMap<>(1);
        slice.put(uid, remoteViews.get(uid));
        gridVideoContainer.initViewContainer(getApplicationContext(), uid, slice);
        setupSmallVideoView(uid);

        viewMode = 1;

        requestRemoteStreamType(remoteViews.size());
    }

    /**
     * Leaves the channel, removes this activity as an event handler and drops all surfaces.
     */
    @Override
    public void deInitUiAndEvents() {
        doLeaveChannel();
        event().removeEventHandler(this);
        remoteViews.clear();
    }

    /**
     * Registers for engine events, sets the viewing profile (2) and prepares the grid, then joins
     * the channel 1 s later.
     */
    @Override
    public void initUiAndEvents() {
        event().addEventHandler(this);
        setupLocalVideoProfile(2);
        gridVideoContainer = (GridVideoViewContainer) findViewById(R.id.grid_video_view_container);
        gridVideoContainer.setItemEventHandler(new VideoViewEventListener() {
            @Override
            public void onItemClick(View v, Object item) {
            }

        });

        if (isBroadcastRole(1)) {
            SurfaceView localSurface = RtcEngine.CreateRendererView(getApplicationContext());
            rtcEngine().setupLocalVideo(new VideoCanvas(localSurface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            remoteViews.put(0, localSurface);

            gridVideoContainer.initViewContainer(getApplicationContext(), 0, remoteViews);

            worker().preview(true, localSurface, 0);
        }

        // The join uid comes from the agora_random_uid preference, with a fallback of "0"; a
        // non-numeric stored value makes parseInt throw inside the delayed task.
        String myRandom = PPSharedPreference.getInstance().getPreferences().getString("agora_random_uid", "0");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the room controls and starts the logo blink in the same delayed step as
                // the join.
                if (liveTimerText != null)
                    liveTimerText.setVisibility(View.VISIBLE);
                connectingText.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.VISIBLE);
                armsLogoLayout.setVisibility(View.VISIBLE);
                armsLogoLayout.startAnimation(blinkAnimation);

                worker().joinChannel(SingletonUserInfo.getInstance().getArtistConfig().channel_namespace, Integer.parseInt(myRandom));
            }

        }, 1000);

    }

    /**
     * Moves the view left by twice its width over 300 ms and then sets it INVISIBLE. The banners
     * test for VISIBLE, so this end state is what lets a new combo or incoming gift show again.
     */
    public final void slideOutView(final View view) {
        try {
            view.animate()
                    .x(-view.getWidth() * 2)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the view visible, places it off the right edge and slides it to x 0 after 200 ms over
     * 500 ms.
     */
    public final void slideInView(View view) {
        try {
            view.setVisibility(View.VISIBLE);

            view.setX((screenWidth + view.getWidth() * 2));
            view.animate()
                    .x(0)
                    .setStartDelay(200)
                    .setDuration(500)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the recent gifts into pages of 12 in order; for example 30 gifts give pages of 12, 12
     * and 6, and an empty list gives no pages. c must implement OnGiftSelectedTwo.
     */
    public final void setupGiftPagerTwo(Context c, List<GoLiveGiftsItem> giftItems) {

        List<FragmentGridGiftTwo> fragments = new ArrayList<>();
        FragmentGridGiftTwo fragment1;
        ArrayList<GridItemsCopy> gridItems1;
        GridItemsCopy[] items;
        int i;

        Iterator<GoLiveGiftsItem> iterator = giftItems.iterator();

        while (iterator.hasNext()) {

            gridItems1 = new ArrayList<>();
            for (i = 0; i < 12; i++) {
                if (iterator.hasNext())
                    gridItems1.add(new GridItemsCopy(i, iterator.next()));
            }
            items = gridItems1.toArray(new GridItemsCopy[0]);
            fragment1 = new FragmentGridGiftTwo(items, this, (OnGiftSelectedTwo) c);

            fragments.add(fragment1);
        }

        recentGiftViewPager.setAdapter(new GiftPagerAdapterTwo(getSupportFragmentManager(), fragments));
    }

    /**
     * On connect, it switches to call profile 1 and, 1 s later, renders the local video, starts
     * the countdown and marks the call connected. On disconnect, it cancels the timer, goes back
     * to profile 2 and removes the local view 1 s later.
     */
    public final void switchToBroadcaster(final boolean connected) {

        final int currentHostCount = remoteViews.size();
        final int selfUid = config().uid;
        logger.debug("doSwitchToBroadcaster " + currentHostCount + " " + (selfUid & 0xFFFFFFFFL) + " " + connected);

        ImageView button1 = (ImageView) findViewById(R.id.btn_1);
        ImageView button2 = (ImageView) findViewById(R.id.btn_2);
        ImageView button3 = (ImageView) findViewById(R.id.btn_3);

        if (connected) {
            setupLocalVideoProfile(1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderRemoteUi(selfUid);
                    broadcastCountdown.start();
                    broadcasterTimerText.setVisibility(View.VISIBLE);
                    callConnected = true;
                }

            }, 1000);
        } else {
            broadcastCountdown.cancel();
            broadcasterTimerText.setVisibility(View.INVISIBLE);
            setupLocalVideoProfile(2);
            button1.setEnabled(true);
            removeRemoteUiDelayed(currentHostCount, selfUid);
        }
    }

    /**
     * With the banner up and a combo running, a tap adds the selected quantity and restarts the 2
     * s send timer; for example three taps at 10 show 10, 20 and 30 and send 30. With the banner
     * hidden, a new banner is built and the first 2.4 s timer starts once the gift image has
     * loaded.
     */
    public final void startGiftCombo(GoLiveGiftsItem gift) {
        if (giftComboLayout.getVisibility() == View.VISIBLE) {
            if (giftComboCount > 0) {
                mainHandler.removeCallbacks(giftComboSendRunnable);
                giftComboCount += getSelectedQuantity();
                comboNameText.setText("x" + giftComboCount + " ");
                comboCountText.setText(giftComboCount + " ");
                mainHandler.postDelayed(giftComboSendRunnable, 2000);
            }
        } else {
            giftImage.setImageResource(0);
            giftProfileImage.setImageResource(0);
            ImageUtils.loadImageWithCallback(giftProfileImage, userPicture, R.drawable.user_profile, null);
            giftUserNameText.setText(userFirstName);
            giftComboCount += getSelectedQuantity();
            comboCountText.setText("x" + giftComboCount + " ");
            comboNameText.setText("x" + giftComboCount + " ");
            ImageUtils.loadImageWithCallback(giftImage, gift.thumb, R.color.transparent, new Utils.Callback() {
                @Override
                public void onComplete() {
                    slideInView(giftComboLayout);
                    mainHandler.removeCallbacks(giftComboSendRunnable);
                    mainHandler.postDelayed(giftComboSendRunnable, 2400);
                }
            });
            ImageUtils.bounceView(giftImage);
        }
    }

    /**
     * Entry point for opening a room; the content is attached only when it is not null.
     */
    public static void startLiveRoom(Context context, BucketInnerContent bucketItem) {

        Intent intent = new Intent(context, LiveRoomActivity.class);
        if (bucketItem != null) {
            intent.putExtra("CONTENT_OBJ", (Parcelable) bucketItem);
        }
        context.startActivity(intent);

    }

    /**
     * Builds the main gift grid in pages of 12, the same way as setupGiftPagerTwo, and attaches
     * the page indicator to it.
     */
    public final void setupGiftPager(Context c, List<GoLiveGiftsItem> giftItems) {

        List<FragmentGridGiftTwo> fragments = new ArrayList<>();
        FragmentGridGiftTwo fragment1;
        ArrayList<GridItemsCopy> gridItems1;
        GridItemsCopy[] items;
        int i;

        Iterator<GoLiveGiftsItem> iterator = giftItems.iterator();

        while (iterator.hasNext()) {

            gridItems1 = new ArrayList<>();
            for (i = 0; i < 12; i++) {
                if (iterator.hasNext())
                    gridItems1.add(new GridItemsCopy(i, iterator.next()));
            }
            items = gridItems1.toArray(new GridItemsCopy[0]);
            fragment1 = new FragmentGridGiftTwo(items, this, (OnGiftSelectedTwo) c);

            fragments.add(fragment1);
        }

        giftViewPager.setAdapter(new GiftPagerAdapterTwo(getSupportFragmentManager(), fragments));
        pageIndicator.setViewPager(giftViewPager);
    }

    /**
     * Shows an incoming gift only when the incoming banner is hidden; gifts that arrive while it
     * is up are not queued. It hides 2 s after the gift image loads.
     */
    public final void showComboGiftBanner(final Map<String, String> item) {

        if (giftComboTwoLayout.getVisibility() != View.VISIBLE) {

            giftImageTwo.setImageResource(0);
            giftProfileImageTwo.setImageResource(0);
            giftUserNameTwoText.setText(item.get(keyUserName));
            comboNameTwoText.setText("x" + item.get(keyGiftComboName) + " ");
            ImageUtils.loadImageWithCallback(giftProfileImageTwo, item.get(keyUserProfilePic), R.drawable.user_profile, null);

            ImageUtils.loadImageWithCallback(giftImageTwo, item.get(keyGiftUrl), R.color.transparent, new Utils.Callback() {
                @Override
                public void onComplete() {
                    slideInView(giftComboTwoLayout);
                    giftComboTwoHandler.postDelayed(giftComboTwoHideRunnable, 2000);
                }
            });

        }
    }

    /**
     * Removes the uid's view after 1 s. currentHostCount is not used.
     */
    public final void removeRemoteUiDelayed(final int currentHostCount, final int uid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeRemoteUi(uid);
            }
        }, 1 * 1000);
    }

    /**
     * Removing the pending send first makes sure the running total is sent once, here and not
     * again by the timer.
     */
    public final void finishGiftCombo(GoLiveGiftsItem gift) {

        mainHandler.removeCallbacks(giftComboSendRunnable);
        long count = giftComboCount;
        if (count > 0) {
            sendGiftCombo(gift, count);
            giftComboCount = 0;
            slideOutView(giftComboLayout);
        }
    }

    /**
     * A tap on the current gift checks the wallet against the combined total, for example 20
     * already plus 10 selected is checked as 30. If that fails, a running combo is closed out. A
     * tap on a different gift sends the old combo, switches gifts and recurses once, now taking
     * the same-gift branch.
     */
    public final void selectGiftCombo(GoLiveGiftsItem gift) {

        if (currentGift == null) {
            currentGift = gift;
        }

        if (currentGift == gift) {
            // The quantity checked includes what is already in the combo, because nothing is
            // charged until sendGiftCombo calls purchaseGift.
            if (tryDeductGiftCoins(currentGift, giftComboCount + getSelectedQuantity())) {
                startGiftCombo(currentGift);
            } else if (giftComboCount > 0) {
                finishGiftCombo(currentGift);
            }
        } else {
            if (giftComboLayout.getVisibility() == View.VISIBLE) {
                finishGiftCombo(currentGift);
            }
            currentGift = gift;
            selectGiftCombo(currentGift);
        }
    }

    /**
     * Changes only the displayed balance; the stored wallet in SingletonUserInfo is left as it is.
     */
    public final void showCoinsBalance(long coins) {
        coinsBalanceText.setText("" + coins);
    }

    public final void handleChatHistory(PNHistoryResult result) {
        // A batch is used only when its start timetoken is newer than the last one seen, so
        // repeated polls of the same 10 messages add nothing.
        if (result.getStartTimetoken() != null && result.getStartTimetoken() > commentAdapter.getLastTimetoken()) {
            // Store the latest history timetoken
            commentAdapter.setLastTimetoken(result.getEndTimetoken());
            // Queue the received comments to be shown one by one
            if (result.getMessages().size() > 0) {
                pendingHistoryItems.addAll(result.getMessages());
                chatQueueHandler.postDelayed(chatQueueRunnable, getRandomCommentDelay());
            }
        }
        checkCommentCount();
    }

    /**
     * Publishes the combo to other viewers and then charges it. Cost is coins times quantity; for
     * example 5 coins × 30 gives "150".
     */
    public final void sendGiftCombo(GoLiveGiftsItem gift, long quantity) {

        if (gift != null) {
            final Map<String, String> map = new HashMap<>();
            map.put(keyUserName, userFirstName);
            map.put(keyUserUid, localUid);
            map.put(keyUserProfilePic, userPicture);
            map.put(keyGiftComboCount, "" + quantity);
            map.put(keyGiftComboName, quantity + " ");
            map.put(keyGiftCost, "" + gift.coins.intValue() * quantity);
            map.put(keyGiftUrl, gift.thumb);
            map.put(keyUserTimeStamp, "" + System.currentTimeMillis());
            publishGiftMessage(map);

            purchaseGift(gift, "" + quantity);
        }
    }

    /**
     * Publishes the gift map on the gift channel; the result is only logged.
     */
    public final void publishGiftMessage(final Map<String, String> map) {
        giftPubNub.publish().message(map).channel(giftChannel).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                Log.d(TAG, "onResponse: result :" + result);
                Log.d(TAG, "onResponse: status :" + status.l());

            }
        });

    }

    /**
     * On the UI thread, a join for a uid that already has a surface is ignored. Otherwise the uid
     * is recorded in the engine config, the key-0 local preview is moved to it and RTM is started.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (remoteViews.containsKey(uid)) {
                    logger.debug("already added to UI, ignore it " + (uid & 0xFFFFFFFFL) + " " + remoteViews.get(uid));
                    return;
                }
                boolean isBroadcaster = isLocalBroadcaster();
                logger.debug("onJoinChannelSuccess " + channel + " " + uid + " " + elapsed + " " + isBroadcaster);

                worker().getEngineConfig().uid = uid;

                SurfaceView surface = remoteViews.remove(Integer.valueOf(0));

                if (surface != null) {
                    remoteViews.put(uid, surface);
                }

                initRtm();

            }
        });
    }

    /**
     * USER_OFFLINE_QUIT leaves the room when no views remain, or when the uid is still present.
     * USER_OFFLINE_DROPPED marks the host offline and shows the offline banner.
     * onConnectionStateChanged's QUALITY_EXCELLENT case then leaves that banner alone.
     */
    @Override
    public void onUserOffline(final int uid, final int reason) {
        logger.debug("onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoPauseResumeText.getVisibility() == View.VISIBLE)
                    videoPauseResumeText.setVisibility(View.GONE);
                // runOnUiThread runs immediately when called on the main thread, so the uid's
                // surface has already been removed when the switch below checks remoteViews,
                // unless the activity was finishing.
                removeRemoteUi(uid);
                switch (reason) {
                    case Constants.USER_OFFLINE_QUIT:
                        if (remoteViews.size() == 0 || remoteViews.containsKey(uid)) {
                            exitLiveRoom();
                        }
                        break;
                    case Constants.USER_OFFLINE_DROPPED:
                        remoteBroadcasterOffline = true;
                        if (connectingText.getVisibility() == View.GONE) {
                            connectingText.setText(context.getResources().getString(R.string.str_celeb_offline));
                            connectingText.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteTransColorFilter));
                            connectingText.setVisibility(View.VISIBLE);
                            connectingText.setTextColor(context.getResources().getColor(R.color.dim_background));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        // REMOTE_VIDEO_STATE_DECODING clears the connecting banner.
        if (state == Constants.REMOTE_VIDEO_STATE_DECODING && connectingText.getVisibility() == View.VISIBLE) {
            connectingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionStateChanged(int uid, int reason, int state) {
        super.onConnectionStateChanged(uid, reason, state);
        // QUALITY_EXCELLENT hides the banner unless the host is marked offline. QUALITY_DOWN always
        // shows the connection warning, because the visibility test is true for both VISIBLE and
        // GONE.
        switch (state) {
            case Constants.QUALITY_EXCELLENT:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!remoteBroadcasterOffline) {
                            if (connectingText != null && connectingText.getVisibility() == View.VISIBLE) {
                                connectingText.setVisibility(View.GONE);
                            } else {
                                connectingText.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;
            case Constants.QUALITY_DOWN:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectingText.getVisibility() == View.VISIBLE || connectingText.getVisibility() == View.GONE) {
                            connectingText.setText("Please check internet connection");
                            connectingText.setBackgroundColor(ContextCompat.getColor(context, R.color.dim_background1));
                            connectingText.setTextColor(context.getResources().getColor(R.color.white));
                            connectingText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Remembers the uid and renders its video in the current view mode.
     */
    @Override
    public void onUserJoined(final int uid, int elapsed) {
        remoteUid = uid;
        renderRemoteUi(uid);
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePauseButton(uid, muted);
            }
        });
    }

    /**
     * Refreshes the quantity list and lines its left edge up with the quantity label's on-screen
     * x.
     */
    public final void showComboList(View view) {

        comboListView.invalidate();
        ((ComboQuantityListAdapter) comboListView.getAdapter()).notifyDataSetChanged();

        comboListLayout.setVisibility(View.VISIBLE);
        comboListView.setX(getViewRect(quantityText).left);

    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view; for example a
     * 100×40 view at (20, 300) gives left 20, top 300, right 120, bottom 340.
     */
    public static Rect getViewRect(View v) {
        int[] l = new int[2];
        if (v == null)
            return null;
        try {
            v.getLocationOnScreen(l);
        } catch (NullPointerException e) {
            return null;
        }
        Rect r = new Rect();
        r.left = l[0];
        r.top = l[1];
        r.right = r.left + v.getWidth();
        r.bottom = r.top + v.getHeight();

        return r;
    }

    /**
     * Hides the paused-video notice unless the event is a mute for the uid first in remoteViews'
     * key iteration order; this method does not show the notice.
     */
    public final void updatePauseButton(final int uid, final boolean muted) {
        try {
            String allUser = "";
            try {
                if (remoteViews.size() > 0)
                    allUser = String.valueOf(remoteViews.keySet().toArray()[0]);
            } catch (Exception e) {

            }
            if (!muted || !String.valueOf(uid).equals(allUser)) {
                videoPauseResumeText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a logged-in user, a coin price that is all digits, a positive balance and a total cost
     * no larger than the balance. For example balance 100, price 5 and quantity 20 passes and
     * shows 0. On success only the display changes; the charge happens later in purchaseGift.
     */
    public final boolean tryDeductGiftCoins(GoLiveGiftsItem gift, long quantity) {

        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            String s = "" + gift.coins;
            if (s.matches("[0-9]+")) {
                if (SingletonUserInfo.getInstance().getWalletBalance() != null
                        && SingletonUserInfo.getInstance().getWalletBalance().length() > 0
                        && Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) > 0
                        && gift.coins.intValue() * quantity <= Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance())) {
                    showCoinsBalance(Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - (gift.coins.intValue() * quantity));
                    return true;
                }
                Utils.showRechargeDialog(context, "Recharge", "Not Enough Coins", "Please recharge and try again");
                return false;
            }
            Toast.makeText(getApplicationContext(), "Please Login first to send gifts", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(getApplicationContext(), "Please Login first to send gifts", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Blocks the request when the balance is below the one-on-one price. Both values are parsed as
     * long, and a missing balance counts as 0.
     */
    public void showVideoRequestDialog(final Context context) {

        // For example a balance of "40" against a price of "50" opens the recharge dialog instead
        // of the request dialog.
        if (Long.parseLong(TextUtils.isEmpty(SingletonUserInfo.getInstance().getWalletBalance()) ? "0" : SingletonUserInfo.getInstance().getWalletBalance()) < Long.parseLong(oneOnOneCoins)) {
            Utils.showRechargeDialog(context, "Recharge", "Not Enough Coins", "Please recharge and try again");
        } else {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_send_video_request);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.setCanceledOnTouchOutside(true);
            // The dialog is shown only while the activity is not finishing; a dialog shown on a
            // finishing activity would fail to attach its window.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }

            dialog.findViewById(R.id.tvSendCallRequest).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MoEngageUtil.trackEvent("VideoCalling", "SendClicked");
                    dialog.dismiss();

                    // A price that parses above 0 marks the request "paid"; 0 or a price that does
                    // not parse marks it "free".
                    int oneOneCoins = 0;
                    try {
                        oneOneCoins = Integer.parseInt(oneOnOneCoins);
                    } catch (Exception e) {

                    }

                    if (oneOneCoins > 0) {
                        commercialType = "paid";
                    } else {
                        commercialType = "free";
                    }

                    sendVideoCallRequest();
                }
            });

            dialog.findViewById(R.id.tvCancelCallRequest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoEngageUtil.trackEvent("VideoCalling", "CancelClicked");
                    dialog.dismiss();
                }
            });

            final TextView deductionDetails = (TextView) dialog.findViewById(R.id.tvDeductionDetails);
            // The deduction line and coin icon show when the price parses to non-zero and
            // commercialType, set by an earlier send, is not "free".
            if (!"free".equals(this.commercialType) && !(TextUtils.isEmpty(this.oneOnOneCoins) || (TextUtils.isEmpty(this.oneOnOneCoins) || Integer.parseInt(this.oneOnOneCoins) == 0))) {
                dialog.findViewById(R.id.iv_coins).setVisibility(View.VISIBLE);
                deductionDetails.setVisibility(View.VISIBLE);
                deductionDetails.setText(TextUtils.concat(this.oneOnOneCoins, "  will be deducted from your account balance only if your request is accepted"));
            } else {
                deductionDetails.setVisibility(View.GONE);
                dialog.findViewById(R.id.iv_coins).setVisibility(View.GONE);
            }
            ImageView userImage = (ImageView) dialog.findViewById(R.id.iv_user_pic);
            TextView textView = (TextView) dialog.findViewById(R.id.txt_terms);
            String tcmsg = textView.getText().toString();
            SpannableString ss = new SpannableString(textView.getText());

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = SingletonUserInfo.getInstance().getTermsConditionsUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Utils.openWebView(context, url,
                                "Terms & Conditions");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = SingletonUserInfo.getInstance().getPrivacyPolicyUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Utils.openWebView(context, url,
                                "Privacy Policy");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // The two spans cover fixed character ranges of the terms text from the layout; if
            // that text changes, these offsets must change with it. The second range stops one
            // character before the end.
            ss.setSpan(clickableSpan, 44, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(clickableSpan1, 69, tcmsg.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            ImageUtils.loadImageWithProgress(userImage, userPicture, null);

            ((TextView) dialog.findViewById(R.id.txt_call_warning)).setText(
                    TextUtils.concat("This will be ",
                            String.valueOf(oneOnOneDurationSeconds),
                            " seconds video call, can be disconnected if any misbehaviour found during call")
            );
        }
    }

    /**
     * Colors the text and every compound drawable with the same resolved color; SRC_IN keeps each
     * drawable's shape and replaces its color.
     */
    public final void tintTextAndDrawables(TextView tv, @ColorRes int color) {

        tv.setTextColor(ContextCompat.getColor(this.context, color));

        for (Drawable drawable : tv.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(tv.getContext(), color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * The emoji adapter passes a String, which is sent as a normal comment when the user is logged
     * in.
     */
    @Override
    public void onItemClick2(int start, int stop, Object item) {
        if (SingletonUserInfo.getInstance().isUserDataStored()) {
            String comment = (String) item;
            sendComment(comment);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_login_first), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The comment is added to the local list before publishing, because the filter expression
     * keeps this device from receiving its own message back.
     */
    public final void sendComment(String comment) {
        final Map<String, String> map = new HashMap<>();
        map.put(keyUserName, userFirstName);
        map.put(keyUserComment, comment);
        map.put(keyUserUid, localUid);
        map.put(keyUserProfilePic, userPicture);
        map.put(keyUserTimeStamp, "" + System.currentTimeMillis());

        commentAdapter.addComment(map);
        updateChatScroll();

        commentPubNub.publish().message(map).channel(commentChannel).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {

                Log.e("TEst", "Test");

            }
        });

    }

    /**
     * Any selected gift makes the send area fully opaque; a null selection dims it to 0.3.
     */
    @Override
    public void onGiftSelected(GoLiveGiftsItem item) {
        selectedGift = item;
        if (selectedGift != null) {
            sendLayout.setAlpha(1.0f);
        } else {
            sendLayout.setAlpha(0.3f);
        }
    }

    /**
     * Sends the call invitation through the static rtmClient and then sets the call listener that
     * handles acceptance and the "endCall" message. The success and failure callbacks of the send
     * are empty.
     */
    public void sendCallInvitation(final Context context) {

        RtmCallManager callManager = rtmClient.getRtmCallManager();
        LocalInvitation localInvitation = callManager.createLocalInvitation("5fa8f4c36338907a362481b2");

        if (buildInvitationContent() != null) {
            localInvitation.setContent(String.valueOf(buildInvitationContent()));

            callManager.sendLocalInvitation(localInvitation,
                    new ResultCallback<Void>() {

                        @Override
                        public void onSuccess(Void aVoid) {
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                        }
                    });
        }
        callManager.setEventListener(new MyRtmCallEventListener(context));
    }

    /**
     * Stores the gift as recent and posts the purchase. On status 200 the balance is the server's
     * coins_after_txn, or else the cached balance minus the selected gift's coins; other results
     * show the server message as a toast.
     */
    public final void purchaseGift(GoLiveGiftsItem gift, final String qtty) {

        if (SingletonUserInfo.getInstance().isUserDataStored()) {

            SqliteDBHandler.getInstance().addRecentGift(gift);

            HashMap<String, String> map = new HashMap<>();
            map.put("gift_id", gift._id);
            map.put("total_quantity", qtty);

            PostApiClient.getApi().sendGift(authToken, map, "1.0.0").enqueue(new RestCallBack<GiftsAllPackages>() {
                @Override
                public void onSuccess(Response<GiftsAllPackages> response) {

                    if (response.body() != null) {
                        if (response.body().data != null) {
                            if (response.body().status_code == 200) {
                                SingletonUserInfo.getInstance().setWalletBalance(response.body().data.purchase.coins_after_txn != null ? response.body().data.purchase.coins_after_txn : "" + (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - selectedGift.coins.intValue()));
                                ViewUtils.setTextOrHide(coinsBalanceText, response.body().data.purchase.coins_after_txn != null ? response.body().data.purchase.coins_after_txn : "" + (Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - selectedGift.coins.intValue()));
                                updateLowBalanceAlert();
                            } else {
                                Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int err_code, String err_msg) {
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, "Please Login first", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /**
     * Role value 2 counts as a broadcaster.
     */
    public final boolean isBroadcastRole(int role) {
        return role == 2;
    }

    /**
     * Returning false shows no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Of all these callbacks, only an accepted local invitation and a received "endCall" remote
     * invitation change anything; the rest post empty tasks to the UI thread.
     */
    class MyRtmCallEventListener implements RtmCallEventListener {
        public Context context;

        public MyRtmCallEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    MoEngageUtil.trackEvent("VideoCalling", "CallConnected");

                    // For a paid call, the wallet is refreshed from the server and the display
                    // drops by the call price right away, for example 120 − 50 shows 70; a free
                    // call goes straight to broadcasting.
                    if (!TextUtils.isEmpty(commercialType) && commercialType.equals("free")) {
                        switchToBroadcaster(true);
                    } else {
                        Utils.refreshWalletBalance(SingletonUserInfo.getInstance().getAuthToken(), null);
                        showCoinsBalance(Long.parseLong(SingletonUserInfo.getInstance().getWalletBalance()) - (Long.parseLong(oneOnOneCoins)));
                        switchToBroadcaster(true);
                    }
                }
            });
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onRemoteInvitationReceived(final RemoteInvitation remoteInvitation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (remoteInvitation != null && !TextUtils.isEmpty(remoteInvitation.getContent())
                            && remoteInvitation.getContent().equals("endCall")) {
                        // the other side ended the call
                        switchToBroadcaster(false);
                    }
                }
            });
        }

        @Override
        public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentState = state;
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    message.getText();
                    peerId.equals(peerUserId);
                }
            });
        }

        @Override
        public void onTokenExpired() {
        }
    }

    /**
     * Reads comboQuantities on each call, so replacing the array and calling notifyDataSetChanged
     * shows the new choices. A new row view is inflated every time instead of reusing convertView.
     */
    class ComboQuantityListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comboQuantities.length;
        }

        @Override
        public Object getItem(int i) {
            return comboQuantities[i];
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            convertView = getLayoutInflater().inflate(R.layout.item_list_combo, null);

            ((TextView) convertView.findViewById(R.id.tv_count_q)).setText("" + comboQuantities[i]);

            return convertView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
}
