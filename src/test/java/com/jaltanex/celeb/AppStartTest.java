/*
 * Drives app start-up end to end on Robolectric and checks where a launch lands: a first run, a
 * user who is past the guide, a referral deep link, and a stored signed-in user. Each test gets a
 * fresh AppHost, which tearDown stops. Before launching, a test sets what start-up will find
 * already stored: the "from_gide" flag, an auth token, or the singleton's user data. The splash
 * screen's route depends on that stored state.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.SplashActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.UserData;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Created new for every test in setUp and stopped in tearDown.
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

    @Test
    public void firstRunShowsGuideWhoseSkipOpensHome() {
        host.launch();
        host.waitFor(SplashActivity.class);
        // Waits up to 5000 ms for each of two things after the splash: the guide pager being
        // shown, and the artist config being stored in SingletonUserInfo.
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.guide_pager).isShown(), 5000));
        assertTrue("artist config stored", host.idleUntil(() -> SingletonUserInfo.getInstance().getArtistConfig() != null, 5000));

        androidx.viewpager.widget.ViewPager pager = host.current.findViewById(R.id.guide_pager);
        // Jumps straight to the last page without animation; getCount() - 1 is that page's index,
        // e.g. 2 for a three-page guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        host.settle(100);
        assertTrue(host.screenTexts().contains("Skip"));
        host.click(R.id.tvSkipGuideScreen);
        host.waitFor(HomeScreen.class);
        // Skipping must write false under "from_gide"; the default true makes the check fail if
        // the key was never written.
        assertEquals(false, PPSharedPreference.getInstance().getPreferences().getBoolean("from_gide", true));
    }

    @Test
    public void newUserAfterGuideReachesLogin() {
        // Marks the guide as already seen before launch, so start-up goes past it.
        PPSharedPreference.getInstance().getPreferences().edit().putBoolean("from_gide", false).apply();
        host.launch();
        host.waitFor(LoginActivityV2.class);
        // The first recorded backend request, index 0, must be the artist config fetch.
        assertEquals("artist config requested", "customers/artistconfig", host.backend.requests().get(0).path);
    }

    @Test
    public void referralLinkOpeningTheAppKeepsTheReferrer() {
        PPSharedPreference.getInstance().getPreferences().edit().putBoolean("from_gide", false).apply();
        // Enters through a deep link instead of a plain launch; its content_id is the value that
        // must end up stored as "referrer_id".
        host.openLink("celeb://open?deeplink=referral&content_id=fan42");
        host.waitFor(LoginActivityV2.class);
        // Read once the login screen shows, so the referrer is already stored before any sign-in;
        // the empty default makes a missing key fail.
        assertEquals("fan42", PPSharedPreference.getInstance().getPreferences().getString("referrer_id", ""));
    }

    @Test
    public void storedUserReachesHome() {
        // A token together with a user id stands for a stored session, and the test expects Home
        // with no login step in between.
        PPSharedPreference.getInstance().getPreferences().edit().putBoolean("from_gide", false)
                .putString("auth_token", "token").apply();
        UserData user = new UserData();
        user._id = "u1";
        SingletonUserInfo.getInstance().setUserData(user);
        host.launch();
        host.waitFor(HomeScreen.class);
    }
}
