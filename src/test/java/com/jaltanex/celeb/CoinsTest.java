/*
 * Robolectric tests of the coin wallet against a recording BackendServer, signed in as the demo
 * user with a starting balance of 500. They open the wallet and the Paytm and Google Play pack
 * screens and answer purchases as paid or unpaid through static flags on the payment SDK classes.
 * Each test then checks the screen, the request bodies the backend recorded, the locally cached
 * balance and the balance the server reports. The history tests page through the ledger, expand
 * entries and filter it. Each test gets a fresh AppHost; tearDown resets the payment flags and
 * stops the host so that no outcome leaks into the next test.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.DialogBuyCoins;
import com.jaltanex.celeb.activity.PaytmPkgActivity;
import com.jaltanex.celeb.activity.TransactionDetailsActivity;
import com.jaltanex.celeb.activity.WalletActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentDiamonds;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private AppHost host;
    /**
     * Application context from Robolectric, used to build intents and to send the balance
     * broadcast.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        host = new AppHost();
        // Sign-in comes before any screen opens because the wallet's server calls carry the
        // signed-in user's auth token.
        host.signIn("demo@example.com");
    }

    @After
    public void tearDown() {
        // The paid flags are static and outlive a single test in the same JVM, so they go back to
        // unpaid after each one.
        PaytmPGService.setTestOutcomePaid(false);
        IInAppBillingService.setTestOutcomePaid(false);
        host.stop();
    }

    private String text(int id) {
        // Reads from whichever activity host.current points at; a wrong id gives a
        // NullPointerException, and a view that is not a TextView gives a ClassCastException.
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    /** The balance the server keeps for the signed-in user. */
    private long serverBalance() throws Exception {
        // Calls the backend synchronously through the app's own Retrofit API, with the current
        // auth token, and parses the coins string as a long; it bypasses the cached value so the
        // two can be compared.
        return Long.parseLong(PostApiClient.getApi().getCoinsXp(SingletonUserInfo.getInstance().getAuthToken(), "1.0.0").execute().body().data.coins);
    }

    private RecyclerView list(int id) {
        RecyclerView list = host.current.findViewById(id);
        // Waits until the adapter has items and the RecyclerView has laid out children, so
        // findViewHolderForAdapterPosition can return a holder; the wait's result is not asserted,
        // so a timeout surfaces later as a null holder.
        host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 5000);
        return list;
    }

    private void tapRow(RecyclerView list, int position, int viewId) {
        // Spaces taps two seconds apart on the app's clock before every row tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.scrollToPosition(position);
        // Idling after the scroll lets layout bind the row; without it, the holder lookup on the
        // next line can return null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(viewId).performClick();
        // Runs the work the click posted to the main looper before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every recorded request whose path matches exactly, so a new request can be told apart
     * from earlier ones.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (BackendServer.Recorded r : host.backend.requests()) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    private WalletActivity openWallet() {
        WalletActivity wallet = (WalletActivity) host.start(new Intent(app, WalletActivity.class));
        // 500 is the demo user's starting balance, so the coins tab has loaded once it shows that
        // value.
        assertTrue(host.idleUntil(() -> "500".equals(text(R.id.tvXpCount)), 5000));
        return wallet;
    }

    /** In a Paytm build the coins tab shows the Paytm row, which lists the packs for Paytm. */
    private RecyclerView openPaytmPacks(WalletActivity wallet) {
        // The coins tab is the first fragment of the pager; passing true to updateWalletVisibility
        // switches it to the Paytm row that this build otherwise hides.
        FragmentDiamonds coins = (FragmentDiamonds) wallet.getSupportFragmentManager().getFragments().get(0);
        coins.updateWalletVisibility(true);
        host.click(R.id.layoutPaytmWallet);
        host.waitFor(PaytmPkgActivity.class);
        // The pack screen reads the same balance of 500 before any purchase.
        assertEquals("500", text(R.id.tvWalletBalance));
        return list(R.id.rcv);
    }

    @Test
    public void walletShowsBalanceAndRefreshesWhenBalanceChanges() {
        openWallet();
        // this is a Google Play build: the Play row shows, the Paytm row does not
        assertEquals(View.GONE, host.current.findViewById(R.id.layoutPaytmWallet).getVisibility());
        assertEquals(View.VISIBLE, host.current.findViewById(R.id.layoutGoogleWallet).getVisibility());

        // The count is taken before the broadcast so that the wait below only passes on a fresh
        // balance request, not the one made when the wallet opened.
        int asked = requestsTo("customers/getcoinsxp");
        app.sendBroadcast(new Intent("balanceUpdated"));
        // The "balanceUpdated" broadcast must make the wallet ask customers/getcoinsxp again
        // within five seconds.
        assertTrue(host.idleUntil(() -> requestsTo("customers/getcoinsxp") > asked, 5000));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The Google Play row leads to ActivityPurchaseCoins.
        host.click(R.id.tvGoogleWallet);
        host.waitFor(ActivityPurchaseCoins.class);
    }

    @Test
    public void paytmUnpaidAnswerLeavesBalance() throws Exception {
        RecyclerView packs = openPaytmPacks(openWallet());
        // The first pack is priced "INR 99"; the checksum below must carry the same amount, 99.
        assertEquals("INR 99", ((TextView) packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvBuyCoins)).getText().toString());

        tapRow(packs, 0, R.id.tvBuyCoins);
        // The unpaid answer has been handled once both the capture request and an alert dialog
        // exist.
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/passbook/capturepaytmorder") != null
                && ShadowAlertDialog.getLatestAlertDialog() != null, 10000));

        BackendServer.Recorded checksum = host.backend.lastRequest("paytm/generatechecksum/prod");
        assertEquals("99", checksum.body.get("TXN_AMOUNT"));
        // The checksum request names the signed-in user as CUST_ID and carries an ApiKey header;
        // the capture request that follows reuses its ORDER_ID.
        assertEquals(SingletonUserInfo.getInstance().getUserData()._id, checksum.body.get("CUST_ID"));
        assertNotNull(checksum.headers.get("ApiKey"));
        BackendServer.Recorded capture = host.backend.lastRequest("customers/passbook/capturepaytmorder");
        assertEquals(checksum.body.get("ORDER_ID"), capture.body.get("ORDER_ID"));
        // An unpaid answer is still captured, with the decline reason in failed_payload.
        assertTrue(capture.body.get("failed_payload").contains("declined"));

        assertTrue(host.current instanceof PaytmPkgActivity);
        // Nothing is credited: the cache and the server both stay at 500, and the newest ledger
        // row closes at 500 without an "added" entry.
        assertEquals("500", SingletonUserInfo.getInstance().getWalletBalance());
        assertEquals(500, serverBalance());
        List<String> newest = AppHost.texts(history().findViewHolderForAdapterPosition(0).itemView);
        assertTrue(newest.contains("Closing Balance: 500") && !newest.contains("added"));
    }

    @Test
    public void paytmChecksumThatFailsShowsTheError() {
        RecyclerView packs = openPaytmPacks(openWallet());
        // With the backend stopped, the checksum call fails and the app must show its generic
        // error dialog while staying on the pack screen.
        host.backend.stop();
        tapRow(packs, 0, R.id.tvBuyCoins);
        assertTrue(host.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Something went wrong. Please try again."), 10000));
        assertTrue(host.current instanceof PaytmPkgActivity);
    }

    @Test
    public void historyShowsASpendWithItsBalances() {
        // Launches the home screen and opens the direct line tab, then waits for its message
        // history so that sending is possible.
        host.launch();
        host.tab("directline");
        assertTrue(host.idleUntil(() -> host.backend.requests().stream().anyMatch(r -> r.path.startsWith("directline/messagehistory/")), 10000));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.type(R.id.edt_message, "Hello!");
        host.click(R.id.lly_send_msg);
        // One direct line message costs 20 coins, so the balance goes from 500 to 480.
        assertTrue(host.idleUntil(() -> "480".equals(SingletonUserInfo.getInstance().getWalletBalance()), 5000));
        RecyclerView ledger = history();
        // Tapping the newest ledger row expands it to show the balance before the spend.
        tapRow(ledger, 0, R.id.linear_parent);
        List<String> newest = AppHost.texts(ledger.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(newest.toString(), newest.containsAll(List.of("paid", "20", "Closing Balance: 480", "Before Txn Coins Balance : 500")));
    }

    /** The wallet's history tab, newest entry first. */
    private RecyclerView history() {
        // Each call starts a new WalletActivity; page 1 of wallet_pager is the history tab.
        host.start(new Intent(app, WalletActivity.class));
        ((ViewPager) host.current.findViewById(R.id.wallet_pager)).setCurrentItem(1);
        return list(R.id.rvPurchaseCoins);
    }

    @Test
    public void paytmPaidAnswerCreditsCoins() throws Exception {
        // The Paytm SDK will answer this purchase as paid.
        PaytmPGService.setTestOutcomePaid(true);
        // the wallet is driven by hand here so that it can be paused and resumed around the purchase
        ActivityController<WalletActivity> walletScreen = Robolectric.buildActivity(WalletActivity.class, new Intent(app, WalletActivity.class)).setup();
        host.current = walletScreen.get();
        assertTrue(host.idleUntil(() -> "500".equals(text(R.id.tvXpCount)), 5000));
        // Pausing the wallet before the pack screen opens lets the later resume exercise the
        // wallet's refresh on return.
        walletScreen.pause();
        tapRow(openPaytmPacks(walletScreen.get()), 0, R.id.tvBuyCoins);
        assertTrue(host.idleUntil(() -> "Transaction successful".equals(ShadowToast.getTextOfLatestToast()), 10000));

        BackendServer.Recorded capture = host.backend.lastRequest("customers/passbook/capturepaytmorder");
        assertNull(capture.body.get("failed_payload"));
        // The capture names the first pack's id and its price of 99, with no failed_payload.
        assertEquals("65a000000000000000000301", capture.body.get("package_id"));
        assertEquals("99", capture.body.get("transaction_price"));
        assertTrue(host.current.isFinishing());
        // The pack adds 100 coins: 500 becomes 600, both in the cache and on the server.
        assertEquals("600", SingletonUserInfo.getInstance().getWalletBalance());
        assertEquals(600, serverBalance());

        // back on the wallet, the coins tab shows the new balance
        host.current = walletScreen.resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.idleUntil(() -> "600".equals(text(R.id.tvXpCount)), 5000));
    }

    @Test
    public void playUnpaidAnswerLeavesBalance() throws Exception {
        // the intent the recharge prompts send
        host.start(new Intent(app, ActivityPurchaseCoins.class));
        RecyclerView packs = list(R.id.rcv);
        // The Play pack list has three packs, one labelled "Best value".
        assertEquals(3, packs.getAdapter().getItemCount());
        assertTrue(host.screenTexts().contains("Best value"));

        tapRow(packs, 1, R.id.tvBuyCoins);
        // The unpaid default makes the billing service cancel, which shows this toast; the settle
        // then confirms that no capture request follows.
        assertEquals("Unable to buy item (response: User Canceled)", ShadowToast.getTextOfLatestToast());
        host.settle(300);
        assertNull(host.backend.lastRequest("customers/passbook/captureandroidorder/v2"));
        assertEquals("500", text(R.id.tvWalletBalance));
        assertEquals(500, serverBalance());
    }

    @Test
    public void playPaidAnswerFromLiveRoomCreditsCoins() throws Exception {
        // The billing service will answer this purchase as paid.
        IInAppBillingService.setTestOutcomePaid(true);
        // the intent the live room's "get coins" sends
        host.start(new Intent(app, DialogBuyCoins.class));
        // The second pack from the live room's dialog adds 550 coins: 500 becomes 1050.
        tapRow(list(R.id.rcv), 1, R.id.tvBuyCoins);
        assertTrue(host.idleUntil(() -> "Transaction successful".equals(ShadowToast.getTextOfLatestToast()), 5000));

        BackendServer.Recorded capture = host.backend.lastRequest("customers/passbook/captureandroidorder/v2");
        assertEquals("65a000000000000000000302", capture.body.get("package_id"));
        // A paid Play purchase must send its purchase token, so the capture body cannot be empty
        // there.
        assertFalse(capture.body.get("purchase_token").isEmpty());
        assertTrue(host.current.isFinishing());
        assertEquals("1050", SingletonUserInfo.getInstance().getWalletBalance());
        assertEquals(1050, serverBalance());
    }

    @Test
    public void ledgerPagesExpandsAndOpensTransactionDetails() {
        openWallet();
        ((ViewPager) host.current.findViewById(R.id.wallet_pager)).setCurrentItem(1);
        RecyclerView ledger = list(R.id.rvPurchaseCoins);
        BackendServer.Recorded first = host.backend.lastRequest("customers/passbook");
        // The ledger starts at page 1.
        assertEquals("1", first.query.get("page"));
        // ten entries and the row that stands for the next page
        assertEquals(11, ledger.getAdapter().getItemCount());

        ledger.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Scrolling to the footer at position 10 loads page 2; 12 items means ten from page 1 and
        // two from page 2, with no footer left after them.
        assertTrue(host.idleUntil(() -> ledger.getAdapter().getItemCount() == 12, 5000));
        assertEquals("2", host.backend.lastRequest("customers/passbook").query.get("page"));
        // the first entry of the second page stands where the footer stood, and shows
        ledger.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.texts(ledger.findViewHolderForAdapterPosition(10).itemView).contains("Backstage photos"));

        // a spending entry opens its balances in place
        tapRow(ledger, 0, R.id.linear_parent);
        // The first ledger row is a spend that expands to show 510 as the balance before it.
        assertTrue(host.screenTexts().contains("Before Txn Coins Balance : 510"));

        // a coin pack entry opens the transaction details
        tapRow(ledger, 11, R.id.linear_parent);
        host.waitFor(TransactionDetailsActivity.class);
        assertEquals("Payment Successful", text(R.id.tv_txn_title));
        assertEquals("499 INR", text(R.id.tvTxnAmount));
        assertEquals("Paid via Wallet (paytm)", text(R.id.tv_paid_via));
        assertEquals("130", text(R.id.tvPreWalletBalance));
        // The pack took the balance from 130 to 680 and was paid with 499 INR through paytm.
        assertEquals("680", text(R.id.tvCurrentWalletBalance));
    }

    @Test
    public void ledgerFilterAsksForPurchasesOnly() {
        openWallet();
        ((ViewPager) host.current.findViewById(R.id.wallet_pager)).setCurrentItem(1);
        list(R.id.rvPurchaseCoins);
        host.click(R.id.iv_filter);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener with the "purchased" item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_purchased));
        // The purchased filter asks the passbook again with txn_type "added".
        assertTrue(host.idleUntil(() -> "added".equals(host.backend.lastRequest("customers/passbook").query.get("txn_type")), 5000));
        RecyclerView ledger = host.current.findViewById(R.id.rvPurchaseCoins);
        // the paid pack (the failed one is not a purchase), and the row that stands for the next page
        assertTrue(host.idleUntil(() -> ledger.getAdapter().getItemCount() == 2, 5000));
        assertTrue(host.screenTexts().contains("Closing Balance: 680"));
    }
}
