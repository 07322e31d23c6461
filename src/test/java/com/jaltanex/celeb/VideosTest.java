/*
 * Covers the videos and photos tabs, both video players, paid unlocks and stories for a signed-in
 * user whose wallet starts at 125 coins. A tab fragment is added to FeedsTest.TabHostActivity and
 * the test waits for its list to fill. It then binds a row by scrolling to it and clicks the
 * thumbnail or lock. Players are driven by idling the main looper for set spans. Results are read
 * from the requests the backend records, the wallet balance in SingletonUserInfo,
 * Utils.isPurchased and whichever dialog is still showing. setUp resets several statics that the
 * tests change.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.ExoplayerPlayListView;
import com.jaltanex.celeb.activity.ExoplayerView;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentShutterUp;
import com.jaltanex.celeb.fragment.FragmentVideos;
import com.jaltanex.celeb.models.sqlite.Purchases;
import com.jaltanex.celeb.utils.NotificationPreviewDialog;
import com.jaltanex.celeb.utils.ProgressBarHelper;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.StoryHandler;
import com.jaltanex.celeb.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Content id expected at row 0 of the videos tab. The tests treat it as free and as the id
     * carried by the view report.
     */
    private static final String FREE = "66f000000000000000000501";
    /**
     * Content id expected at row 1. Unlocking it takes the wallet from 125 to 85, so its price is
     * 40 coins.
     */
    private static final String PREVIEW_40 = "66f000000000000000000502";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.signIn("fan@example.com");
        host.loadArtistAndBuckets();
        // These statics are set by tests or hold an instance, so they are reset here to keep one
        // test's values from reaching the next.
        Appconstants.notificationId = "NA";
        FragmentVideos.needsRefresh = false;
        ProgressBarHelper.instance = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private <T extends Fragment> void show(T fragment) {
        FragmentActivity a = (FragmentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), FeedsTest.TabHostActivity.class));
        // commitNow attaches the fragment synchronously, so its views exist as soon as show
        // returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private RecyclerView tab(Fragment fragment) {
        show(fragment);
        RecyclerView list = host.current.findViewById(R.id.rcv_list);
        // Waits up to 8000 ms for the list's adapter to hold at least four items before any row is
        // touched.
        assertTrue(host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4, 8000));
        return list;
    }

    private RecyclerView videosTab() {
        return tab(new FragmentVideos().newInstance(SingletonUserInfo.getInstance().getBucketDetailsByCode("videos")));
    }

    private RecyclerView photosTab() {
        return tab(new FragmentShutterUp().newInstance(SingletonUserInfo.getInstance().getBucketDetailsByCode("photos")));
    }

    private View row(RecyclerView list, int position) {
        // RecyclerView binds only rows that are laid out. The row is scrolled in first, and the
        // holder lookup is polled for up to 3000 ms, since it returns null until then.
        list.scrollToPosition(position);
        host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ExoplayerPlayListView play(RecyclerView videos, int position) {
        row(videos, position).findViewById(R.id.iv_videos_thumbnail).performClick();
        return host.waitFor(ExoplayerPlayListView.class);
    }

    /** Lets the app's clock, and so the player, run on. */
    private static void playFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so only a showing dialog counts; null
        // means none is open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static boolean has(List<String> texts, String text) {
        // Matches on substring, so a text view that holds more than the wanted phrase still
        // counts.
        return texts.stream().anyMatch(t -> t.contains(text));
    }

    private static boolean secure(android.app.Activity activity) {
        // True when FLAG_SECURE is set on the window, which blocks screenshots of the player.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void freeVideoFromTheTabPlaysThroughAndRecordsTheView() {
        RecyclerView videos = videosTab();
        // The tab's contents/lists request must carry the bucket id loaded for the videos code.
        assertEquals("65a000000000000000000104", host.backend.lastRequest("contents/lists").query.get("bucket_id"));
        assertTrue(has(AppHost.texts(row(videos, 0)), "Official music video"));

        ExoplayerPlayListView player = play(videos, 0);
        // Fifteen seconds of play with no dialog and a position over 14000 ms shows that the free
        // video was never stopped.
        playFor(15_000);
        assertNull("free video never asks to unlock", openDialog());
        assertTrue(ExoplayerPlayListView.getPlayer(player).getPlayWhenReady());
        assertTrue(ExoplayerPlayListView.getPlayer(player).getCurrentPosition() > 14_000);
        assertTrue(has(host.screenTexts(), "Official music video"));
        // The view report is polled for up to 5000 ms before its content_id is checked.
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/content/view") != null, 5000));
        assertEquals(FREE, host.backend.lastRequest("customers/content/view").query.get("content_id"));
        assertTrue("screenshots blocked", secure(player));
    }

    @Test
    public void paidVideoWithPreviewStopsAtPartialDuration() {
        ExoplayerPlayListView player = play(videosTab(), 1);
        // The first 500 ms lets playback start. The second step tops the position up to 9000 ms:
        // at 480 it idles 8520 more, landing just short of the preview's end.
        playFor(500);
        playFor(9_000 - ExoplayerPlayListView.getPlayer(player).getCurrentPosition());
        assertNull(openDialog());
        assertTrue(ExoplayerPlayListView.getPlayer(player).getPlayWhenReady());

        // Two more seconds crosses 10000 ms. There the 40-coin unlock dialog must open, and the
        // player must be paused within 500 ms of that mark.
        playFor(2_000);
        Dialog unlock = openDialog();
        assertTrue(has(AppHost.texts(unlock.getWindow().getDecorView()), "Unlock for 40 coins"));
        assertFalse("paused at the preview's end", ExoplayerPlayListView.getPlayer(player).getPlayWhenReady());
        assertTrue(Math.abs(ExoplayerPlayListView.getPlayer(player).getCurrentPosition() - 10_000) < 500);
    }

    @Test
    public void paidVideoWithoutPreviewAsksAtOnce() {
        RecyclerView videos = videosTab();
        row(videos, 2).findViewById(R.id.iv_videos_thumbnail).performClick();
        // Row 2 has no preview, so the click must show the 50-coin unlock dialog at once and never
        // leave the tab activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(has(AppHost.texts(openDialog().getWindow().getDecorView()), "Unlock for 50 coins"));
        assertTrue(host.current instanceof FeedsTest.TabHostActivity);
    }

    @Test
    public void boughtVideoFollowsThePreviousOneAndPlaysPastThePreview() {
        Purchases bought = new Purchases();
        bought.setPurchase_content_ids("[\"" + PREVIEW_40 + "\"]");
        // Stores a purchase of PREVIEW_40 as a JSON array of ids, which is how the row-1 video
        // counts as bought.
        SqliteDBHandler.getInstance().insert(2, bought);
        ExoplayerPlayListView player = play(videosTab(), 0);
        playFor(500);
        // Plays row 0 up to 30500 ms using the same two-step top-up. By then the playlist must
        // have moved to window 1, the bought video, with tvLoading visible.
        playFor(30_500 - ExoplayerPlayListView.getPlayer(player).getCurrentPosition());
        assertEquals(1, ExoplayerPlayListView.getPlayer(player).getCurrentWindowIndex());
        assertEquals(View.VISIBLE, player.findViewById(R.id.tvLoading).getVisibility());
        // After 15 s more, tvLoading must be hidden and no dialog open. The position must also be
        // past 12000 ms, beyond the 10000 ms where an unbought preview stops.
        playFor(15_000);
        assertEquals(View.GONE, player.findViewById(R.id.tvLoading).getVisibility());
        assertNull(openDialog());
        assertTrue(ExoplayerPlayListView.getPlayer(player).getCurrentPosition() > 12_000);
    }

    @Test
    public void unboughtVideoWithoutPreviewNextInThePlaylistStaysPaused() {
        Purchases bought = new Purchases();
        bought.setPurchase_content_ids("[\"" + PREVIEW_40 + "\"]");
        SqliteDBHandler.getInstance().insert(2, bought);
        // Starts at the bought row 1. Once playback reaches window 2, which has no preview and is
        // not bought, the 50-coin dialog must open straight away.
        ExoplayerPlayListView player = play(videosTab(), 1);
        playFor(500);
        playFor(30_500 - ExoplayerPlayListView.getPlayer(player).getCurrentPosition());
        assertEquals(2, ExoplayerPlayListView.getPlayer(player).getCurrentWindowIndex());
        assertTrue(has(AppHost.texts(openDialog().getWindow().getDecorView()), "Unlock for 50 coins"));
        // Cancelling must leave the player paused with no play button shown, and the wallet
        // unchanged at 125.
        openDialog().findViewById(R.id.tv_purchase_cancel).performClick();
        playFor(15_000);
        assertFalse(ExoplayerPlayListView.getPlayer(player).getPlayWhenReady());
        assertFalse("no play button", player.findViewById(R.id.exo_play).isShown());
        assertEquals("125", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void unlockWithCoinsChargesTheWalletAndResumesTheVideo() {
        ExoplayerPlayListView player = play(videosTab(), 1);
        // Eleven seconds of play passes the 10 s preview, so the unlock dialog is open. The clock
        // is then moved 2 s so the unlock click is not merged with an earlier tap.
        playFor(11_000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        openDialog().findViewById(R.id.tv_purchase_unlock).performClick();

        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/passbook/purchasecontent") != null, 5000));
        assertEquals(PREVIEW_40, host.backend.lastRequest("customers/passbook/purchasecontent").body.get("content_id"));
        // 125 minus the 40-coin price gives the expected 85. The id must also be reported by
        // Utils.isPurchased and added to the recent_purchases_id_list preference.
        assertTrue(host.idleUntil(() -> "85".equals(SingletonUserInfo.getInstance().getWalletBalance()), 5000));
        assertTrue(Utils.isPurchased(PREVIEW_40));
        assertTrue(PPSharedPreference.getInstance().getPreferences().getString("recent_purchases_id_list", "").contains(PREVIEW_40));
        assertNull(openDialog());
        // After 1.5 s the dialog must be gone, the player must be playing again, and
        // FragmentVideos.needsRefresh must be set.
        playFor(1_500);
        assertTrue("playing again", ExoplayerPlayListView.getPlayer(player).getPlayWhenReady());
        assertTrue(FragmentVideos.needsRefresh);
    }

    @Test
    public void unlockBelowThePriceOffersTheRechargePrompt() {
        RecyclerView photos = photosTab();
        // Clicks the paid lock on row 4 of the photos tab, which opens the purchase dialog.
        row(photos, 4).findViewById(R.id.relative_paid_lock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        openDialog().findViewById(R.id.tv_purchase_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With 125 coins against a 200-coin price, the unlock must show this AlertDialog instead
        // of calling purchasecontent, leaving the wallet untouched. Its positive button must start
        // ActivityPurchaseCoins.
        AlertDialog prompt = (AlertDialog) openDialog();
        assertTrue(has(AppHost.texts(prompt.getWindow().getDecorView()), "You need 200 coins to unlock this."));
        assertNull(host.backend.lastRequest("customers/passbook/purchasecontent"));
        assertEquals("125", SingletonUserInfo.getInstance().getWalletBalance());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(host.current).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationPreviewUnlocksLockedPhoto() {
        // This is set before the tab opens. Loading the photos tab with this id must show a
        // NotificationPreviewDialog with that photo's lock visible.
        Appconstants.notificationId = "66f000000000000000000402";
        photosTab();
        assertTrue(host.idleUntil(() -> openDialog() instanceof NotificationPreviewDialog, 5000));
        Dialog preview = openDialog();
        View lock = preview.findViewById(R.id.relative_paid_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();

        // Clicking the lock inside the preview buys the photo. The lock hides once bought, and the
        // wallet drops from 125 to 100, a 25-coin price.
        assertTrue(host.idleUntil(() -> lock.getVisibility() == View.GONE, 5000));
        assertEquals("66f000000000000000000402", host.backend.lastRequest("customers/passbook/purchasecontent").body.get("content_id"));
        assertEquals("100", SingletonUserInfo.getInstance().getWalletBalance());
        assertTrue(Utils.isPurchased("66f000000000000000000402"));
    }

    @Test
    public void videoScreenPlaysFromIntentExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoplayerView.class)
                .putExtra("VIDEO_URL", "http://127.0.0.1/media/videos/official.m3u8")
                .putExtra("COVER_IMG", "http://127.0.0.1/media/videos/official.jpg")
                .putExtra("VIDEO_NAME", "Official music video")
                .putExtra("VIDEO_ID", FREE);
        // ExoplayerView takes its URL, cover, name and id from the extras. The id given here is
        // the content_id its view report must carry.
        ExoplayerView screen = (ExoplayerView) host.start(intent);
        assertTrue(has(host.screenTexts(), "Official music video"));
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/content/view") != null, 5000));
        assertEquals(FREE, host.backend.lastRequest("customers/content/view").query.get("content_id"));
        assertTrue(screen.player.getPlayWhenReady());
    }

    @Test
    public void internalUsersMayTakeScreenshots() {
        // The signed-in email is put into the internal_users default before the screen starts, and
        // that must leave FLAG_SECURE off.
        RazrApplication.remoteConfig.setDefaults(Collections.singletonMap("internal_users", "[\"fan@example.com\"]"));
        ExoplayerView screen = (ExoplayerView) host.start(new Intent(RuntimeEnvironment.getApplication(), ExoplayerView.class)
                .putExtra("VIDEO_URL", "http://127.0.0.1/media/videos/official.m3u8"));
        assertFalse(secure(screen));
    }

    @Test
    public void storiesShowPhotoThenVideoAndClose() {
        HomeScreen home = (HomeScreen) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
        // Loads stories directly on a started HomeScreen. They must appear in a dialog holding
        // storyView, fetched with is_story=true.
        new StoryHandler(home).loadStories();
        assertTrue(host.idleUntil(() -> openDialog() != null && openDialog().findViewById(R.id.storyView) != null, 5000));
        Dialog story = openDialog();
        assertEquals("true", host.backend.lastRequest("contents/lists").query.get("is_story"));
        assertEquals(View.VISIBLE, story.findViewById(R.id.image_view).getVisibility());
        assertTrue(has(AppHost.texts(story.getWindow().getDecorView()), "Shop now"));

        // The stories advance on their own. The photo story shows image_view with its Shop now
        // text, then the video story replaces it, and the dialog closes after the last one, each
        // within its wait.
        assertTrue("next story is the video", host.idleUntil(() -> story.findViewById(R.id.video_view).getVisibility() == View.VISIBLE, 8000));
        assertEquals(View.GONE, story.findViewById(R.id.image_view).getVisibility());
        assertTrue("closed after the last story", host.idleUntil(() -> !story.isShowing(), 10000));
    }
}
