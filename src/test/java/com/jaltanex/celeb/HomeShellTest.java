/*
 * Robolectric tests for the HomeScreen shell: the side drawer, the header wallet and the tab pager
 * built from the user's buckets. setUp signs in the demo user, launches to HomeScreen and waits
 * until the bucket list is stored in SingletonUserInfo, because both the drawer and the tabs are
 * built from it. openDrawer, tapDrawerRow and pager give the tests a shared way to reach those
 * views. Tests that open another screen and then keep working on Home set host.current back to
 * Home themselves.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.activity.AskActivity;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.MusicActivity;
import com.jaltanex.celeb.activity.ReferAndEarnActivity;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.SplashActivity;
import com.jaltanex.celeb.activity.TopFanActivity;
import com.jaltanex.celeb.activity.WalletActivity;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentCustomViewPager;
import com.jaltanex.celeb.fragment.FragmentDirectLine;
import com.jaltanex.celeb.fragment.FragmentPrivateCall;
import com.jaltanex.celeb.fragment.FragmentShutterUp;
import com.jaltanex.celeb.fragment.FragmentSocialFeeds;
import com.jaltanex.celeb.fragment.FragmentVideos;
import com.jaltanex.celeb.fragment.GreetingsParentFragment;
import com.jaltanex.celeb.homepage.FragmentHome;
import com.jaltanex.celeb.wardrobe.FragmentWardrobe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class HomeShellTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.signIn("demo@example.com");
        host.launch();
        host.waitFor(HomeScreen.class);
        // The buckets arrive from the backend after launch, so the test waits up to 5000 for the
        // list to become non-null before it touches any tab or drawer row.
        assertTrue("menu buckets fetched", host.idleUntil(() -> SingletonUserInfo.getInstance().getBucketDetailsList() != null, 5000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openDrawer() {
        host.click(R.id.iv_menu);
        // The pause lets the drawer open before its rows are read or clicked.
        host.settle(400);
    }

    private void tapDrawerRow(String text) {
        openDrawer();
        RecyclerView menu = host.current.findViewById(R.id.rv_nav_menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // RecyclerView creates holders only for laid-out rows. Each position is scrolled into
            // view and given time to lay out, otherwise findViewHolderForAdapterPosition returns
            // null and .itemView throws.
            menu.scrollToPosition(i);
            host.settle(40);
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (AppHost.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        // Reaching the end of the adapter without a match fails the test and names the missing
        // row.
        throw new AssertionError("no drawer row " + text);
    }

    @Test
    public void drawerShowsUserAndBalanceAndOpensItsScreens() {
        openDrawer();
        assertTrue(host.screenTexts().contains("Demo Fan"));
        // The balance fills in after the drawer opens, so the test waits for it rather than
        // asserting at once.
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("500"), 5000));
        host.settle(200);

        tapDrawerRow("MUSIC");
        host.waitFor(MusicActivity.class);
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("First Light · The Artist"), 5000));
    }

    @Test
    public void headerShowsTheWalletOnReturnFromAScreenThatSpent() {
        HomeScreen home = (HomeScreen) host.current;
        android.widget.TextView coins = home.findViewById(R.id.tv_coins);
        assertTrue(host.idleUntil(() -> "500".contentEquals(coins.getText()), 5000));
        // a wardrobe purchase sets the wallet and sends no "balanceUpdated"
        SingletonUserInfo.getInstance().setWalletBalance("440");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals("440", coins.getText().toString());
    }

    @Test
    public void fixedDrawerItemsOpenReferralAndAskScreens() {
        HomeScreen home = (HomeScreen) host.current;
        host.click(R.id.tv_nav_refer);
        host.waitFor(ReferAndEarnActivity.class);
        // host.current is pointed back at Home so the drawer clicks below find Home's views; the
        // referral screen is still open above it.
        host.current = home;
        host.settle(100);
        tapDrawerRow("ASK");
        host.waitFor(AskActivity.class);
    }

    private FragmentCustomViewPager pager() {
        // The pager fragment is added to home_container after launch, so the lookup is polled
        // until it returns a FragmentCustomViewPager.
        assertTrue(host.idleUntil(() -> ((androidx.fragment.app.FragmentActivity) host.current).getSupportFragmentManager()
                .findFragmentById(R.id.home_container) instanceof FragmentCustomViewPager, 5000));
        return (FragmentCustomViewPager) ((androidx.fragment.app.FragmentActivity) host.current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    @Test
    public void oneTabPerBucketEachOpeningItsScreen() {
        FragmentCustomViewPager pager = pager();
        host.settle(300);
        // The expected order is one fragment per bucket, and classes are compared exactly, so a
        // subclass in any slot fails the check.
        java.util.List<Class<?>> expected = java.util.Arrays.asList(FragmentHome.class, FragmentSocialFeeds.class, FragmentShutterUp.class,
                FragmentVideos.class, FragmentPrivateCall.class, GreetingsParentFragment.class, FragmentDirectLine.class, FragmentWardrobe.class);
        assertEquals(expected.size(), pager.getFragments().size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), pager.getFragments().get(i).getClass());
        }
        assertEquals("Videos", ((android.widget.TextView) pager.tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tv_tab_name)).getText().toString());
        // Index 6 is FragmentDirectLine in the list above; selecting it must make the pager switch
        // to that item and send a directline/createroom request.
        pager.tabLayout.getTabAt(6).select();
        host.settle(300);
        assertEquals(6, pager.viewPager.getCurrentItem());
        assertTrue("direct line room opened", host.backend.lastRequest("directline/createroom") != null);
    }

    @Test
    public void lowBalanceBannerOffersRecharge() {
        // The default threshold of 1000 is set before a new HomeScreen starts. The demo balance of
        // 500 is below it, so the banner shows. A balance of 2000 hides the banner, and 20 shows
        // it again, each after a "balanceUpdated" broadcast makes the pager check again.
        java.util.Map<String, Object> config = new java.util.HashMap<>();
        config.put("low_balance_alert_key", "1000");
        RazrApplication.remoteConfig.setDefaults(config);
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class));
        FragmentCustomViewPager pager = pager();
        assertTrue(host.idleUntil(() -> pager.balanceAlertLayout.isShown(), 5000));
        SingletonUserInfo.getInstance().setWalletBalance("2000");
        host.current.sendBroadcast(new Intent("balanceUpdated"));
        assertTrue(host.idleUntil(() -> !pager.balanceAlertLayout.isShown(), 5000));
        SingletonUserInfo.getInstance().setWalletBalance("20");
        host.current.sendBroadcast(new Intent("balanceUpdated"));
        assertTrue(host.idleUntil(() -> pager.balanceAlertLayout.isShown(), 5000));
        pager.rechargeText.performClick();
        host.waitFor(ActivityPurchaseCoins.class);
    }

    @Test
    public void webShopOpensTheConfiguredPage() {
        openDrawer();
        host.click(R.id.tv_nav_shop);
        host.waitFor(WebLinkActivity.class);
        // The shop page address comes from configuration and reaches WebLinkActivity as the webURL
        // extra.
        assertEquals("https://content-cdn.example/shop", host.current.getIntent().getStringExtra("webURL"));
    }

    @Test
    public void drawerGridShowsEachBucketByNameAndWalletOpensItsHistory() {
        HomeScreen home = (HomeScreen) host.current;
        openDrawer();
        RecyclerView grid = host.current.findViewById(R.id.rv_menu_grid);
        // The grid's texts are read in adapter order, so index 1 is TOP FANS.
        assertEquals(java.util.Arrays.asList("ASK", "TOP FANS", "MUSIC", "STORIES"), AppHost.texts(grid));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_grid_icon).performClick();
        host.waitFor(TopFanActivity.class);
        host.current = home;
        host.click(R.id.tv_nav_wallet);
        host.waitFor(WalletActivity.class);
    }

    @Test
    public void pushDeepLinkBringsItsTabToFront() {
        pager();
        // The deep link goes through SplashActivity and must end on tab index 3, which the tab
        // test shows is Videos.
        host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("deeplink", "videos").putExtra("field_Id", "NA"));
        host.waitFor(HomeScreen.class);
        FragmentCustomViewPager pager = pager();
        assertTrue(host.idleUntil(() -> pager.viewPager.getCurrentItem() == 3, 5000));
    }

    @Test
    public void ratingFailureIsToldToTheUser() {
        // The toast is checked right after the click, with no wait.
        host.click(R.id.tv_nav_rate);
        assertEquals("Rating Failed", ShadowToast.getTextOfLatestToast());
    }
}
