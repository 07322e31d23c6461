/*
 * Robolectric tests for the greeting (shoutout) flow, each driving the app through AppHost. A
 * fresh host is made before every test and stopped after it. Tests sign in, reach HomeScreen,
 * click views by id, and then check several things: the requests the backend recorded, toasts and
 * dialogs, the DownloadManager queue, and the intents that were started. openShoutoutTab and
 * pickDate bundle repeated steps. setGreetingQuota edits the backend's seed data, so it must run
 * before the screen that reads that data is opened.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.ExoplayerView;
import com.jaltanex.celeb.activity.GreetingHistoryActivity;
import com.jaltanex.celeb.activity.GreetingHistoryDetailsActivity;
import com.jaltanex.celeb.activity.GreetingOrderDetailActivity;
import com.jaltanex.celeb.activity.GreetingVideoDetailActivity;
import com.jaltanex.celeb.activity.HelpSupportActivity;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.PublicCelebyteListActivity;
import com.jaltanex.celeb.activity.RequestGreetingActivity;
import com.jaltanex.celeb.activity.VideoGreetingListActivity;
import com.jaltanex.celeb.activity.WaitlistActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.GreetingsParentFragment;
import com.jaltanex.celeb.models.BucketDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {

    private AppHost host;

    @Before
    public void setUp() {
        // A new host per test keeps one test's activities and recorded requests out of the next,
        // and the @After method stops it even when a test fails.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in, opens the app to HomeScreen and shows the shoutout tab as the tab pager creates it. */
    private void openShoutoutTab(String email) {
        host.signIn(email);
        host.launch();
        // The tab is opened by name and then given time to settle, so that the fragment the pager
        // creates has laid out its views before screenTexts reads them.
        host.tab("shoutout");
        host.settle(100);
    }

    /** Picks a date in the open date dialog, the given number of days from today. */
    private void pickDate(int daysAhead) {
        host.click(R.id.ll_select_date);
        // The click above must leave a DatePickerDialog as the latest dialog; any other dialog
        // makes this cast throw ClassCastException.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls over month and year ends, and Calendar.MONTH is zero-based, as
        // updateDate expects. For example, 10 days from 25 January gives day 4 with month index 1,
        // which is February.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // updateDate only moves the picker; pressing the positive button is what hands the date to
        // the form's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(50);
    }

    @Test
    public void guideToRequestPlacesAPaidGreetingOrder() {
        openShoutoutTab("demo@example.com");
        // After the paid order the wallet reads "0" (see the assertion near the end of this test),
        // so the order uses up the whole starting balance.
        assertTrue(host.screenTexts().contains("Shoutout"));
        assertTrue(host.screenTexts().contains("500"));
        ((CheckBox) host.current.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        host.click(R.id.ll_enter_room);
        RequestGreetingActivity form = host.waitFor(RequestGreetingActivity.class);
        // The recharge row stays hidden while the balance covers the order; compare
        // walletBelowThePriceLeadsToThePurchaseScreen, where it shows.
        assertEquals(View.GONE, form.findViewById(R.id.ll_recharge_now).getVisibility());

        host.type(R.id.et_write_message, "Happy birthday Meera, from your biggest fan!");
        pickDate(10);
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        host.click(R.id.ll_request_btn);
        host.waitFor(GreetingOrderDetailActivity.class);

        // lastRequest returns the most recent request recorded for the path, or null when none was
        // sent, which the other tests rely on.
        BackendServer.Recorded request = host.backend.lastRequest("shoutouts/greetings/request");
        assertEquals("Happy birthday Meera, from your biggest fan!", request.body.get("message"));
        assertTrue(host.screenTexts().contains("Message - Happy birthday Meera, from your biggest fan!"));
        assertTrue(host.current.findViewById(R.id.tv_info_section).isShown());
        // The form closes itself once the order detail screen opens, so pressing back from the
        // detail screen lands on Home rather than the form.
        assertTrue(form.isFinishing());
        assertEquals("0", SingletonUserInfo.getInstance().getWalletBalance());

        // back on Home, the tab shows its options at once
        host.current.onBackPressed();
        // waitFor moves host.current back to HomeScreen, so screenTexts reads Home's views and not
        // the finished detail screen's.
        host.waitFor(HomeScreen.class);
        assertTrue(host.screenTexts().contains("My greetings"));
    }

    @Test
    public void formRefusesShortMessageAndUntickedTerms() {
        host.signIn("demo@example.com");
        host.launch();
        // The form is opened directly from Home, skipping the shoutout tab and its terms box.
        RequestGreetingActivity.start(host.waitFor(HomeScreen.class));
        RequestGreetingActivity form = host.waitFor(RequestGreetingActivity.class);
        CheckBox terms = form.findViewById(R.id.cb_terms);
        host.click(R.id.iv_message_info);
        assertTrue(shadowOf(form.getApplication()).getLatestPopupWindow().isShowing());

        // This message has 9 characters, under the 20-character minimum in the toast, so the
        // length check stops the request.
        host.type(R.id.et_write_message, "Too short");
        pickDate(10);
        terms.setChecked(true);
        host.click(R.id.ll_request_btn);
        assertEquals("Message should contain atleast 20 characters", ShadowToast.getTextOfLatestToast());

        // This message has 40 characters, so it passes the length check, and the unticked terms
        // box becomes the reason for refusal.
        host.type(R.id.et_write_message, "Congratulations on your new home, Priya!");
        pickDate(2);
        terms.setChecked(false);
        host.click(R.id.ll_request_btn);
        assertEquals("Please agree to the Terms & Conditions", ShadowToast.getTextOfLatestToast());
        // A pause before checking gives any wrongly sent request time to reach the backend, so the
        // null check means none was sent.
        host.settle(200);
        assertNull(host.backend.lastRequest("shoutouts/greetings/request"));
    }

    @Test
    public void noGreetingSlotsLeftOpensTheWaitlist() throws Exception {
        // With terms already accepted, the tab hides its terms row, and the request card can be
        // tapped without ticking anything.
        PPSharedPreference.getInstance().setShoutoutTermsAccepted(true);
        // The quota is written before the tab opens, because the tab reads the artist config while
        // it loads.
        setGreetingQuota("0");
        openShoutoutTab("demo@example.com");
        assertEquals(View.GONE, host.current.findViewById(R.id.ll_terms_conditions).getVisibility());
        // With zero slots, the request card leads to the waitlist instead of the form.
        host.click(R.id.cv_greeting_request);
        host.waitFor(WaitlistActivity.class);
        host.click(R.id.tv_join_waitlist_btn);
        assertEquals("Your request has been added to waitlist!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletBelowThePriceLeadsToThePurchaseScreen() {
        PPSharedPreference.getInstance().setShoutoutTermsAccepted(true);
        // This account's wallet is below the greeting price, so the form shows its recharge row
        // straight away.
        openShoutoutTab("new.fan@example.com");
        host.click(R.id.cv_greeting_request);
        RequestGreetingActivity form = host.waitFor(RequestGreetingActivity.class);
        assertTrue(form.findViewById(R.id.ll_recharge_now).isShown());

        host.type(R.id.et_write_message, "Best wishes to my brother for his wedding day!");
        pickDate(10);
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        host.click(R.id.ll_request_btn);
        // A request that the wallet cannot cover opens a recharge AlertDialog instead of sending
        // the order; its positive button leads to the purchase screen.
        AlertDialog recharge = (AlertDialog) ShadowDialog.getLatestDialog();
        recharge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(ActivityPurchaseCoins.class);
        assertNull(host.backend.lastRequest("shoutouts/greetings/request"));
    }

    /** An address of the seed's media, which the backend stand-in serves. */
    private String media(String path) {
        // String.replace swaps every occurrence of BackendServer.PREFIX in the base URL for
        // "/media/". The result must equal the URL the app itself built from the same base, or the
        // equality checks on queued and played URLs fail.
        return host.backend.getBaseUrl().replace(BackendServer.PREFIX, "/media/") + path;
    }

    /** The artist's greeting slots as the backend's config holds them. */
    private void setGreetingQuota(String quota) throws Exception {
        // The private fields "store" and "seed" are reached by reflection, so renaming either one
        // fails only at run time, with NoSuchFieldException.
        java.lang.reflect.Field storeField = BackendServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(host.backend);
        java.lang.reflect.Field seedField = store.getClass().getDeclaredField("seed");
        seedField.setAccessible(true);
        ((JsonObject) seedField.get(store)).getAsJsonObject("artistconfig").getAsJsonObject("shoutout").addProperty("greeting_quota", quota);
    }

    /** The demo user's My greetings list, once its two orders are shown. */
    private RecyclerView myGreetings() {
        // Terms are marked accepted so the My greetings option can be reached without the tab's
        // checkbox.
        PPSharedPreference.getInstance().setShoutoutTermsAccepted(true);
        openShoutoutTab("demo@example.com");
        host.click(R.id.ll_my_greetings);
        RecyclerView list = host.waitFor(VideoGreetingListActivity.class).findViewById(R.id.rv_greetings);
        // The demo user has two orders, one Received and one Declined. The list fills
        // asynchronously, so the helper waits up to 5000 for both rows.
        assertTrue(host.idleUntil(() -> list.getChildCount() == 2, 5000));
        return list;
    }

    private static View greetingWithStatus(RecyclerView list, String status) {
        // The helper scans only the child views that are currently attached, not the adapter's
        // items; this works because both rows fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (status.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_greeting_status)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Throwing AssertionError makes the test fail with the missing status in the message,
        // instead of failing later on a null view.
        throw new AssertionError("no " + status + " greeting");
    }

    @Test
    public void myGreetingsOpenAReceivedVideoToDownloadShareAndPlay() {
        RecyclerView list = myGreetings();
        // The list is requested with txn_type "all".
        assertEquals("all", host.backend.lastRequest("shoutouts/greetings").query.get("txn_type"));
        assertTrue(host.screenTexts().contains("Declined"));
        // the declined order was placed at 12:10 server time
        assertTrue(host.screenTexts().contains("03 Mar 2024 | 12:10 PM"));
        greetingWithStatus(list, "Received").performClick();
        GreetingOrderDetailActivity detail = host.waitFor(GreetingOrderDetailActivity.class);
        assertTrue(detail.findViewById(R.id.ll_video_received).isShown());
        assertTrue(host.screenTexts().contains("10 Feb 2024 | 06:40 PM"));

        // The storage permission is granted first so that the download click queues straight away,
        // which the label and queue checks below depend on.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(R.id.ll_download);
        assertEquals("Downloading...", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every request; this test has queued only one, so the first row is
        // the download just started.
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals(media("greetings/meera.mp4"), queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
        long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        // Downloads never finish by themselves here, so the test broadcasts completion for the
        // queued id. That makes the activity's receiver switch the label to "Downloaded".
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.settle(50);
        assertEquals("Downloaded", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());

        host.click(R.id.ll_share);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));

        // Playback uses the m3u8 stream address, while the download above used the mp4 address of
        // the same greeting.
        host.click(R.id.fl_video_received);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), play.getComponent().getClassName());
        assertEquals(media("greetings/meera.m3u8"), play.getStringExtra("VIDEO_URL"));

        // the declined order: its 24-hour server time 12:30 shows as PM
        detail.finish();
        greetingWithStatus(list, "Declined").performClick();
        // waitFor could match the finishing detail activity of the same class, so the test waits
        // for a different current activity that shows the declined order's time.
        assertTrue(host.idleUntil(() -> host.current != detail && host.screenTexts().contains("05 Mar 2024 | 12:30 PM"), 5000));
    }

    @Test
    public void receivedGreetingDownloadThatFailsCanBeTappedAgain() {
        RecyclerView list = myGreetings();
        greetingWithStatus(list, "Received").performClick();
        GreetingOrderDetailActivity detail = host.waitFor(GreetingOrderDetailActivity.class);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(R.id.ll_download);
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        // The request is marked failed before the completion broadcast, so the receiver sees
        // STATUS_FAILED. The label returns to "Download", and the next tap queues a second
        // request, which makes the count 2.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.settle(50);
        assertEquals("Download", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());

        host.click(R.id.ll_download);
        assertEquals("Downloading...", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void publicGreetingsShowTheSharedVideosOnly() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), PublicCelebyteListActivity.class));
        RecyclerView grid = host.current.findViewById(R.id.rv_celebytes);
        // The public grid fills asynchronously; exactly two shared videos are expected.
        assertTrue(host.idleUntil(() -> grid.getChildCount() == 2, 5000));
        // Tapping the thumbnail of the second item starts the player with that item's stream.
        grid.getChildAt(1).findViewById(R.id.iv_video_thumbnail).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoplayerView.class.getName(), play.getComponent().getClassName());
        assertEquals(media("greetings/fanclub.m3u8"), play.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void greetingHistoryRowOpensDetailsWhoseReportLeadsToHelp() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), GreetingHistoryActivity.class));
        RecyclerView rows = host.current.findViewById(R.id.rcv_list);
        // History loads four rows; the first row opens its details.
        assertTrue(host.idleUntil(() -> rows.getChildCount() == 4, 5000));
        rows.getChildAt(0).performClick();
        host.waitFor(GreetingHistoryDetailsActivity.class);
        // The report link stays hidden until imgRequest is tapped; tapping it then leads to help.
        assertFalse(host.current.findViewById(R.id.tvReportMessage).isShown());
        host.click(R.id.imgRequest);
        assertTrue(host.current.findViewById(R.id.tvReportMessage).isShown());
        host.click(R.id.tvReportMessage);
        host.waitFor(HelpSupportActivity.class);
    }

    @Test
    public void greetingVideoDetailPlaysAndDownloadsTheVideoItWasGiven() {
        // The video, download and order values come only from the intent extras, so the checks
        // below compare against these same strings.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GreetingVideoDetailActivity.class)
                .putExtra("thumbnail_url", "http://127.0.0.1/media/greetings/meera-cover.jpg")
                .putExtra("video_url", "http://127.0.0.1/media/greetings/meera.m3u8")
                .putExtra("download_url", "http://127.0.0.1/media/greetings/meera.mp4")
                .putExtra("order_id", "order-1");
        GreetingVideoDetailActivity detail = (GreetingVideoDetailActivity) host.start(open);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(R.id.ll_download);
        // This screen labels a running download "Downloading" without the dots that the order
        // detail screen uses.
        assertEquals("Downloading", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());
        host.click(R.id.iv_play_icon);
        assertEquals("http://127.0.0.1/media/greetings/meera.m3u8", shadowOf(detail).getNextStartedActivity().getStringExtra("VIDEO_URL"));
        host.click(R.id.ll_help);
        // The order id from the extras is passed on to help as ORDER_ID.
        assertEquals("order-1", host.waitFor(HelpSupportActivity.class).getIntent().getStringExtra("ORDER_ID"));
    }
}
