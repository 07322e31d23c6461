package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.jaltanex.celeb.activity.ActivityGoLiveAgora;
import com.jaltanex.celeb.activity.ExoplayerView;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.MusicActivity;
import com.jaltanex.celeb.activity.SplashActivity;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.moengage.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Releases the static Agora engine that entering ActivityGoLiveAgora may create, so no
        // engine outlives the test.
        io.agora.rtc.RtcEngine.destroy();
        host.stop();
    }

    private Notification push(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        // Gives the service's work 100 ms to finish before the notification manager is read.
        host.settle(100);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 1 is read. Robolectric returns null when nothing was posted under
        // it, and the vendor and MoEngage tests assert on that null.
        return shadowOf(manager).getNotification(1);
    }

    /**
     * Builds the data map every vendor test starts from. The content_id c-42 is what later shows
     * up as the field_Id extra or in Appconstants.contentId.
     */
    private static Map<String, String> payload(String vendor, String deeplink) {
        Map<String, String> data = new HashMap<>();
        data.put("vendor", vendor);
        data.put("deeplink", deeplink);
        data.put("content_id", "c-42");
        data.put("title", "New video");
        data.put("body", "Watch it now");
        return data;
    }

    @Test
    public void razrPushForSignedInUserNotifiesAndOpensTheApp() {
        host.signIn("demo@example.com");
        // A razr-cms push for a signed-in user must post a notification whose tap opens
        // SplashActivity, carrying the deep link and the content id under field_Id.
        Notification notification = push(payload("razr-cms", "videos"));
        assertNotNull(notification);
        assertEquals("New video", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("videos", open.getStringExtra("deeplink"));
        assertEquals("c-42", open.getStringExtra("field_Id"));
    }

    @Test
    public void pushFromAnotherVendorOnlyKeepsTheDeepLink() {
        host.signIn("demo@example.com");
        // An unknown vendor posts nothing, yet the deep link and content id are still copied into
        // the Appconstants statics.
        assertEquals(null, push(payload("other", "videos")));
        assertEquals("videos", Appconstants.deepLink);
        assertEquals("c-42", Appconstants.contentId);
    }

    @Test
    public void signedOutPushOpensLogin() {
        // There is no signIn here, so the same kind of payload with vendor razr must route the tap
        // to LoginActivityV2 instead of SplashActivity.
        Notification notification = push(payload("razr", "videos"));
        assertEquals(LoginActivityV2.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void moEngagePayloadAndNewTokenGoToMoEngage() {
        Map<String, String> data = new HashMap<>();
        // A push_from of moengage goes to MoEngage's push handler rather than being shown, so
        // notification 1 stays null and the handler's last payload holds the gcm_title.
        data.put("push_from", "moengage");
        data.put("gcm_title", "Hi");
        assertEquals(null, push(data));
        assertEquals("Hi", com.moengage.push.PushManager.getInstance().getPushHandler().getLastPayload().get("gcm_title"));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A fresh service instance gets the new token, and it must reach both MoEngage and the
        // firebase_instance_id preference.
        service.onNewToken("token-1");
        assertEquals("token-1", PushManager.getInstance().getPushToken());
        assertEquals("token-1", PPSharedPreference.getInstance().getPreferences().getString("firebase_instance_id", null));
    }

    @Test
    public void moEngagePushTapOpensHomeWithItsDeepLinkOrLoginWhenSignedOut() {
        android.app.Activity launcher = host.launch();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("deeplink", "music");
        // The same bundle is sent twice. Signed out, it must start LoginActivityV2; after signIn,
        // it must start HomeScreen with the deeplink extra passed on.
        com.moengage.pushbase.MoEPushHelper.getInstance().getMessageListener().onHandleRedirection(launcher, bundle);
        assertEquals(LoginActivityV2.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        host.signIn("demo@example.com");
        com.moengage.pushbase.MoEPushHelper.getInstance().getMessageListener().onHandleRedirection(launcher, bundle);
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("music", home.getStringExtra("deeplink"));
    }

    @Test
    public void branchLinkDeepLinkOpensItsScreenFromHome() {
        host.signIn("demo@example.com");
        host.openLink("celeb://open?deeplink=music");
        // The order of the waits encodes the routing: the link first opens HomeScreen, which then
        // opens MusicActivity.
        host.waitFor(HomeScreen.class);
        host.waitFor(MusicActivity.class);
    }

    @Test
    public void livePushTapEntersTheLiveEvent() {
        host.signIn("demo@example.com");
        host.launch();
        host.waitFor(HomeScreen.class);
        // Sets the broadcasters the backend reports, before the push is tapped and the live screen
        // loads.
        backend.LiveRoutes.setBroadcasters(host.backend, "fanclub_local", 5001);
        Map<String, String> data = payload("razr", "live");
        data.put("live", "live");
        // Starts the notification's saved contentIntent directly in place of a tap.
        // Appconstants.isLive is expected to read false afterwards.
        host.start(shadowOf(push(data).contentIntent).getSavedIntent());
        host.waitFor(ActivityGoLiveAgora.class);
        assertEquals(false, Appconstants.isLive);
    }

    @Test
    public void branchGreetingLinkPlaysItsVideo() {
        host.signIn("demo@example.com");
        String video = host.backend.getBaseUrl() + "media/greetings/fanclub.mp4";
        // Uri.encode keeps the video URL's colon and slashes inside one query value. The %20 in
        // video_name must arrive decoded as a space.
        host.openLink("celeb://open?deeplink=greetings&video_name=For%20Ravi&video_url=" + Uri.encode(video));
        ExoplayerView player = host.waitFor(ExoplayerView.class);
        assertEquals(video, player.getIntent().getStringExtra("VIDEO_URL"));
        assertEquals("For Ravi", player.getIntent().getStringExtra("VIDEO_NAME"));
        // Once the player holds the URL as VIDEO_URL, the static greetingVideoUrl is expected to
        // be empty.
        assertEquals("", Appconstants.greetingVideoUrl);
    }
}
