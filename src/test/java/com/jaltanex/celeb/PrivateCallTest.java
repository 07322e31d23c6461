/*
 * Drives the private video call flow under Robolectric through AppHost: the tab with its intro
 * video, the request form, the booking and phone verification, the user's request list with its
 * status filter, and the two cases that stop a request. Each test signs in as an account whose
 * backend data sets the wallet and profile, opens the tab or the form, fills fields through
 * host.type, click and the choose helper, then checks the recorded request, the next screen and
 * the wallet balance. A fresh AppHost per test keeps the user, screens and recorded requests
 * apart.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.PrivateCallBookedActivity;
import com.jaltanex.celeb.activity.PrivateCallListActivity;
import com.jaltanex.celeb.activity.RequestPrivateCallActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentPrivateCall;
import com.jaltanex.celeb.models.BucketDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PrivateCallTest {

    /**
     * Created before and stopped after each test, as in the other screen tests.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in, opens the app to HomeScreen and shows the private-video-call tab as the tab pager creates it. */
    private void openPrivateCallTab(String email) {
        host.signIn(email);
        host.launch();
        host.tab("private-video-call");
        host.settle(100);
    }

    /** Signs in and opens the request form as the tab's button does. */
    private RequestPrivateCallActivity openForm(String email) {
        host.signIn(email);
        host.launch();
        RequestPrivateCallActivity.start(host.waitFor(HomeScreen.class));
        return host.waitFor(RequestPrivateCallActivity.class);
    }

    /**
     * Reads a view on host.current, the latest started screen; a view that is not a TextView
     * throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    /** Opens the popup of the given field and picks a row of it. */
    private void choose(int fieldId, int row) {
        host.click(fieldId);
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        host.settle(50);
    }

    @Test
    public void tabPlaysTheIntroAndBooksACallInTheChosenLanguageAndSlot() {
        openPrivateCallTab("vip.fan@example.com");
        // Sets the user's bucket to "epu" on the shared singleton after the tab has opened.
        SingletonUserInfo.getInstance().setUserBucket("epu");
        Player player = ((PlayerView) host.current.findViewById(R.id.playerView)).getPlayer();
        // The intro must reach the ready state with playWhenReady set, so it starts on its own
        // when the tab shows.
        assertTrue(host.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 3000));
        assertTrue(player.getPlayWhenReady());
        assertTrue(host.screenTexts().contains("Video call duration: 5 minutes"));

        host.click(R.id.ll_request_btn);
        RequestPrivateCallActivity form = host.waitFor(RequestPrivateCallActivity.class);
        // Email and phone come from the signed-in profile, and duration starts at the tab's
        // default of 5 minutes.
        assertEquals("vip.fan@example.com", text(R.id.et_email));
        assertEquals("9123456780", text(R.id.et_phone_num));
        assertEquals("5 minutes", text(R.id.tv_duration));
        choose(R.id.tv_pref_lang, 1);
        assertEquals("Hindi", text(R.id.tv_pref_lang));
        // Row 1 of the duration list changes the button's price to 1800 coins and is sent as
        // duration "10".
        choose(R.id.tv_duration, 1);
        assertEquals("Book now · coins 1800", text(R.id.tv_submit));
        host.type(R.id.et_write_message, "Would love to talk about your next film!");
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        host.click(R.id.ll_request_btn);

        host.waitFor(PrivateCallBookedActivity.class);
        BackendServer.Recorded request = host.backend.lastRequest("videocall/request");
        assertEquals("10", request.body.get("duration"));
        assertEquals("65a000000000000000000302", request.body.get("language_id"));
        assertTrue(text(R.id.tv_message).startsWith("Your 10 minute video call is booked."));
        // After booking, the form finishes and the wallet reads "3200".
        assertTrue(form.isFinishing());
        assertEquals("3200", SingletonUserInfo.getInstance().getWalletBalance());

        // The phone verification dialog: child 0 of its content is the input, child 1 the button;
        // the first tap with the phone number asks the backend for a code.
        ViewGroup verification = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) verification.getChildAt(0)).setText("9123456780");
        verification.getChildAt(1).performClick();
        assertTrue(host.idleUntil(() -> host.backend.otpFor("9123456780") != null, 5000));
        host.settle(100);
        ((EditText) verification.getChildAt(0)).setText("12345678901");
        verification.getChildAt(1).performClick();
        host.settle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) verification.getChildAt(0)).setText(host.backend.otpFor("9123456780"));
        verification.getChildAt(1).performClick();
        assertTrue(host.idleUntil(() -> SingletonUserInfo.getInstance().isMobileVerified(), 5000));
    }

    @Test
    public void myRequestsListTheUsersCalls() {
        openPrivateCallTab("vip.fan@example.com");
        host.click(R.id.tv_requests_btn);
        RecyclerView list = host.waitFor(PrivateCallListActivity.class).findViewById(R.id.rv_private_call_list);
        // The account has two calls, one "Pending" and one "Completed".
        assertTrue(host.idleUntil(() -> list.getChildCount() == 2, 5000));
        assertTrue(host.screenTexts().contains("10 minutes · 1800 coins"));
        assertTrue(host.screenTexts().contains("01 Apr 2024 | 12:20 PM"));
        assertTrue(host.screenTexts().contains("Pending"));
        assertTrue(host.screenTexts().contains("Completed"));

        // the filter menu asks for the chosen status and lists only those calls
        host.click(R.id.iv_filter);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the pending item, as a tap on it would.
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_pending));
        // The filter asks the backend again with txn_type "pending"; the list then holds one call
        // and no "Completed" row.
        assertTrue(host.idleUntil(() -> "pending".equals(host.backend.lastRequest("videocall/list").query.get("txn_type")), 5000));
        assertTrue(host.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertFalse(host.screenTexts().contains("Completed"));
    }

    @Test
    public void walletBelowThePriceLeadsToThePurchaseScreen() {
        // This account's wallet is below the call's price, so the form shows the recharge option
        // from the start.
        RequestPrivateCallActivity form = openForm("new.fan@example.com");
        assertTrue(form.findViewById(R.id.ll_recharge_now).isShown());
        host.type(R.id.et_phone_num, "9000012345");
        host.type(R.id.et_write_message, "Hello!");
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(true);
        host.click(R.id.ll_request_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(ActivityPurchaseCoins.class);
        assertNull(host.backend.lastRequest("videocall/request"));
    }

    @Test
    public void untickedTermsStopTheRequest() {
        openForm("vip.fan@example.com");
        host.type(R.id.et_write_message, "Hello!");
        // With the terms box left unticked, the tap only shows the toast.
        host.click(R.id.ll_request_btn);
        assertEquals("Please agree to the Terms & Conditions", ShadowToast.getTextOfLatestToast());
        // Settling first lets any request the tap might queue go out, so the null check below is
        // not passing just by being early.
        host.settle(200);
        assertNull(host.backend.lastRequest("videocall/request"));
    }
}
