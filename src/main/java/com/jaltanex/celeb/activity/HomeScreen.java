/*
 * Builds the tabbed home from the bucket list: cached buckets show at once, then fetchBuckets
 * stores fresh ones, redraws and runs handleDeepLink, so links are acted on only once buckets
 * exist. The drawer list and the four-column grid of drawer-only buckets both report taps to
 * onItemClick2, which opens a screen or switches to a tab. showUserData draws the balance at
 * creation, on resume and on every "balanceUpdated" broadcast, which updateCoinsBalance sends
 * after reading the server. A live link runs loadUpcomingEvent, checkLiveStatus and
 * requestAgoraKey in turn, all sharing the content field. Static fields hold the newest instance,
 * a pending sign-in reward and the header views.
 */
package com.jaltanex.celeb.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnFailureListener;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.adapter.MenuGridAdapter;
import com.jaltanex.celeb.adapter.NavigationMenuAdapter;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentCustomViewPager;
import com.jaltanex.celeb.fragment.GreetingsParentFragment;
import com.jaltanex.celeb.interfaces.ClickItemPosition;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.models.BucketDetails;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.HomePageResponse;
import com.jaltanex.celeb.models.MenuBucket2;
import com.jaltanex.celeb.models.Reward;
import com.jaltanex.celeb.models.UserData;
import com.jaltanex.celeb.models.agoramodel.AgoraMain;
import com.jaltanex.celeb.models.coinpackages.Coins;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.asynctask.LiveStatusAsyncWithProgress;
import com.jaltanex.celeb.utils.ImageUtils;
import com.jaltanex.celeb.utils.NoLivePreviewScreenDialog;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.utils.StoryHandler;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.wardrobe.FragmentWardrobe;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * The app's main screen: one tab per menu bucket, the drawer with the other menus, the coin
 * balance, and the entry for deep links from pushes, links and banners.
 */
public class HomeScreen extends RazrActivity implements ClickItemPosition, ContentPurchaseResponse {

    /**
     * The most recently created HomeScreen, set first in onCreate and never cleared here;
     * getInstance returns null before one is created.
     */
    private static HomeScreen instance;
    /**
     * False only while an Agora key request is in flight; both of its callbacks set it back to
     * true.
     */
    private static boolean tokenRequestDone = true;

    /**
     * A reward granted at sign-in, shown once HomeScreen opens.
     */
    public static Reward pendingReward;
    /**
     * Used only when pendingReward is null: with this flag set, pendingCoins gives the coins to
     * show.
     */
    public static boolean hasPendingReward;
    public static int pendingCoins;

    public static String topFanId;
    /**
     * Static so other classes can reach the header; each onCreate rebinds these to the newest
     * layout.
     */
    public static TextView headerUserName;
    public static TextView headerXpCount;
    public static ImageView userAvatar;
    public static String rtmToken;
    public static String agoraCustomerId;

    public boolean DirectLineSent;
    /**
     * When onResume finds it true, it clears it and rebuilds the greetings tabs.
     */
    public boolean isUpdating;
    /**
     * One per activity instance; reset returns every flag to false.
     */
    public final SessionState sessionState = new SessionState();

    private DrawerLayout drawerLayout;
    private TextView coinsText;
    private NavigationMenuAdapter navigationMenuAdapter;
    /**
     * Created on the first showBuckets and reused after. It stays null until buckets exist, so
     * every use checks it.
     */
    private FragmentCustomViewPager pager;

    /**
     * A spend or purchase elsewhere changed the wallet: the header and the low-balance banner
     * show the new balance.
     */
    private final BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUserData(SingletonUserInfo.getInstance().getUserData());
            if (pager != null && pager.balanceAlertLayout != null) {
                pager.updateLowBalanceAlert();
            }
        }
    };
    /**
     * The live event found by loadUpcomingEvent, or null. checkLiveStatus and requestAgoraKey both
     * read it, so it must be set before they run.
     */
    private BucketInnerContent content;
    /**
     * Shown for the Agora key request and cancelled by both of its callbacks.
     */
    private Dialog progressDialog;
    private final String screenName = "Home Screen";

    /**
     * Per-session flags of the home screen, cleared when its flow starts over.
     */
    public static class SessionState {
        public boolean greetingTermsShown;

        public void reset() {
            greetingTermsShown = false;
        }
    }

    public static HomeScreen getInstance() {
        return instance;
    }

    public static void setTokenRequestDone(boolean done) {
        tokenRequestDone = done;
    }

    /**
     * Static accessors through which the anonymous callbacks below reach this instance's fields by
     * a captured reference.
     */
    public static BucketInnerContent getContent(HomeScreen homeScreen) {
        return homeScreen.content;
    }

    public static Context getContext(HomeScreen homeScreen) {
        return homeScreen;
    }

    public static Dialog getProgressDialog(HomeScreen homeScreen) {
        return homeScreen.progressDialog;
    }

    public static String getScreenName(HomeScreen homeScreen) {
        return homeScreen.screenName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Utils.init(getApplicationContext());
        setContentView(R.layout.activity_home_screen);
        // Built before any request so requestAgoraKey can show it at once.
        progressDialog = new CustomProgressBar(this, "Loading");

        drawerLayout = findViewById(R.id.drawer_layout);
        coinsText = findViewById(R.id.tv_coins);
        headerUserName = findViewById(R.id.tv_header_user_name);
        headerXpCount = findViewById(R.id.tv_header_xp_count);
        userAvatar = findViewById(R.id.iv_header_avatar);
        findViewById(R.id.iv_menu).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        bindDrawerItems();

        // Header and reward come from cached data first; cached buckets show at once and
        // fetchBuckets then replaces them.
        showUserData(SingletonUserInfo.getInstance().getUserData());
        showPendingReward();
        if (SingletonUserInfo.getInstance().getBucketDetailsList() != null) {
            showBuckets();
        }
        fetchBuckets();
        updateCoinsBalance();
        // Registered here and unregistered in onDestroy, so the receiver never outlives the
        // activity's creation and destruction pair.
        registerReceiver(balanceReceiver, new IntentFilter("balanceUpdated"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; only a closed one lets the activity go back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void bindDrawerItems() {
        // Every drawer item closes the drawer first. Profile, wallet and refer need a signed-in
        // user and send guests to login.
        findViewById(R.id.ll_nav_header).setOnClickListener(v -> {
            onDrawerItemSelected(v.getId());
            if (SingletonUserInfo.getInstance().isLoggedIn()) {
                startActivity(ProfileActivityNew.createIntent());
            } else {
                Utils.openLogin(this);
            }
        });
        findViewById(R.id.tv_nav_wallet).setOnClickListener(v -> {
            onDrawerItemSelected(v.getId());
            if (!SingletonUserInfo.getInstance().isLoggedIn()) {
                Utils.openLogin(this);
            } else {
                startActivity(new Intent(this, WalletActivity.class));
            }
        });
        findViewById(R.id.tv_nav_refer).setOnClickListener(v -> {
            onDrawerItemSelected(v.getId());
            if (SingletonUserInfo.getInstance().isLoggedIn()) {
                startActivity(new Intent(this, ReferAndEarnActivity.class));
            } else {
                Utils.openLogin(this);
            }
        });
        findViewById(R.id.tv_nav_rate).setOnClickListener(v -> {
            onDrawerItemSelected(v.getId());
            rateApp();
        });
        View shop = findViewById(R.id.tv_nav_shop);
        // The shop entry shows only when the remote config flag isWebEnabled is true.
        shop.setVisibility(RazrApplication.remoteConfig.getBoolean("isWebEnabled") ? View.VISIBLE : View.GONE);
        final HomeScreen homeScreen = this;
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remoteConfig.getString returns "" when the key is unset, so the length check covers a
                // missing key.
                if (RazrApplication.remoteConfig.getString("web_url").length() > 0)
                    Utils.openWebView(HomeScreen.getContext(homeScreen), RazrApplication.remoteConfig.getString("web_url"), "");
            }
        });
    }

    /**
     * The in-app review; a failure only tells the user that rating failed.
     */
    private void rateApp() {
        final HomeScreen homeScreen = this;
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow()
                .addOnCompleteListener(request -> {
                    // The review flow launches only when the request succeeded; a failed request
                    // reaches the failure listener's toast.
                    if (request.isSuccessful()) {
                        reviewManager.launchReviewFlow(this, request.getResult());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Toast.makeText(homeScreen, "Rating Failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void fetchBuckets() {
        // Only a non-null list is stored and shown; an error is logged and the cached buckets
        // stay.
        ApiClient.getApi().getBuckets("5fa8f4c36338907a362481b2", "android", "1.0.0").enqueue(new RestCallBack<MenuBucket2>() {
            @Override
            public void onSuccess(Response<MenuBucket2> response) {
                MenuBucket2 body = response.body();
                // A response that arrives after the screen started finishing is ignored, and the
                // bucket cache is not updated either.
                if (body != null && body.data != null && body.data.list != null && !isFinishing()) {
                    SingletonUserInfo.getInstance().setBucketDetails(body.data.list);
                    showBuckets();
                    // Deep links run only after the buckets are stored and the tabs exist, since
                    // both the tab lookup and the bucket routing need them.
                    handleDeepLink();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Utils.logEvent(screenName, "Buckets API", "Failure : " + error);
            }
        });
    }

    private void showBuckets() {
        ArrayList<BucketDetails> buckets = SingletonUserInfo.getInstance().getBucketDetailsList();
        // The pager is made once, and later calls rebuild only the drawer list and grid.
        // commitAllowingStateLoss lets this run from a network callback that arrives after the
        // state was saved.
        if (pager == null) {
            pager = new FragmentCustomViewPager(this, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, pager).commitAllowingStateLoss();
        }
        // The drawer list gets every bucket and the grid only the drawer-only ones; both send taps
        // to onItemClick2.
        navigationMenuAdapter = new NavigationMenuAdapter(this, buckets, this);
        RecyclerView menu = findViewById(R.id.rv_nav_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(navigationMenuAdapter);

        // The grid holds only the drawer-only buckets, in bucket order: of the codes home, ask and
        // music it shows ask and music.
        ArrayList<BucketDetails> extras = new ArrayList<>();
        for (BucketDetails bucket : buckets) {
            if (isDrawerOnly(bucket.code)) {
                extras.add(bucket);
            }
        }
        MenuGridAdapter gridAdapter = new MenuGridAdapter();
        gridAdapter.context = this;
        gridAdapter.items = extras;
        gridAdapter.clickListener = this;
        RecyclerView grid = findViewById(R.id.rv_menu_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(gridAdapter);
    }

    /**
     * Buckets that open a screen of their own instead of a tab.
     */
    private static boolean isDrawerOnly(String code) {
        return "ask".equals(code) || "top-fans".equals(code) || "music".equals(code) || "favourite".equals(code) || "story".equals(code);
    }

    /**
     * A bucket chosen in the drawer or the menu grid: its tab, or its own screen. For the greeting
     * bucket, touch 1 is "my greetings".
     */
    @Override
    public void onItemClick2(int touch, int position, Object object) {
        // Both adapters pass the tapped BucketDetails as the object; the drawer closes before
        // anything opens.
        BucketDetails bucket = (BucketDetails) object;
        drawerLayout.closeDrawer(GravityCompat.START);
        // Drawer-only codes start their own screens, favourite does nothing here, and any other
        // code is looked up as a tab.
        switch (bucket.code) {
            case "ask":
                startActivity(new Intent(this, AskActivity.class));
                break;
            case "top-fans":
                startActivity(new Intent(this, TopFanActivity.class));
                break;
            case "music":
                startActivity(new Intent(this, MusicActivity.class));
                break;
            case "story":
                new StoryHandler(this).loadStories();
                break;
            case "favourite":
                break;
            case "shoutout":
                // Touch 1 opens the user's own greetings list; any other touch shows the greetings
                // tab.
                if (touch == 1) {
                    VideoGreetingListActivity.Companion.launch(this);
                } else {
                    showShoutoutFragment();
                }
                break;
            default:
                showTab(bucket.code);
                break;
        }
    }

    /**
     * Only closes the drawer; the view id does not change what happens.
     */
    public void onDrawerItemSelected(int viewId) {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Called from onCreate, onResume, the balance receiver and updateCoinsBalance, so it must cope
     * with null user data and a null balance.
     */
    public void showUserData(UserData userData) {
        boolean signedIn = SingletonUserInfo.getInstance().isLoggedIn() && userData != null;
        // Names join with a space and are trimmed: first A and last B give "A B", and first null
        // with last B gives "B". An empty result falls back to str_fan, or to str_guest_login for
        // guests.
        String name = signedIn ? ((userData.first_name == null ? "" : userData.first_name) + (userData.last_name == null ? "" : " " + userData.last_name)).trim() : "";
        headerUserName.setText(name.isEmpty() ? getString(signedIn ? R.string.str_fan : R.string.str_guest_login) : name);
        // The avatar is only ever loaded here, never cleared, so a guest keeps whatever image the
        // view already had.
        if (signedIn && !TextUtils.isEmpty(userData.picture)) {
            ImageUtils.loadUserImage(userAvatar, userData.picture);
        }
        String balance = SingletonUserInfo.getInstance().getWalletBalance();
        // Both the header's XP view and the coins view show the wallet balance, with null shown as
        // "0".
        headerXpCount.setText(balance == null ? "0" : balance);
        coinsText.setText(balance == null ? "0" : balance);
    }

    /**
     * A sign-in reward is shown once, then forgotten.
     */
    private void showPendingReward() {
        // The reward object wins over the loose fields. With pendingReward null, hasPendingReward
        // true and pendingCoins 50 the dialog shows 50; with neither set it is 0 and nothing
        // shows.
        int coins = pendingReward != null ? pendingReward.coins : (hasPendingReward ? pendingCoins : 0);
        if (coins > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(pendingReward != null && pendingReward.title != null ? pendingReward.title : getString(R.string.str_reward_title))
                    .setMessage(getString(R.string.str_reward_message, coins))
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        }
        // Cleared whether or not a dialog showed, so a reward is shown at most once.
        pendingReward = null;
        hasPendingReward = false;
        pendingCoins = 0;
    }

    /**
     * Reads the wallet balance from the server and shows it.
     */
    public void updateCoinsBalance() {
        // Guests skip the request, and their header keeps the cached value.
        if (!SingletonUserInfo.getInstance().isLoggedIn()) {
            return;
        }
        // On a reply with coins the cached balance is replaced with the server's value, not added
        // to.
        ApiClient.getApi().getCoinsXp(SingletonUserInfo.getInstance().getAuthToken(), "1.0.0").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onSuccess(Response<Coins> response) {
                if (response.body() != null && response.body().data != null && response.body().data.coins != null) {
                    SingletonUserInfo.getInstance().setWalletBalance(response.body().data.coins);
                    showUserData(SingletonUserInfo.getInstance().getUserData());
                    // The broadcast also reaches this screen's own receiver, which redraws the
                    // header again and updates the low-balance banner.
                    sendBroadcast(new Intent("balanceUpdated"));
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Utils.logEvent(screenName, "Coins API", "Failure : " + error);
            }
        });
    }

    /**
     * Opens what a push, link, story or banner points at: "deeplink" is a bucket code, "live" or
     * "ask", with an optional content id ("content_id" or "field_Id"); a Branch link's type and
     * content id (or a greeting's video) wait in Appconstants, as does a "live" push's flag.
     */
    public void handleDeepLink() {
        Intent intent = getIntent();
        String deepLink = intent.getStringExtra("deeplink");
        // content_id is preferred; field_Id is the fallback.
        String contentId = intent.getStringExtra("content_id") != null ? intent.getStringExtra("content_id") : intent.getStringExtra("field_Id");
        // An intent extra wins over the stored link, and the stored type and id are cleared once
        // taken so they act only once.
        if (TextUtils.isEmpty(deepLink) && !TextUtils.isEmpty(Appconstants.deepLinkType)) {
            deepLink = Appconstants.deepLinkType;
            contentId = Appconstants.deepLinkContentId;
            Appconstants.deepLinkType = "";
            Appconstants.deepLinkContentId = "";
        }
        // The live flag is used only when no other link is pending.
        if (TextUtils.isEmpty(deepLink) && Appconstants.isLive) {
            deepLink = "live";
        }
        // A missing link or "NA" means there is nothing to open.
        if (TextUtils.isEmpty(deepLink) || "NA".equalsIgnoreCase(deepLink)) {
            return;
        }
        // The intent is replaced with a plain one so a later bucket refresh does not open the same
        // link again.
        setIntent(new Intent(this, HomeScreen.class));
        // A usable id is stored in both Appconstants fields for the screen that opens next; "NA"
        // counts as no id.
        if (!TextUtils.isEmpty(contentId) && !"NA".equalsIgnoreCase(contentId)) {
            Appconstants.notificationId = contentId;
            Appconstants.pendingNotificationId = contentId;
        }
        switch (deepLink) {
            case "live":
                // The flag is cleared so the live check does not repeat on the next call.
                Appconstants.isLive = false;
                loadUpcomingEvent();
                break;
            case "greetings":
                startActivity(new Intent(this, ExoplayerView.class).putExtra("VIDEO_URL", Appconstants.greetingVideoUrl)
                        .putExtra("VIDEO_NAME", Appconstants.greetingVideoName).putExtra("COVER_IMG", Appconstants.greetingThumbnailUrl));
                // The greeting fields are emptied after the player starts so a later link cannot
                // reuse them.
                Appconstants.greetingVideoName = "";
                Appconstants.greetingVideoUrl = "";
                Appconstants.greetingThumbnailUrl = "";
                break;
            case "ask":
            case "top-fans":
            case "music":
                // The matching bucket goes through onItemClick2 with touch 0, as a drawer tap
                // would. The list is set because fetchBuckets stores it before calling here.
                for (BucketDetails bucket : SingletonUserInfo.getInstance().getBucketDetailsList()) {
                    if (deepLink.equals(bucket.code)) {
                        onItemClick2(0, 0, bucket);
                    }
                }
                break;
            case "shoutout":
                showShoutoutFragment();
                break;
            default:
                showTab(deepLink);
                break;
        }
    }

    /**
     * The greetings bucket has the code shoutout, so its tab is found like any other.
     */
    public void showShoutoutFragment() {
        showTab("shoutout");
    }

    /**
     * Brings the tab of the given bucket code to the front; a code without a tab does nothing.
     */
    private void showTab(String code) {
        // Before the pager or its buckets exist, the request is dropped, not queued.
        if (pager == null || pager.buckets == null) {
            return;
        }
        for (int i = 0; i < pager.buckets.size(); i++) {
            // The first tab with that code is chosen.
            if (code.equals(pager.buckets.get(i).code)) {
                pager.setCurrentPage(i);
                return;
            }
        }
    }

    /**
     * The artist's upcoming or current live event: when the channel is live and the event needs
     * no purchase, the Agora key is fetched and the live screen opens; otherwise the preview
     * dialog shows the event (pay, enter or "no live").
     */
    public void loadUpcomingEvent() {
        ApiClient.getApi().getUpcomingLives("5fa8f4c36338907a362481b2", "android", "1.0.0").enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onSuccess(Response<HomePageResponse> response) {
                HomePageResponse body = response.body();
                // Only the first listed event is used. An empty or missing list, like an error,
                // leaves content null, and checkLiveStatus runs in every case.
                content = body != null && body.data != null && body.data.list != null && !body.data.list.isEmpty() ? body.data.list.get(0) : null;
                checkLiveStatus();
            }

            @Override
            public void onError(int errorCode, String error) {
                content = null;
                checkLiveStatus();
            }
        });
    }

    /**
     * The status check runs in LiveStatusAsyncWithProgress and the decision is made in a
     * main-looper Handler, so the dialog and the activity start happen on the UI thread.
     */
    private void checkLiveStatus() {
        new LiveStatusAsyncWithProgress(this, new Handler(Looper.getMainLooper(), message -> {
            // Content that costs coins and is not yet bought goes to the preview dialog even when
            // live: coins "50" and not purchased gives true, and coins "0" gives false.
            boolean paidAndNotBought = content != null && Utils.toInt(content.coins) > 0 && !Utils.isPurchased(content._id);
            // An arg1 of 1 from the status check takes the live path; any other value, or unpaid
            // content, shows the preview dialog.
            if (message.arg1 == 1 && !paidAndNotBought) {
                requestAgoraKey();
            } else {
                new NoLivePreviewScreenDialog(this, content, this, true).show();
            }
            return true;
        }), 0).execute();
    }

    private void requestAgoraKey() {
        // Captured so the anonymous callbacks can reach this instance through the static
        // accessors.
        final HomeScreen homeScreen = this;
        progressDialog.show();
        setTokenRequestDone(false);
        ApiClient.getApi().getAgoraKey(SingletonUserInfo.getInstance().getAuthToken(), Utils.getChannelId(),
                SingletonUserInfo.getInstance().getUserData()._id, "5fa8f4c36338907a362481b2", "android", "1.0.0").enqueue(new RestCallBack<AgoraMain>() {
            @Override
            public void onSuccess(Response<AgoraMain> response) {
                // The flag is reset and the dialog cancelled in both callbacks, so a finished
                // request of either outcome leaves neither pending.
                HomeScreen.setTokenRequestDone(true);
                HomeScreen.getProgressDialog(homeScreen).cancel();
                // A non-200 status_code in a delivered body counts as failure. Its message is shown only
                // if a body exists.
                if (response.body() == null || response.body().status_code != 200) {
                    if (response.body() != null)
                        Toast.makeText(HomeScreen.getContext(homeScreen), response.body().message, Toast.LENGTH_SHORT).show();
                    Utils.logEvent(HomeScreen.getScreenName(homeScreen), "Agora Token API : ", "Body null OR Response not 200");
                    return;
                }
                Utils.logEvent(HomeScreen.getScreenName(homeScreen), "Agora Token API : ", "Success");
                // An empty or missing token ends silently, with no navigation and no toast.
                if (response.body().data != null && response.body().data.token != null && response.body().data.token.length() > 0) {
                    // The token and uid are stored before the live screen starts, so ActivityGoLiveAgora
                    // can read them from preferences. The uid is stored as a string.
                    PPSharedPreference.getInstance().getPreferences().edit().putString("agora_token", response.body().data.token).apply();
                    PPSharedPreference.getInstance().getPreferences().edit().putString("agora_random_uid", response.body().data.uid + "").apply();
                    if (HomeScreen.getContent(homeScreen) != null) {
                        // Content without a valid id opens the preview dialog instead of going live.
                        if (HomeScreen.getContent(homeScreen)._id == null || !Utils.isValidId(HomeScreen.getContent(homeScreen)._id)) {
                            new NoLivePreviewScreenDialog(HomeScreen.getContext(homeScreen), HomeScreen.getContent(homeScreen), homeScreen, true).show();
                        } else {
                            homeScreen.startActivity(new Intent(homeScreen, ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (Parcelable) HomeScreen.getContent(homeScreen)));
                        }
                    } else {
                        // With no content, the live screen opens without a CONTENT_OBJ extra.
                        homeScreen.startActivity(new Intent(homeScreen, ActivityGoLiveAgora.class));
                    }
                }
            }

            @Override
            public void onError(int i, String str) {
                HomeScreen.getProgressDialog(homeScreen).cancel();
                HomeScreen.setTokenRequestDone(true);
                Toast.makeText(HomeScreen.getContext(homeScreen), str, Toast.LENGTH_SHORT).show();
                Utils.logEvent(HomeScreen.getScreenName(homeScreen), "Agora Token API : ", "Failure :" + str);
            }
        });
    }

    /**
     * A live event bought in the preview dialog: enter it.
     */
    @Override
    public void onPurchaseResult(boolean status, int responseType) {
        if (status) {
            // A successful purchase re-runs the whole live path, which now finds the event bought;
            // a failed one changes nothing.
            loadUpcomingEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the greeting request: the greetings tab now shows its options.
        if (isUpdating) {
            isUpdating = false;
            refreshCelebyteFragments();
        }
        // The header and banner are refreshed on every return, catching balance changes made on
        // other screens.
        showUserData(SingletonUserInfo.getInstance().getUserData());
        if (pager != null && pager.balanceAlertLayout != null) {
            pager.updateLowBalanceAlert();
        }
    }

    /**
     * refreshCelebyteFragments and refreshCelebyteViews do the same, as do the two wardrobe
     * methods.
     */
    public void refreshCelebyteFragments() {
        refreshTabs(GreetingsParentFragment.class);
    }

    public void refreshWardrobeFragments() {
        refreshTabs(FragmentWardrobe.class);
    }

    public void refreshCelebyteViews() {
        refreshTabs(GreetingsParentFragment.class);
    }

    public void refreshWardrobeViews() {
        refreshTabs(FragmentWardrobe.class);
    }

    /**
     * Rebuilds the views of the tabs of one kind, so they show the current state again.
     */
    private void refreshTabs(Class<? extends Fragment> type) {
        // Nothing is rebuilt while the pager is missing or not added to this activity.
        if (pager == null || !pager.isAdded()) {
            return;
        }
        // Detached and attached in two transactions: in one, the fragment's view is not created again.
        for (Fragment fragment : pager.getFragments()) {
            // Only added fragments of the given type are rebuilt; tabs of other kinds keep their
            // views.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                pager.getChildFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
                pager.getChildFragmentManager().beginTransaction().attach(fragment).commitNowAllowingStateLoss();
            }
        }
    }
}
