/*
 * Robolectric tests of the comments screen for one content item, run against a recording
 * BackendServer as the signed-in demo user, who starts with 500 coins. openComments starts
 * HomeScreen and launches CommentsActivity the way the feed does, then waits for the first page of
 * five comments and for the sticker strip. The tests page comments on scroll and post text through
 * the suggestion chips. They also send paid stickers from the panel and the strip, refuse empty
 * text and prompt for a recharge when a sticker costs more than the balance. Other tests post and
 * show replies on ReplyCommentsActivity and keep the sticker panel filled across a recreation.
 * Each check reads both the rows on screen and the request bodies the backend recorded.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.activity.CommentsActivity;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.ReplyCommentsActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * The content item whose comments are shown; posted comments and stickers must name it as
     * content_id.
     */
    private static final String CONTENT_ID = "66f000000000000000000201";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.signIn("demo@example.com");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the screen as a feed adapter on HomeScreen does, through CommentsActivity.launch. */
    private void openComments() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
        CommentsActivity.launch(host.current, CONTENT_ID, "social-life", "65a000000000000000000102", 0, "Shoot day");
        host.waitFor(CommentsActivity.class);
        // Five comments fill the first page; the sticker strip loads separately, so both are
        // awaited.
        assertTrue(host.idleUntil(() -> list().getAdapter().getItemCount() >= 5 && stickerRow().getChildCount() > 0, 10000));
    }

    private RecyclerView list() {
        return host.current.findViewById(R.id.recycle_newsComment);
    }

    private RecyclerView stickerRow() {
        return host.current.findViewById(R.id.rcv_upfront_sticker);
    }

    private List<String> row(int position) {
        View row = list().getLayoutManager().findViewByPosition(position);
        // Rows that are not laid out give an empty list, so a contains check fails instead of
        // throwing NullPointerException.
        return row == null ? Collections.emptyList() : AppHost.texts(row);
    }

    private void tapSuggestion(String text) {
        RecyclerView suggestions = host.current.findViewById(R.id.rv_suggestions);
        // Only laid-out chips are searched, and each child is assumed to be a TextView; if none
        // matches, the test fails with an AssertionError.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            if (((TextView) suggestions.getChildAt(i)).getText().toString().equals(text)) {
                suggestions.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no suggestion " + text);
    }

    @Test
    public void commentsArePagedAndTakeTextAndStickers() {
        openComments();
        // Comments are requested five per page.
        assertEquals("5", host.backend.lastRequest("comments/lists").query.get("perpage"));
        assertEquals(5, list().getAdapter().getItemCount());
        assertTrue(row(0).contains("That is a wrap, congratulations!"));

        // Scrolling well past the end loads page 2, which adds one comment: 5 becomes 6.
        list().scrollBy(0, 5000);
        assertTrue("second page on scroll", host.idleUntil(() -> list().getAdapter().getItemCount() == 6, 5000));
        assertEquals("2", host.backend.lastRequest("comments/lists").query.get("page"));

        tapSuggestion("Hello!");
        // Posting adds a seventh row, and it sits at position 0 because new comments go to the
        // top.
        assertTrue(host.idleUntil(() -> list().getAdapter().getItemCount() == 7, 5000));
        BackendServer.Recorded posted = host.backend.lastRequest("customers/savecomment");
        assertEquals("Hello!", posted.body.get("comment"));
        assertEquals(CONTENT_ID, posted.body.get("content_id"));
        list().scrollToPosition(0);
        host.settle(100);
        assertTrue(row(0).contains("Hello!"));
        // "Demo" is the signed-in user's name, shown on the posted comment.
        assertTrue(row(0).contains("Demo"));

        host.click(R.id.tv_stickers_more);
        assertTrue("sticker panel", host.idleUntil(() -> host.current.findViewById(R.id.gifts_like_comment).isShown(), 2000));
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.gv_gift_grid) != null
                && ((GridView) host.current.findViewById(R.id.gv_gift_grid)).getChildCount() == 4, 5000));
        GridView grid = host.current.findViewById(R.id.gv_gift_grid);
        assertEquals("10", AppHost.texts(grid.getChildAt(1)).get(0));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertTrue(host.idleUntil(() -> list().getAdapter().getItemCount() == 8, 5000));
        BackendServer.Recorded sticker = host.backend.lastRequest("passbook/sendsticker/comment");
        assertEquals("65c000000000000000000302", sticker.body.get("gift_id"));
        assertEquals(CONTENT_ID, sticker.body.get("content_id"));
        // Sending that sticker adds an eighth row and charges 10 coins: 500 becomes 490.
        assertEquals("490", SingletonUserInfo.getInstance().getWalletBalance());
        list().scrollToPosition(0);
        host.settle(100);
        // A sticker comment shows as an image in its row.
        assertTrue(list().getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_chat_image_reply).isShown());
    }

    @Test
    public void stickerPanelKeepsItsStickersWhenTheScreenIsRecreated() {
        HomeScreen home = (HomeScreen) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
        CommentsActivity.launch(home, CONTENT_ID, "social-life", "65a000000000000000000102", 0, "Shoot day");
        org.robolectric.android.controller.ActivityController<CommentsActivity> screen =
                org.robolectric.Robolectric.buildActivity(CommentsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(4, stickersInPanel(screen.get()));
        // the device turns: the system builds the screen and its sticker pages again
        screen.recreate();
        assertEquals(4, stickersInPanel(screen.get()));
        // The hand-built screen is taken down so that it does not outlive the test.
        screen.pause().stop().destroy();
    }

    /** Opens the sticker panel once the sticker strip has loaded; the number of stickers it shows. */
    private int stickersInPanel(CommentsActivity screen) {
        assertTrue(host.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.rcv_upfront_sticker)).getChildCount() > 0, 10000));
        screen.findViewById(R.id.tv_stickers_more).performClick();
        host.idleUntil(() -> screen.findViewById(R.id.gv_gift_grid) != null
                && ((GridView) screen.findViewById(R.id.gv_gift_grid)).getChildCount() > 0, 3000);
        GridView grid = screen.findViewById(R.id.gv_gift_grid);
        return grid == null ? 0 : grid.getChildCount();
    }

    @Test
    public void emptyCommentIsRefused() {
        // The defaults supply a second suggestion that is a single space, which tapSuggestion(" ")
        // taps below.
        RazrApplication.remoteConfig.setDefaults(Collections.singletonMap("array_suggestions", "Hello!~ "));
        openComments();
        tapSuggestion(" ");
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/savecomment") != null, 5000));
        host.settle(200);
        // The space reaches the server as an empty comment; the app shows "Please write a comment"
        // and adds no row, so the count stays at 5.
        assertEquals("", host.backend.lastRequest("customers/savecomment").body.get("comment"));
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(5, list().getAdapter().getItemCount());
    }

    @Test
    public void stickerBeyondBalanceOpensRechargePrompt() {
        openComments();
        View diamond = stickerRow().getChildAt(3);
        // The fourth sticker in the strip costs 1000, more than the 500 in the wallet.
        assertEquals("1000", AppHost.texts(diamond).get(0));
        diamond.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("Not Enough Coins"));
        assertNull(host.backend.lastRequest("passbook/sendsticker/comment"));
        // No sticker request is made and the balance stays at 500; the dialog's positive button
        // leads to ActivityPurchaseCoins.
        assertEquals("500", SingletonUserInfo.getInstance().getWalletBalance());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent recharge = shadowOf(host.current).getNextStartedActivity();
        assertEquals("com.jaltanex.celeb.activity.ActivityPurchaseCoins", recharge.getComponent().getClassName());
    }

    @Test
    public void replyScreenPostsTextAndStickerReplies() {
        openComments();
        // Row 1 has no replies yet, so its label reads "Reply".
        assertTrue(row(1).contains("Waiting for the trailer") && row(1).contains("Reply"));
        list().getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_reply).performClick();
        host.waitFor(ReplyCommentsActivity.class);
        // The reply screen starts with its "no comments" view showing, and with the parent
        // comment's text on screen.
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.tvNoComments).isShown() && stickerRow().getChildCount() > 0, 5000));
        assertTrue(host.screenTexts().contains("Waiting for the trailer"));

        tapSuggestion("Love you!");
        assertTrue(host.idleUntil(() -> list().getAdapter().getItemCount() == 1, 5000));
        BackendServer.Recorded reply = host.backend.lastRequest("customers/replyoncomment");
        // A reply names the tapped comment as parent_id and its content item as content_id.
        assertEquals("65c000000000000000000406", reply.body.get("parent_id"));
        assertEquals(CONTENT_ID, reply.body.get("content_id"));
        assertEquals("Love you!", reply.body.get("comment"));
        assertTrue(row(0).contains("Love you!"));

        stickerRow().getChildAt(2).performClick();
        assertTrue(host.idleUntil(() -> list().getAdapter().getItemCount() == 2, 5000));
        BackendServer.Recorded sticker = host.backend.lastRequest("passbook/sendsticker/replyoncomment");
        assertEquals("65c000000000000000000303", sticker.body.get("gift_id"));
        assertEquals("65c000000000000000000406", sticker.body.get("parent_id"));
        // The third strip sticker goes to passbook/sendsticker/replyoncomment with the same
        // parent, and the balance goes from 500 to 450.
        assertEquals("450", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void replyIsShownUnderItsComment() {
        openComments();
        View reply = list().getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_reply);
        // Row 0 already has one reply; opening it requests commentreplies/lists with that
        // comment's id and lists the reply below the comment's text.
        assertTrue(AppHost.texts(reply).contains("1 reply"));
        reply.performClick();
        host.waitFor(ReplyCommentsActivity.class);
        assertTrue(host.idleUntil(() -> list().getAdapter().getItemCount() == 1, 5000));
        assertEquals("65c000000000000000000401", host.backend.lastRequest("commentreplies/lists").query.get("comment_id"));
        List<String> texts = host.screenTexts();
        int comment = texts.indexOf("That is a wrap, congratulations!");
        assertTrue(comment >= 0 && texts.indexOf("Cannot wait to watch it!") > comment);
        assertTrue(row(0).contains("Arjun"));
    }
}
