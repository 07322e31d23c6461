package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltanex.celeb.activity.ActivityGoLiveAgora;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.agoramodel.AgoraMain;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.utils.JSONParserAgora;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.LiveRoutes;
import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private static final String CHANNEL = "fanclub_local";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        String base = host.backend.getBaseUrl();
        JSONParserAgora.agoraHost = base.substring(0, base.length() - 1);
    }

    @After
    public void tearDown() {
        RtcEngine.destroy();
        host.stop();
    }

    /**
     * Signed in, with the artist config the splash screen loads and the Agora key the home
     * screen's key request stores.
     */
    private void signInForLive(String email) throws IOException {
        host.signIn(email);
        Login config = ApiClient.getApi().getArtistConfig("5fa8f4c36338907a362481b2", "android", "1.0.0").execute().body();
        SingletonUserInfo.getInstance().setArtistConfig(config.data.artistconfig);
        AgoraMain key = ApiClient.getApi().getAgoraKey(SingletonUserInfo.getInstance().getAuthToken(), CHANNEL,
                SingletonUserInfo.getInstance().getUserData()._id, "5fa8f4c36338907a362481b2", "android", "1.0.0").execute().body();
        PPSharedPreference.getInstance().getPreferences().edit().putString("agora_token", key.data.token)
                .putString("agora_random_uid", key.data.uid).apply();
    }

    /** The live event as the server lists it. */
    private static BucketInnerContent sundayLive() {
        return new com.google.gson.Gson().fromJson("{_id: '65d000000000000000000601', name: 'Sunday Live Session', coins: '0',"
                + " comment_box: 'true', video: {url: 'http://127.0.0.1/media/live/sunday-teaser.mp4'}}", BucketInnerContent.class);
    }

    /** Another viewer's comment on the artist's comment channel. */
    private static void publishAsOtherViewer(String channel, String name, String comment) {
        PNConfiguration configuration = new PNConfiguration().setPublishKey("pub-local-demo").setSubscribeKey("sub-local-demo").setUuid("uid_other");
        Map<String, String> message = new HashMap<>();
        message.put("userName", name);
        message.put("userComment", comment);
        message.put("userUid", "uid_other");
        message.put("userProfilePic", "");
        message.put("userTimeStamp", "" + System.currentTimeMillis());
        new PubNub(configuration).j().a((Object) message).a(channel).a((com.pubnub.api.callbacks.PNCallback<com.pubnub.api.models.consumer.PNPublishResult>) null);
    }

    private static java.util.List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? java.util.Collections.emptyList() : AppHost.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void viewerWatchesBroadcastChatsAndSeesItEnd() throws IOException {
        signInForLive("demo@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (android.os.Parcelable) sundayLive());
        ActivityGoLiveAgora viewer = (ActivityGoLiveAgora) host.start(intent);
        assertTrue(host.screenTexts().contains("Connecting…"));

        RtcEngine.raise(handler -> handler.onFirstRemoteVideoDecoded(5001, 640, 360, 0));
        ViewGroup video = viewer.findViewById(R.id.remote_video_view_container);
        assertTrue(host.idleUntil(() -> video.getChildCount() == 1, 5000));
        assertTrue(video.getChildAt(0) instanceof SurfaceView);
        assertEquals(View.GONE, viewer.findViewById(R.id.tvConnecting).getVisibility());

        publishAsOtherViewer("fanclub_local_comments", "Priya", "Hello from the front row");
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("Hello from the front row"), 5000));
        assertTrue(host.screenTexts().contains("Priya"));

        host.type(R.id.et_comment, "Love this song");
        host.click(R.id.post_btn);
        assertTrue(host.screenTexts().contains("Love this song"));

        // the artist stops broadcasting; the next channel check ends the live
        LiveRoutes.setBroadcasters(host.backend, CHANNEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(host.idleUntil(() -> dialogTexts().contains(viewer.getString(R.string.str_live_ended).trim()), 5000));
        assertNotNull(host.backend.lastRequest("dev/v1/channel/user/" + CHANNEL));
        assertEquals(0, video.getChildCount());

        ShadowDialog.getLatestDialog().findViewById(R.id.tvCloseDialog).performClick();
        assertTrue(viewer.isFinishing());
    }
}
