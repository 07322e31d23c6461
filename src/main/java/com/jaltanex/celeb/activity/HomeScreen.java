package com.jaltanex.celeb.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.Reward;
import com.jaltanex.celeb.models.UserData;

/**
 * The app's main screen.
 */
public class HomeScreen extends RazrActivity {

    private static HomeScreen instance;

    /**
     * A reward granted at sign-in, shown once HomeScreen opens.
     */
    public static Reward pendingReward;
    public static boolean hasPendingReward;
    public static int pendingCoins;

    public static String topFanId;
    public static TextView headerUserName;
    public static TextView headerXpCount;
    public static ImageView userAvatar;
    public static String rtmToken;
    public static String agoraCustomerId;

    public boolean DirectLineSent;
    public boolean isUpdating;
    public final SessionState sessionState = new SessionState();

    private BucketInnerContent content;
    private Dialog progressDialog;
    private final String screenName = "Home Screen";

    /**
     * Per-session flags of the home screen, cleared when its flow starts over.
     */
    public static class SessionState {
        public void reset() {
        }
    }

    public static HomeScreen getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home_screen);
    }

    public static void setTokenRequestDone(boolean done) {
    }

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

    public void showUserData(UserData userData) {
    }

    public void onDrawerItemSelected(int viewId) {
    }

    public void showShoutoutFragment() {
    }

    public void loadUpcomingEvent() {
    }

    public void handleDeepLink() {
    }

    public void refreshCelebyteFragments() {
    }

    public void refreshWardrobeFragments() {
    }

    public void refreshCelebyteViews() {
    }

    public void refreshWardrobeViews() {
    }

    public void updateCoinsBalance() {
    }
}
