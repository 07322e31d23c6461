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
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        host.signIn("demo@example.com");
        host.launch();
        host.waitFor(HomeScreen.class);
        assertTrue("menu buckets fetched", host.idleUntil(() -> SingletonUserInfo.getInstance().getBucketDetailsList() != null, 5000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openDrawer() {
        host.click(R.id.iv_menu);
        host.settle(400);
    }

    private void tapDrawerRow(String text) {
        openDrawer();
        RecyclerView menu = host.current.findViewById(R.id.rv_nav_menu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            host.settle(40);
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (AppHost.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    @Test
    public void drawerShowsUserAndBalanceAndOpensItsScreens() {
        openDrawer();
        assertTrue(host.screenTexts().contains("Demo Fan"));
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("500"), 5000));
        host.settle(200);

        tapDrawerRow("MUSIC");
        host.waitFor(MusicActivity.class);
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("First Light · The Artist"), 5000));
    }

    @Test
    public void fixedDrawerItemsOpenReferralAndAskScreens() {
        HomeScreen home = (HomeScreen) host.current;
        host.click(R.id.tv_nav_refer);
        host.waitFor(ReferAndEarnActivity.class);
        host.current = home;
        host.settle(100);
        tapDrawerRow("ASK");
        host.waitFor(AskActivity.class);
    }

    @Test
    public void ratingFailureIsToldToTheUser() {
        host.click(R.id.tv_nav_rate);
        assertEquals("Rating Failed", ShadowToast.getTextOfLatestToast());
    }
}
