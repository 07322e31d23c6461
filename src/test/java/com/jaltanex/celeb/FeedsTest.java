/*
 * Exercises the app's home feed, social feed and photo gallery screens under Robolectric, driving
 * them through an AppHost that starts activities, waits for conditions and records requests to a
 * BackendServer. Each test signs in (or, for the logged-out case, only loads artist and bucket
 * data), shows a fragment in a host activity, waits for its RecyclerView to fill, then taps rows
 * and checks the next screen, dialog, toast or recorded request. The helpers show, list and row
 * must run in that order, because list and row search host.current, which show sets by starting
 * the activity. A fresh AppHost is created before each test and stopped after it.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltanex.celeb.activity.AlbumActivity;
import com.jaltanex.celeb.activity.CommentsActivity;
import com.jaltanex.celeb.activity.ExoplayerPlayListView;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.activity.YouTubeActivity;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentShutterUp;
import com.jaltanex.celeb.fragment.FragmentSocialFeeds;
import com.jaltanex.celeb.homepage.FragmentHome;
import com.jaltanex.celeb.livestreaming.activity.LiveRoomActivity;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /** A plain activity holding a tab fragment, as HomeScreen's pager does. */
    public static class TabHostActivity extends AppCompatActivity {
    }

    /**
     * Created in setUp and stopped in tearDown, so no activity, sign-in or recorded request
     * carries from one test to the next.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Both static ids are reset before every test, so each test starts from the same values
        // whatever an earlier test left in these statics.
        Appconstants.notificationId = "NA";
        Appconstants.pendingNotificationId = "NA";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Signs in first and then loads artist and bucket data; later lookups such as
     * getBucketDetailsByCode read what this load put in SingletonUserInfo.
     */
    private void signIn() {
        host.signIn("fan@example.com");
        host.loadArtistAndBuckets();
    }

    /**
     * Starts the activity through host, so host.current points at it. For HomeScreen with a
     * FragmentHome the passed fragment is ignored and the tab the screen built itself is returned
     * instead; any other pair gets the fragment added over the activity's content.
     */
    private <T extends Fragment> T show(Class<? extends FragmentActivity> activity, T fragment) {
        FragmentActivity a = (FragmentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), activity));
        if (a instanceof HomeScreen && fragment instanceof FragmentHome) {
            // HomeScreen hosts the home tab itself
            return host.tab("home");
        }
        // commitNow builds the fragment's views before returning, so list() can find the
        // RecyclerView on host.current at once.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Fails the test unless, within the bound of 8000, the list has an adapter with at least the
     * given number of items; more is accepted, so list(id, 5) also passes with 7.
     */
    private RecyclerView list(int id, int items) {
        RecyclerView list = host.current.findViewById(id);
        assertTrue("list filled", host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= items, 8000));
        return list;
    }

    /**
     * Scrolls so the position gets bound, then waits for its holder. The wait's result is not
     * checked: if the holder never appears, the last line throws a NullPointerException, which
     * fails the test.
     */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Substring match, so "80%" is found inside a longer text such as "80% votes"; an empty list
     * gives false.
     */
    private static boolean has(List<String> texts, String text) {
        return texts.stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Looks at the latest dialog created anywhere, so it must be called right after the tap that
     * should open one.
     */
    private Dialog dialogShowing() {
        assertTrue("dialog shown", host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Moves the simulated system clock forward two seconds; the tests call it between two taps
     * made close together.
     */
    private void nextTap() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    // --- home feed ---

    @Test
    public void homeFeedShowsSectionsAndBannerOpensWebPage() {
        signIn();
        show(HomeScreen.class, FragmentHome.newInstance(null));
        RecyclerView home = list(R.id.recycler_dashboard, 3);
        host.settle(200);
        assertTrue(has(host.screenTexts(), "Latest photos"));
        // findFirst().get() throws if no "homepage" request was recorded, so this line also fails
        // when the request never went out.
        assertEquals("homepage", host.backend.requests().stream().filter(r -> r.path.equals("homepage")).findFirst().get().path);

        ViewPager banners = row(home, 0).findViewById(R.id.vp_multi_photo);
        banners.getChildAt(0).findViewById(R.id.iv_item_multi_photo).performClick();
        WebLinkActivity web = host.waitFor(WebLinkActivity.class);
        // The expected page is the backend's base URL with BackendServer.PREFIX replaced by
        // "/tour".
        assertEquals(host.backend.getBaseUrl().replace(BackendServer.PREFIX, "/tour"), web.getIntent().getStringExtra("webURL"));
    }

    @Test
    public void homeLockedTileOpensUnlockDialog() {
        signIn();
        show(HomeScreen.class, FragmentHome.newInstance(null));
        RecyclerView home = list(R.id.recycler_dashboard, 3);
        // Row 1 of the home list is a section with its own horizontal RecyclerView; the tile at
        // position 1 of it is the locked one.
        RecyclerView photos = row(home, 1).findViewById(R.id.recycler_content);
        host.idleUntil(() -> photos.findViewHolderForAdapterPosition(1) != null, 3000);
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_title).performClick();

        // Waits on one combined condition, so a dialog that shows before its text is filled in is
        // still accepted.
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && has(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "Unlock for 25 coins"), 5000));
        // The tap also asks the backend for that content's details.
        assertNotNull(host.backend.lastRequest("content/detail/66f000000000000000000402"));
    }

    @Test
    public void homeBannerWhenLoggedOutOpensLogin() {
        // Only artist and bucket data are loaded, without signIn, so the banner tap runs as a
        // logged-out user and leads to login instead of the web page.
        host.loadArtistAndBuckets();
        show(HomeScreen.class, FragmentHome.newInstance(null));
        RecyclerView home = list(R.id.recycler_dashboard, 3);
        ViewPager banners = row(home, 0).findViewById(R.id.vp_multi_photo);
        banners.getChildAt(0).findViewById(R.id.iv_item_multi_photo).performClick();
        host.waitFor(LoginActivityV2.class);
    }

    // --- social feed ---

    private RecyclerView socialFeed() {
        signIn();
        return showSocialFeed();
    }

    private RecyclerView showSocialFeed() {
        // Looks up the "social-life" bucket from data loaded by signIn; calling this again starts
        // a new activity that loads the feed from the backend afresh.
        show(TabHostActivity.class, new FragmentSocialFeeds().initContentFragment(SingletonUserInfo.getInstance().getBucketDetailsByCode("social-life")));
        return list(R.id.rcv_list, 5);
    }

    @Test
    public void socialFeedShowsPostsAndFetchesNextPageOnScroll() {
        RecyclerView feed = socialFeed();
        List<String> first = AppHost.texts(row(feed, 0));
        assertTrue("long post collapsed", has(first, "Read more"));
        assertTrue(has(first, "Morning rehearsal"));

        // Binding position 5 of a first page of at least five items makes the feed ask for page 2;
        // the count then reaching 7 shows that page added two posts.
        row(feed, 5);
        assertTrue("second page fetched", host.idleUntil(() -> host.backend.lastRequest("contents/lists").query.get("page").equals("2"), 5000));
        assertTrue(host.idleUntil(() -> feed.getAdapter().getItemCount() == 7, 5000));
        assertTrue(has(AppHost.texts(row(feed, 6)), "Throwback to the first concert"));
    }

    @Test
    public void likeIsStoredByBackend() {
        RecyclerView feed = socialFeed();
        View post = row(feed, 0);
        post.findViewById(R.id.ll_like_inner).performClick();

        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/like") != null, 5000));
        BackendServer.Recorded like = host.backend.lastRequest("customers/like");
        assertEquals("66f000000000000000000201", like.query.get("content_id"));
        assertEquals("true", like.query.get("like"));
        // The count is read from the row that was tapped, so it reflects the screen's update after
        // the like.
        assertEquals("42", ((android.widget.TextView) post.findViewById(R.id.tvLikesCount)).getText().toString());
        // loaded again from the backend, as after a relaunch, the like is counted once
        assertEquals("42", ((android.widget.TextView) row(showSocialFeed(), 0).findViewById(R.id.tvLikesCount)).getText().toString());
    }

    @Test
    public void commentCountMatchesCommentScreenAndGrows() {
        View post = row(socialFeed(), 0);
        assertEquals("6", ((android.widget.TextView) post.findViewById(R.id.tv_comment_count)).getText().toString());
        post.findViewById(R.id.tv_comment_count).performClick();
        host.waitFor(CommentsActivity.class);
        // The comment screen first shows at least five comments; scrolling to the bottom loads the
        // sixth, matching the feed's count of 6.
        RecyclerView comments = list(R.id.recycle_newsComment, 5);
        comments.scrollBy(0, 5000);
        assertTrue(host.idleUntil(() -> comments.getAdapter().getItemCount() == 6, 5000));
        ((RecyclerView) host.current.findViewById(R.id.rv_suggestions)).getChildAt(0).performClick();
        assertTrue(host.idleUntil(() -> comments.getAdapter().getItemCount() == 7, 5000));
        // The reopened feed reads the count from the backend, so "7" shows the comment added on
        // the comment screen was stored: 6 at the start, 7 after one suggestion was sent.
        assertEquals("7", ((android.widget.TextView) row(showSocialFeed(), 0).findViewById(R.id.tv_comment_count)).getText().toString());
    }

    /** Votes for the first option of the social feed's poll; returns the poll's option list. */
    private RecyclerView voteForFirstPollOption() {
        // Row 2 of the social feed is the poll; the wait for two option rows lets the tap hit a
        // bound view.
        RecyclerView options = row(socialFeed(), 2).findViewById(R.id.rcv_poll_option_list);
        host.idleUntil(() -> options.getChildCount() == 2, 3000);
        options.getChildAt(0).performClick();
        return options;
    }

    @Test
    public void pollVoteIsSentAndResultsShown() {
        RecyclerView options = voteForFirstPollOption();

        assertTrue(host.idleUntil(() -> host.backend.lastRequest("polls/submitresult") != null, 5000));
        // The option tapped first is expected to be sent as the chosen option_id; afterwards the
        // options show 80% and 20% from the backend's result.
        assertEquals("66f000000000000000000301", host.backend.lastRequest("polls/submitresult").query.get("option_id"));
        assertTrue(host.idleUntil(() -> has(AppHost.texts(options), "80%") && has(AppHost.texts(options), "20%"), 3000));
    }

    @Test
    public void votedPollStaysVotedAfterSendingAGiftInTheLiveRoom() {
        RecyclerView options = voteForFirstPollOption();
        assertTrue(host.idleUntil(() -> has(AppHost.texts(options), "80%"), 5000));

        // Starting LiveRoomActivity makes it host.current, so the lookups below search the live
        // room.
        host.start(new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class));
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.bottom_container).getVisibility() == View.VISIBLE, 5000));
        host.click(R.id.iv_gift_box);
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.gv_gift_grid) != null
                && ((GridView) host.current.findViewById(R.id.gv_gift_grid)).getChildCount() > 0, 5000));
        GridView gifts = host.current.findViewById(R.id.gv_gift_grid);
        // Selects the first gift in the grid before tapping send.
        gifts.performItemClick(gifts.getChildAt(0), 0, gifts.getAdapter().getItemId(0));
        host.click(R.id.tv_send_gifts);
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/passbook/sendgift") != null, 10000));
        RtcEngine.destroy(); // the room leaves its engine behind, as LiveTest's tearDown knows

        // A newly shown feed must still show the 80% result, so the vote survives both reloading
        // the feed and the gift sent in between.
        RecyclerView again = row(showSocialFeed(), 2).findViewById(R.id.rcv_poll_option_list);
        assertTrue(host.idleUntil(() -> has(AppHost.texts(again), "80%"), 3000));
    }

    @Test
    public void youTubePostPlaysInYouTubeScreen() {
        RecyclerView feed = socialFeed();
        row(feed, 3).findViewById(R.id.iv_play_video).performClick();
        YouTubeActivity player = host.waitFor(YouTubeActivity.class);
        // The embed code travels as an intent extra, and the player screen loads HTML through
        // loadDataWithBaseURL whose data holds the embed URL built from it.
        assertEquals("dQw4w9WgXcQ", player.getIntent().getStringExtra("embed"));
        WebView web = player.findViewById(R.id.wv_youtube);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/dQw4w9WgXcQ"));
    }

    @Test
    public void postsWithoutCoinsEmbedCodeOrALinkAfterHttpStillWork() {
        RecyclerView feed = socialFeed();
        // Items are changed in the adapter's own list, and notifyItemChanged(0) makes row 0 bind
        // again with the new caption and null coins.
        com.jaltanex.celeb.adapter.SocialFeedsBucketAdapter adapter = (com.jaltanex.celeb.adapter.SocialFeedsBucketAdapter) feed.getAdapter();
        // a caption whose only "http" ends it has no link to show
        adapter.items.get(0).name = "Tickets soon http";
        adapter.items.get(0).coins = null;
        adapter.notifyItemChanged(0);
        View post = row(feed, 0);
        assertTrue(has(AppHost.texts(post), "Tickets soon http"));
        assertEquals(View.GONE, post.findViewById(R.id.tvHttpLink).getVisibility());
        // a post without coins is still liked
        post.findViewById(R.id.ll_like_inner).performClick();
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/like") != null, 5000));
        // a YouTube post without an embed code says it is not available
        adapter.items.get(3).embed_code = null;
        row(feed, 3).findViewById(R.id.iv_play_video).performClick();
        assertEquals("Currently this video is not available.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsBranchLinkForThePost() {
        RecyclerView feed = socialFeed();
        row(feed, 0).findViewById(R.id.ll_share).performClick();
        Dialog share = dialogShowing();
        // The share tap and the tap on the dialog's option come close together, so the clock is
        // moved on between them.
        nextTap();
        share.findViewById(R.id.ll_more).performClick();
        // Runs pending main-thread work so the send intent is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(host.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text must contain the id of the post at row 0.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("66f000000000000000000201"));
    }

    @Test
    public void lockedPostOpensUnlockDialogInsteadOfContent() {
        RecyclerView feed = socialFeed();
        // Row 4 is a locked post; tapping its image opens the unlock dialog with a price of 30
        // coins instead of the content.
        row(feed, 4).findViewById(R.id.iv_feedsimage).performClick();
        Dialog unlock = dialogShowing();
        assertTrue(has(AppHost.texts(unlock.getWindow().getDecorView()), "Unlock for 30 coins"));
    }

    // --- photo galleries ---

    private RecyclerView photos() {
        signIn();
        // Same flow as the social feed, but for the "photos" bucket shown by FragmentShutterUp.
        show(TabHostActivity.class, new FragmentShutterUp().newInstance(SingletonUserInfo.getInstance().getBucketDetailsByCode("photos")));
        return list(R.id.rcv_list, 5);
    }

    @Test
    public void albumOpensItsPagesAndUnlocksALockedPage() {
        RecyclerView photos = photos();
        assertTrue(has(AppHost.texts(row(photos, 0)), "Golden hour"));
        // Row 2 is an album; its id is passed to AlbumActivity as PARENT_ID, and the counter "1 /
        // 2" shows its first of two pages.
        row(photos, 2).findViewById(R.id.iv_country_photo).performClick();

        AlbumActivity album = host.waitFor(AlbumActivity.class);
        assertEquals("66f000000000000000000403", album.getIntent().getStringExtra("PARENT_ID"));
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("1 / 2"), 5000));
        assertTrue(host.screenTexts().contains("Paris diaries"));

        ViewPager pages = album.findViewById(R.id.vp_album);
        // Jumps to page 1 without animation; settle lets the pager lay the page out before the
        // lock is looked for.
        pages.setCurrentItem(1, false);
        host.settle(100);
        View lock = lockShown(pages);
        assertNotNull("second page locked", lock);
        nextTap();
        lock.performClick();
        // Confirms the purchase in the unlock dialog; the request body names the content of the
        // locked page, and the lock is expected to go away with the wallet then reading "105".
        dialogShowing().findViewById(R.id.tv_purchase_unlock).performClick();

        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/passbook/purchasecontent") != null, 5000));
        assertEquals("66f000000000000000000405", host.backend.lastRequest("customers/passbook/purchasecontent").body.get("content_id"));
        assertTrue(host.idleUntil(() -> lockShown(pages) == null, 5000));
        assertEquals("105", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void videoInPhotosPlaysWithTheListsOwnItemsAsItsPlaylist() {
        RecyclerView photos = photos();
        assertTrue(has(AppHost.texts(row(photos, 3)), "Photo shoot making-of"));
        row(photos, 3).findViewById(R.id.iv_country_photo).performClick();

        ExoplayerPlayListView player = host.waitFor(ExoplayerPlayListView.class);
        List<VideoBucketContentsData> playlist = player.getIntent().getParcelableArrayListExtra("VIDEO_LIST");
        // Playlist order follows the photo list: index 3 is the tapped video, index 0 the first
        // photo item.
        assertEquals("66f000000000000000000406", playlist.get(3)._id);
        assertEquals("66f000000000000000000401", playlist.get(0)._id);
        assertEquals("Golden hour", playlist.get(0).name);
    }

    /**
     * Searches every child the pager holds, including neighbours of the current page, and returns
     * the first visible lock or null. Each child must contain relative_paid_lock, or getVisibility
     * throws a NullPointerException.
     */
    private static View lockShown(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View lock = pages.getChildAt(i).findViewById(R.id.relative_paid_lock);
            if (lock.getVisibility() == View.VISIBLE) {
                return lock;
            }
        }
        return null;
    }
}
