/*
 * Robolectric tests that drive the app's sign-in screens through AppHost and check what reaches
 * the in-process BackendServer. Setup launches the app and waits on LoginActivityV2, so every test
 * starts on the login screen. Each test types into fields or seeds a social account, then clicks.
 * It then checks the request the backend recorded and the resulting screen, preferences and
 * SingletonUserInfo. Calls to nextTap come before the first click on Next or a login button.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.jaltanex.celeb.profilegamification.OtpVerificationActivityV2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/**
 * Robolectric runs activities, dialogs, toasts and the shadow clock inside the JVM, which is what
 * nextTap and the ShadowDialog and ShadowToast lookups rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A fresh host per test, created in setUp and stopped in tearDown, so no activity is carried
     * between tests.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Written before launch so that startup reads false for this flag. The launch then waits
        // on LoginActivityV2.
        PPSharedPreference.getInstance().getPreferences().edit().putBoolean("from_gide", false).apply();
        host.launch();
        host.waitFor(LoginActivityV2.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Two seconds is more than the one-second window, so the click that follows counts as a new
     * tap.
     */
    private void nextTap() {
        // taps closer than a second apart count as one
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    @Test
    public void emailOtpSignInReachesHome() {
        // The stored referrer should travel as referrer_customer_id on the OTP request. The stored
        // value should then be cleared, as the assertions below expect.
        PPSharedPreference.getInstance().getPreferences().edit().putString("referrer_id", "fan42").apply();
        // Mixed case on purpose: the request and the user record are both expected to hold the
        // lowercased address.
        host.type(R.id.et_email, "New.Fan@Example.com");
        assertTrue(host.current.findViewById(R.id.btn_next).isEnabled());
        nextTap();
        host.click(R.id.btn_next);
        host.waitFor(OtpVerificationActivityV2.class);

        BackendServer.Recorded otpRequest = host.backend.lastRequest("customers/requestotp");
        assertEquals("new.fan@example.com", otpRequest.body.get("email"));
        assertEquals("fan42", otpRequest.body.get("referrer_customer_id"));
        assertEquals("", PPSharedPreference.getInstance().getPreferences().getString("referrer_id", ""));

        // a referrer that arrives while the code is typed goes with the verify request
        PPSharedPreference.getInstance().getPreferences().edit().putString("referrer_id", "fan43").apply();
        // The code is looked up under the lowercased address, the same key the request carried.
        host.type(R.id.otp_input, host.backend.otpFor("new.fan@example.com"));
        host.click(R.id.btn_verify);
        host.waitFor(HomeScreen.class);

        assertEquals("login", host.backend.lastRequest("customers/login/verifyotp").body.get("activity"));
        assertEquals("fan43", host.backend.lastRequest("customers/login/verifyotp").body.get("referrer_customer_id"));
        assertTrue(SingletonUserInfo.getInstance().isLoggedIn());
        assertEquals("new.fan@example.com", SingletonUserInfo.getInstance().getUserData().email);
        // Balance as a string after signup, which includes the reward announced in the dialog
        // checked next.
        assertEquals("125", SingletonUserInfo.getInstance().getWalletBalance());
        android.app.Dialog reward = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("signup reward shown on HomeScreen", AppHost.texts(reward.getWindow().getDecorView()).contains("You have earned 25 coins!"));
        // the wallet history lists the bonus as coins received
        host.start(new Intent(host.current, com.jaltanex.celeb.activity.WalletActivity.class));
        ((androidx.viewpager.widget.ViewPager) host.current.findViewById(R.id.wallet_pager)).setCurrentItem(1);
        // idleUntil returns false after 5000 ms, so the assert fails if the history tab never
        // shows both texts.
        assertTrue(host.idleUntil(() -> host.screenTexts().containsAll(java.util.List.of("received", "Welcome bonus")), 5000));
    }

    @Test
    public void mobileNumberNeedsTenDigitsAndUsesChosenCountryCode() {
        host.click(R.id.rb_phone);
        // Five digits keep Next disabled and ten enable it, which pins the ten-digit rule.
        host.type(R.id.et_phone, "98765");
        assertFalse(host.current.findViewById(R.id.btn_next).isEnabled());
        host.type(R.id.et_phone, "9123456789");
        assertTrue(host.current.findViewById(R.id.btn_next).isEnabled());

        host.click(R.id.tv_phone_code);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.findViewById(R.id.lv_countries);
        // Clicks the second row of the country list (position 1), which the test expects to be +1.
        // The OTP request must then carry that code, not a default.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("+1", ((android.widget.TextView) host.current.findViewById(R.id.tv_phone_code)).getText().toString());

        nextTap();
        host.click(R.id.btn_next);
        host.waitFor(OtpVerificationActivityV2.class);
        BackendServer.Recorded otpRequest = host.backend.lastRequest("customers/requestotp");
        assertEquals("mobile", otpRequest.body.get("identity"));
        assertEquals("+1", otpRequest.body.get("mobile_code"));
    }

    @Test
    public void invalidEmailKeepsNextDisabledAndWrongOtpIsRefused() {
        host.type(R.id.et_email, "not-an-email");
        assertFalse(host.current.findViewById(R.id.btn_next).isEnabled());

        host.type(R.id.et_email, "fan@example.com");
        nextTap();
        host.click(R.id.btn_next);
        Activity otp = host.waitFor(OtpVerificationActivityV2.class);
        String right = host.backend.otpFor("fan@example.com");
        // Picks a six-digit code that always differs from the issued one: 222222 if the real code
        // is 111111, otherwise 111111.
        String wrong = right.equals("111111") ? "222222" : "111111";
        host.type(R.id.otp_input, wrong);
        host.click(R.id.btn_verify);
        // The result is not asserted here; if the wait times out, the toast assertion below fails
        // instead.
        host.idleUntil(() -> host.backend.lastRequest("customers/login/verifyotp") != null && ShadowToast.getLatestToast() != null, 5000);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // Reference comparison: still the same OtpVerificationActivityV2 instance, so no
        // navigation happened.
        assertTrue(host.current == otp);
        assertFalse(SingletonUserInfo.getInstance().isLoggedIn());
    }

    @Test
    public void facebookSignInGoesThroughSocialLogin() throws Exception {
        // The profile's id is expected to arrive at the backend as facebook_id.
        JSONObject profile = new JSONObject().put("id", "fb-1").put("email", "fb.fan@example.com").put("first_name", "Fb");
        LoginManager.setTestAccount("fb-token", profile);
        nextTap();
        host.click(R.id.btn_facebook_login);
        host.waitFor(HomeScreen.class);
        BackendServer.Recorded social = host.backend.lastRequest("customers/sociallogin");
        assertEquals("facebook", social.body.get("identity"));
        assertEquals("fb-1", social.body.get("facebook_id"));
        assertEquals("facebook", PPSharedPreference.getInstance().getLoginType());
    }

    @Test
    public void googleSignInGoesThroughSocialLogin() {
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-1", "g-token", "g.fan@example.com", "G Fan", null));
        nextTap();
        host.click(R.id.btn_google_login);
        // Takes the intent the Google button started for a result. It returns RESULT_OK with an
        // empty data intent, as if the user came back from the sign-in screen.
        Intent signIn = org.robolectric.Shadows.shadowOf(host.current).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(host.current).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        host.waitFor(HomeScreen.class);
        BackendServer.Recorded social = host.backend.lastRequest("customers/sociallogin");
        assertEquals("google", social.body.get("identity"));
        assertEquals("g.fan@example.com", social.body.get("email"));
    }

    @Test
    public void cancelledFacebookSignInStaysOnLogin() {
        // With no token or profile set, the click should end without reaching the backend or
        // leaving the login screen.
        LoginManager.setTestAccount(null, null);
        nextTap();
        host.click(R.id.btn_facebook_login);
        // Gives posted work 300 ms to run, so that the absence of a sociallogin request below
        // means something.
        host.settle(300);
        assertTrue(host.current instanceof LoginActivityV2);
        assertNull(host.backend.lastRequest("customers/sociallogin"));
    }
}
