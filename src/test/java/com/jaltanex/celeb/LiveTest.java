/*
 * Drives the live-streaming screens end to end under Robolectric against the local backend that
 * AppHost holds. Each test signs in, sets who is broadcasting through LiveRoutes, starts a screen
 * with a live event parcelled as "CONTENT_OBJ", and then checks views, dialogs and the requests
 * the backend recorded. Video-engine events are raised by hand through RtcEngine.raise. Chat
 * traffic comes from a second PubNub client that publishes to, or subscribes on, the artist's
 * comment channel. setUp builds a fresh host for every test, and tearDown destroys the engine and
 * stops the host, so no engine or backend state carries into the next test.
 */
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.activity.ActivityGoLiveAgora;
import com.jaltanex.celeb.activity.ActivityLiveEnded;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.asynctask.LiveStatusAsyncWithProgress;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.livestreaming.activity.LiveRoomActivity;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.agoramodel.AgoraMain;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.utils.NoLivePreviewScreenDialog;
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

    /**
     * The one channel every test uses: the key request, the broadcaster list and the
     * "dev/v1/channel/user/" check path all take this name, and its chat runs on this name plus
     * "_comments".
     */
    private static final String CHANNEL = "fanclub_local";

    /**
     * Replaced in every setUp; it owns the backend, the current activity and the main-looper
     * helpers the tests poll with.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // RtcEngine.destroy is a static call, so the engine lives at class level and must be
        // released here or the next test would start with this test's engine.
        RtcEngine.destroy();
        host.stop();
    }

    /**
     * Signed in, with the artist config the splash screen loads and the Agora key the home
     * screen's key request stores.
     */
    private void signInForLive(String email) throws IOException {
        // The sign-in leaves an auth token and user data in SingletonUserInfo; the next two calls
        // need both.
        host.signIn(email);
        // execute() runs synchronously on the test thread, so the config is present before any
        // screen starts; if the call fails, body() is null and the next line fails the test.
        Login config = ApiClient.getApi().getArtistConfig("5fa8f4c36338907a362481b2", "android", "1.0.0").execute().body();
        SingletonUserInfo.getInstance().setArtistConfig(config.data.artistconfig);
        // The key is asked for this CHANNEL and the signed-in user's _id, which is why signIn must
        // come first.
        AgoraMain key = ApiClient.getApi().getAgoraKey(SingletonUserInfo.getInstance().getAuthToken(), CHANNEL,
                SingletonUserInfo.getInstance().getUserData()._id, "5fa8f4c36338907a362481b2", "android", "1.0.0").execute().body();
        // Writes the token and uid under the preference keys the live screens would otherwise fill
        // from the home screen's key request; apply() updates the in-memory preferences at once.
        PPSharedPreference.getInstance().getPreferences().edit().putString("agora_token", key.data.token)
                .putString("agora_random_uid", key.data.uid).apply();
    }

    /** The live event as the server lists it. */
    private static BucketInnerContent sundayLive() {
        // Gson parses leniently here, so the unquoted names and single quotes are accepted; coins
        // '0' makes the event free and comment_box 'true' turns the comment box on.
        return new com.google.gson.Gson().fromJson("{_id: '65d000000000000000000601', name: 'Sunday Live Session', coins: '0',"
                + " comment_box: 'true', video: {url: 'http://127.0.0.1/media/live/sunday-teaser.mp4'}}", BucketInnerContent.class);
    }

    /** Another viewer's comment on the artist's comment channel. */
    private static void publishAsOtherViewer(String channel, String name, String comment) {
        // The uuid differs from the signed-in user's, so the viewer's screen gets this message as
        // a comment from someone else.
        PNConfiguration configuration = new PNConfiguration().setPublishKey("pub-local-demo").setSubscribeKey("sub-local-demo").setUuid("uid_other");
        Map<String, String> message = new HashMap<>();
        message.put("userName", name);
        message.put("userComment", comment);
        message.put("userUid", "uid_other");
        message.put("userProfilePic", "");
        // Every field is sent as a string, including the timestamp, matching the other keys of the
        // map.
        message.put("userTimeStamp", "" + System.currentTimeMillis());
        // The cast chooses the callback overload of async; the publish result is never read, and
        // callers wait for the text to appear on screen instead.
        new PubNub(configuration).publish().message((Object) message).channel(channel).async((com.pubnub.api.callbacks.PNCallback<com.pubnub.api.models.consumer.PNPublishResult>) null);
    }

    private static java.util.List<String> dialogTexts() {
        // A missing or dismissed dialog yields an empty list, so the contains checks simply fail
        // and the isEmpty check after the back arrow can pass.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? java.util.Collections.emptyList() : AppHost.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void viewerWatchesBroadcastChatsAndSeesItEnd() throws IOException {
        signInForLive("demo@example.com");
        // Marks uid 5001 as the one broadcaster on CHANNEL, so the viewer's channel check finds a
        // live artist.
        LiveRoutes.setBroadcasters(host.backend, CHANNEL, 5001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (android.os.Parcelable) sundayLive());
        ActivityGoLiveAgora viewer = (ActivityGoLiveAgora) host.start(intent);
        // Before any remote frame has arrived, the viewer shows only its connecting text.
        assertTrue(host.screenTexts().contains("Connecting…"));

        // Simulates the first decoded 640x360 frame from uid 5001; the viewer answers by adding a
        // SurfaceView to the container.
        RtcEngine.raise(handler -> handler.onFirstRemoteVideoDecoded(5001, 640, 360, 0));
        ViewGroup video = viewer.findViewById(R.id.remote_video_view_container);
        // idleUntil keeps running the main looper until the condition holds or 5000 ms pass, and
        // returns which of the two happened.
        assertTrue(host.idleUntil(() -> video.getChildCount() == 1, 5000));
        assertTrue(video.getChildAt(0) instanceof SurfaceView);
        // The connecting label is hidden once the video view is in place.
        assertEquals(View.GONE, viewer.findViewById(R.id.tvConnecting).getVisibility());

        // Another client's comment has to travel through PubNub, so the next check polls rather
        // than reading the screen once.
        publishAsOtherViewer("fanclub_local_comments", "Priya", "Hello from the front row");
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("Hello from the front row"), 5000));
        assertTrue(host.screenTexts().contains("Priya"));

        // The viewer's own comment is checked straight after the click, without polling, so it
        // must be added to the list locally and not wait for the echo.
        host.type(R.id.et_comment, "Love this song");
        host.click(R.id.post_btn);
        assertTrue(host.screenTexts().contains("Love this song"));

        // the artist stops broadcasting; the next channel check ends the live
        LiveRoutes.setBroadcasters(host.backend, CHANNEL);
        // The broadcaster list is now empty; advancing the paused main looper by 10 s runs the
        // periodic channel check without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(host.idleUntil(() -> dialogTexts().contains(viewer.getString(R.string.str_live_ended).trim()), 5000));
        // Confirms that the channel check, and not some other path, triggered the ended dialog.
        assertNotNull(host.backend.lastRequest("dev/v1/channel/user/" + CHANNEL));
        // Ending the live also removes the remote SurfaceView from the container.
        assertEquals(0, video.getChildCount());

        ShadowDialog.getLatestDialog().findViewById(R.id.tvCloseDialog).performClick();
        // The dialog's close button finishes the viewer activity.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerChatShowsACommentFromAViewerWithoutAName() throws IOException {
        signInForLive("demo@example.com");
        LiveRoutes.setBroadcasters(host.backend, CHANNEL, 5001);
        // Broadcaster state matches the first test, but no video is raised; only the chat path is
        // under test here.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityGoLiveAgora.class).putExtra("CONTENT_OBJ", (android.os.Parcelable) sundayLive()));
        // no name and no picture: the row ends in "~~", which String.split drops
        publishAsOtherViewer("fanclub_local_comments", "", "Hi from the back");
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("Hi from the back"), 5000));
    }

    /** The home screen's bucket list, which the live-ended screen offers. */
    private void loadBuckets() throws IOException {
        // Gets the bucket list straight from the backend over OkHttp, without the home screen, and
        // keeps only data.list.
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(host.backend.getBaseUrl() + "buckets/lists?artist_id=5fa8f4c36338907a362481b2").build()).execute();
        // The response body can be read only once; string() both reads it and closes it.
        com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        // The TypeToken keeps the generic element type, so Gson builds BucketDetails objects
        // rather than maps.
        SingletonUserInfo.getInstance().setBucketDetailsList(new com.google.gson.Gson().fromJson(body.getAsJsonObject("data").get("list"),
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.jaltanex.celeb.models.BucketDetails>>() { }.getType()));
    }

    /** The live room as the preview dialog starts it (startLiveRoom), once the engine has joined the channel. */
    private LiveRoomActivity openLiveRoom() {
        // The room is started directly with the same event extra that the preview dialog's start
        // passes.
        LiveRoomActivity room = (LiveRoomActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class)
                .putExtra("CONTENT_OBJ", (android.os.Parcelable) sundayLive()));
        // the controls appear and the join happens a second after the room opens
        assertTrue(host.idleUntil(() -> room.findViewById(R.id.bottom_container).getVisibility() == View.VISIBLE, 5000));
        // Returns only after the bottom controls are visible, that is, after the delayed join.
        return room;
    }

    /** Picks the gift at the position on the first page of the gift panel. */
    private void pickGift(LiveRoomActivity room, int position) {
        // The gift-box click builds the panel, so the grid may not exist until the looper has run.
        host.click(R.id.iv_gift_box);
        // A GridView has child views only for laid-out rows, so this waits until the wanted
        // position has a view to click.
        assertTrue(host.idleUntil(() -> room.findViewById(R.id.gv_gift_grid) != null
                && ((android.widget.GridView) room.findViewById(R.id.gv_gift_grid)).getChildCount() > position, 5000));
        android.widget.GridView grid = room.findViewById(R.id.gv_gift_grid);
        // Passes the child view, the position and the adapter's id, as a real tap does, so the
        // grid's item-click listener receives the same arguments.
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void liveRoomHeartsGiftsCallRequestEndAndFeedback() throws IOException {
        signInForLive("demo@example.com");
        // The ended screen offers these buckets; without them the "Direct Line" check further down
        // would have nothing to show.
        loadBuckets();
        LiveRoutes.setBroadcasters(host.backend, CHANNEL, 5001);
        LiveRoomActivity room = openLiveRoom();

        // the artist's video comes into the grid
        RtcEngine.raise(handler -> handler.onUserJoined(5001, 0));
        RecyclerView grid = room.findViewById(R.id.grid_video_view_container);
        assertTrue(host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 5000));

        // viewers: the seeded audience and this viewer
        assertTrue(host.idleUntil(() -> "4".equals(((TextView) room.findViewById(R.id.tv_connected_people)).getText().toString()), 15000));

        // a heart flies up (and is gone once its animation ends)
        java.util.List<View> hearts = new java.util.ArrayList<>();
        ((ViewGroup) room.findViewById(R.id.heart_layout4)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only additions are recorded; removals are ignored, so the list still holds the
                // heart after its animation removes it.
                hearts.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        host.click(R.id.iv_like_live);
        // Checked without polling: one click adds exactly one heart view at once.
        assertEquals(1, hearts.size());

        // a one-to-one call request for this live
        host.click(R.id.tvSendVideoRequest);
        // The call-request click opens a confirmation dialog, and the request is sent only from
        // its button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSendCallRequest).performClick();
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("lives/video/request") != null, 5000));
        // The request carries the event's _id from sundayLive and the type "oneonone".
        assertEquals("65d000000000000000000601", host.backend.lastRequest("lives/video/request").body.get("live_id"));
        assertEquals("oneonone", host.backend.lastRequest("lives/video/request").body.get("type"));

        // a 20-coin gift, five at a time
        pickGift(room, 1);
        host.click(R.id.tv_count);
        android.widget.ListView quantities = room.findViewById(R.id.list_combo_count);
        // Row 1 of the quantity list is "five at a time"; a null view is enough here because the
        // listener reads the position.
        quantities.performItemClick(null, 1, 1);
        host.click(R.id.tv_send_gifts);
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/passbook/sendgift") != null, 10000));
        assertEquals("65d000000000000000000702", host.backend.lastRequest("customers/passbook/sendgift").body.get("gift_id"));
        // The backend receives the quantity as the string "5".
        assertEquals("5", host.backend.lastRequest("customers/passbook/sendgift").body.get("total_quantity"));
        // Five 20-coin gifts cost 100 coins, and the seeded 500-coin balance drops to 400; the
        // wallet is updated after the send returns, hence the polling.
        assertTrue(host.idleUntil(() -> "400".equals(SingletonUserInfo.getInstance().getWalletBalance()), 5000));
        // The room's coin label shows the same new balance as the singleton.
        assertEquals("400", ((TextView) room.findViewById(R.id.tvCoinsBalance)).getText().toString());

        // the artist ends the live: the ended screen, then feedback on this live
        RtcEngine.raise(handler -> handler.onUserOffline(5001, 0));
        // Taking the artist's uid offline ends the live and opens the ended screen.
        ActivityLiveEnded ended = host.waitFor(ActivityLiveEnded.class);
        // "Direct Line" is one of the buckets that loadBuckets stored.
        assertTrue(host.screenTexts().contains("Direct Line"));
        // Closing the ended screen does not leave straight away; it first opens the feedback
        // dialog.
        host.click(R.id.iv_close);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) feedback.findViewById(R.id.edt_comment)).setText("Loved it");
        feedback.findViewById(R.id.txt_send).performClick();
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("support/customer/feedback/live") != null, 5000));
        assertEquals("65d000000000000000000601", host.backend.lastRequest("support/customer/feedback/live").body.get("entity_id"));
        // The rating bar gives a float, so a rating of 4 is sent as "4.0"; entity_id is the live's
        // _id.
        assertEquals("4.0", host.backend.lastRequest("support/customer/feedback/live").body.get("ratings"));
        assertTrue(host.idleUntil(() -> dialogTexts().contains("Thank you for your feedback"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        // The ended screen finishes only after the thank-you dialog is dismissed.
        assertTrue(host.idleUntil(ended::isFinishing, 5000));
    }

    @Test
    public void giftBeyondBalanceIsRefused() throws IOException {
        signInForLive("demo@example.com");
        LiveRoomActivity room = openLiveRoom();

        // fifty 20-coin gifts with a 500-coin balance
        pickGift(room, 1);
        host.click(R.id.tv_count);
        ((android.widget.ListView) room.findViewById(R.id.list_combo_count)).performItemClick(null, 3, 3);
        host.click(R.id.tv_send_gifts);
        // Nothing is expected to arrive, so the test waits a fixed 3 s and then checks that
        // nothing happened.
        host.settle(3000);
        assertTrue(dialogTexts().contains("Not Enough Coins"));
        // The refusal comes before any request: no sendgift call was made and the balance stays at
        // 500.
        assertEquals(null, host.backend.lastRequest("customers/passbook/sendgift"));
        assertEquals("500", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void chatMessageReachesAnotherViewer() throws IOException {
        signInForLive("demo@example.com");
        LiveRoomActivity room = openLiveRoom();
        java.util.List<com.google.gson.JsonObject> received = new java.util.ArrayList<>();
        // A second client with its own uuid subscribes to the comments channel, standing in for
        // another viewer's device.
        PubNub otherViewer = new PubNub(new PNConfiguration().setSubscribeKey("sub-local-demo").setUuid("uid_other"));
        otherViewer.addListener(new com.pubnub.api.callbacks.SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, com.pubnub.api.models.consumer.PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, com.pubnub.api.models.consumer.pubsub.PNMessageResult message) {
                // Keeps each message payload as JSON so its fields can be checked.
                received.add(message.getMessage().getAsJsonObject());
            }

            @Override
            public void presence(PubNub pubnub, com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult presence) {
            }
        });
        // The subscription must be in place before the comment is posted, or the publish would not
        // reach this client.
        otherViewer.subscribe().channels(java.util.Collections.singletonList("fanclub_local_comments")).execute();

        host.type(R.id.et_comment, "What a voice!");
        host.click(R.id.post_btn);
        // The sender sees the comment at once, before the publish completes.
        assertTrue(host.screenTexts().contains("What a voice!"));
        assertTrue(host.idleUntil(() -> received.size() == 1, 5000));
        assertEquals("What a voice!", received.get(0).get("userComment").getAsString());
        // The name sent is taken from the signed-in account.
        assertEquals("Demo", received.get(0).get("userName").getAsString());
        // the history poll brings the own comment back; it stays shown once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The 10 s advance lets the history poll run; settle then handles what that poll posted.
        host.settle(100);
        // The history returns the same comment again, and it must not be added a second time.
        assertEquals(1, java.util.Collections.frequency(host.screenTexts(), "What a voice!"));
        // Destroyed here because the client belongs to this test and not to the host.
        otherViewer.destroy();
    }

    /** The event as the upcoming-lives list serves it. */
    private static BucketInnerContent event(String json) {
        // Parsed leniently like sundayLive, so the tests can write compact JSON.
        return new com.google.gson.Gson().fromJson(json, BucketInnerContent.class);
    }

    @Test
    public void previewSellsThePaidEventAndOpensTheFreeLive() {
        host.signIn("demo@example.com");
        // launch goes through the app's normal start, ending on HomeScreen.
        host.launch();
        HomeScreen home = host.waitFor(HomeScreen.class);

        // the next event costs 50 coins
        java.util.List<Boolean> bought = new java.util.ArrayList<>();
        // A 50-coin event whose callback records the purchase status; the final true is passed
        // through as given.
        new NoLivePreviewScreenDialog(home, event("{_id: '65d000000000000000000602', name: 'Concert Night', coins: '50',"
                + " schedule_at: '2030-06-01 19:00:00', casts: [{firstName: 'Asha', lastName: 'Rao'}]}"),
                (status, type) -> bought.add(status), true).show();
        host.settle(1000);
        assertTrue(dialogTexts().contains("Pay 50 coins now"));
        assertTrue(dialogTexts().contains("Asha Rao"));
        // The 19:00:00 schedule time is shown in 12-hour form, as 07:00 PM.
        assertTrue(dialogTexts().contains("at 07:00 PM"));
        // For a paid event this button buys it; the callback gets the result once purchasecontent
        // answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_log_in).performClick();
        assertTrue(host.idleUntil(() -> bought.size() == 1, 5000));
        assertTrue(bought.get(0));
        assertEquals("65d000000000000000000602", host.backend.lastRequest("customers/passbook/purchasecontent").body.get("content_id"));
        // 500 coins less the 50-coin price leaves 450.
        assertEquals("450", SingletonUserInfo.getInstance().getWalletBalance());

        // the free live opens the live room (remote config redirectToLiveRoom)
        new NoLivePreviewScreenDialog(home, event("{_id: '65d000000000000000000601', name: 'Sunday Live Session', coins: '0',"
                + " comment_box: 'true', schedule_at: '2024-03-03 18:00:00'}"), (status, type) -> { }, true).show();
        // This event is free, so the same button becomes "Enter room" and opens the live room
        // instead of buying.
        host.settle(1000);
        assertTrue(dialogTexts().contains("Enter room"));
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_log_in).performClick();
        host.waitFor(LiveRoomActivity.class);
    }

    @Test
    public void liveDeepLinkOpensTheViewerThroughHome() {
        host.signIn("demo@example.com");
        LiveRoutes.setBroadcasters(host.backend, CHANNEL, 5001);
        // The splash screen receives a "live" deeplink with no content id and goes through home to
        // the viewer.
        host.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.jaltanex.celeb.activity.SplashActivity.class)
                .putExtra("deeplink", "live").putExtra("field_Id", "NA"));
        ActivityGoLiveAgora viewer = host.waitFor(ActivityGoLiveAgora.class);
        // Home chose the event with this _id and passed it on as CONTENT_OBJ.
        assertEquals("65d000000000000000000601", ((BucketInnerContent) viewer.getIntent().getParcelableExtra("CONTENT_OBJ"))._id);
        // On the way, a dynamic Agora key was requested.
        assertNotNull(host.backend.lastRequest("accounts/agora/dynamickey"));
    }

    @Test
    public void noLiveShowsTheNoBroadcastPreview() {
        host.signIn("demo@example.com");
        // No broadcasters are set in this test, so the channel check finds no one live.
        host.launch();
        HomeScreen home = host.waitFor(HomeScreen.class);

        // the home screen's live check, and its answer when nobody broadcasts
        new LiveStatusAsyncWithProgress(home, new android.os.Handler(Looper.getMainLooper(), msg -> {
            // The preview is shown only when the task reports arg1 == 0; passing null as the event
            // gives the "no broadcast" form of the dialog.
            if (msg.arg1 == 0) {
                new NoLivePreviewScreenDialog(home, null, (status, type) -> { }, true).show();
            }
            // Returning true marks the message as handled.
            return true;
        }), 0).execute();
        assertTrue(host.idleUntil(() -> dialogTexts().contains("No live broadcast right now"), 5000));
        // Confirms the answer came from the channel check request.
        assertNotNull(host.backend.lastRequest("dev/v1/channel/user/" + CHANNEL));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_back_arrow).performClick();
        // The back arrow dismisses the preview, and dialogTexts is then empty because the latest
        // dialog is no longer showing.
        assertTrue(dialogTexts().isEmpty());
    }
}

