/*
 * Robolectric tests for sign-in: email login on LoginActivity, validation, forgot password, email
 * OTP, signup, and LoginActivityNew's email, Facebook and Google paths, each checked against the
 * requests the backend recorded. Every LoginActivityNew opened goes into hosts so tearDown can
 * remove its FirebaseAuth listener. tearDown also signs out of Firebase and clears the Facebook
 * test account and the Google signed-in account, since that state is static and would otherwise
 * carry into the next test. A LoginActivityNew that appears without open() must be added to hosts
 * by hand.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.LoginActivity;
import com.jaltanex.celeb.activity.LoginActivityNew;
import com.jaltanex.celeb.activity.OTPActivity;
import com.jaltanex.celeb.activity.SignupActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

    private AppHost host;
    private final List<LoginActivityNew> hosts = new ArrayList<>();

    @Before
    public void setUp() {
        host = new AppHost();
        // a device always has an id; the sign-in requests carry it
    }

    @After
    public void tearDown() {
        // the activities of a test are never stopped, so their sign-in listeners are taken off here
        for (LoginActivityNew a : hosts) {
            // The listener is taken from each activity through
            // LoginActivityNew.getAuthStateListener.
            FirebaseAuth.getInstance().removeAuthStateListener(LoginActivityNew.getAuthStateListener(a));
        }
        FirebaseAuth.getInstance().signOut();
        LoginManager.setTestAccount(null, null);
        GoogleSignIn.setSignedInAccount(null);
        host.stop();
    }

    private Activity open(Class<? extends Activity> type) {
        Activity a = host.start(new Intent(RuntimeEnvironment.getApplication(), type));
        // Only LoginActivityNew instances are tracked, since only their listeners are removed in
        // tearDown.
        if (a instanceof LoginActivityNew) hosts.add((LoginActivityNew) a);
        return a;
    }

    private static List<String> texts(Dialog dialog) {
        // The texts are read from the dialog's whole decor view;
        // signupRegistersWithReferrerAndReturnsToLogin depends on their order when it reads item
        // 1.
        return AppHost.texts(dialog.getWindow().getDecorView());
    }

    /** Waits for the dialog that holds the given view (a progress dialog may show first). */
    private Dialog dialogWith(int id) {
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, 5000));
        return ShadowDialog.getLatestDialog();
    }

    private String error(int id) {
        // getError returns null when no error is set; converting it to a String lets assertEquals
        // compare it with the expected message.
        CharSequence e = ((EditText) host.current.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void emailLoginOpensHomeSignedIn() {
        open(LoginActivity.class);
        host.type(R.id.et_email, "demo@example.com");
        host.type(R.id.et_password, "demo1234");
        host.click(R.id.bt_login);
        host.waitFor(HomeScreen.class);

        BackendServer.Recorded login = host.backend.lastRequest("customers/auth/login");
        // An email login is sent with identity "email", and the demo account's wallet reads 500
        // once it succeeds.
        assertEquals("email", login.body.get("identity"));
        assertEquals("demo1234", login.body.get("password"));
        assertTrue(SingletonUserInfo.getInstance().isLoggedIn());
        assertEquals("500", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        open(LoginActivity.class);
        host.click(R.id.bt_login);
        // The email is checked first and the password only after it, and neither failed check
        // sends a login request.
        assertEquals("Please enter your email address", error(R.id.et_email));
        host.type(R.id.et_email, "demo@example.com");
        host.click(R.id.bt_login);
        assertEquals("Please enter your password", error(R.id.et_password));
        host.settle(200);
        assertNull(host.backend.lastRequest("customers/auth/login"));
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() {
        Activity login = open(LoginActivity.class);
        host.type(R.id.et_email, "demo@example.com");
        host.type(R.id.et_password, "wrong-pass");
        host.click(R.id.bt_login);
        assertTrue(host.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        // The toast shows the message the backend returned, and the app stays on the same login
        // activity, still signed out.
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current == login);
        assertFalse(SingletonUserInfo.getInstance().isLoggedIn());
    }

    @Test
    public void skipOpensHomeAsGuest() {
        open(LoginActivity.class);
        host.click(R.id.tv_skip);
        host.waitFor(HomeScreen.class);
        assertFalse(SingletonUserInfo.getInstance().isLoggedIn());
    }

    @Test
    public void forgotPasswordSendsTheTypedEmail() {
        open(LoginActivity.class);
        host.type(R.id.et_email, "demo@example.com");
        host.click(R.id.tv_forgot_password);
        Dialog forget = dialogWith(R.id.et_email_forget_password);
        // The forgot-password dialog is prefilled with the email already typed on the login
        // screen.
        assertEquals("demo@example.com", ((EditText) forget.findViewById(R.id.et_email_forget_password)).getText().toString());

        forget.findViewById(R.id.tv_reset_forget_password).performClick();
        Dialog message = dialogWith(android.R.id.message);
        // The email is sent as a query parameter, not in the body.
        assertEquals("demo@example.com", host.backend.lastRequest("customers/forgetpassword").query.get("email"));
        assertTrue(texts(message).contains("Password reset instructions have been sent to demo@example.com"));

        message.dismiss();
        host.settle(100);
        // Dismissing the confirmation message also closes the forgot-password dialog.
        assertFalse(forget.isShowing());
    }

    @Test
    public void emailOtpLoginOpensHome() {
        open(LoginActivity.class);
        host.type(R.id.et_email, "otp.fan@example.com");
        host.click(R.id.bt_getotp);
        host.waitFor(OTPActivity.class);
        // The backend creates the code asynchronously, so the test waits until otpFor returns it
        // before typing it in.
        assertTrue(host.idleUntil(() -> host.backend.otpFor("otp.fan@example.com") != null, 5000));
        assertEquals("login", host.backend.lastRequest("customers/requestotp").body.get("activity"));

        host.type(R.id.et_otp, host.backend.otpFor("otp.fan@example.com"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.click(R.id.bt_verify);
        host.waitFor(HomeScreen.class);
        assertEquals("email", host.backend.lastRequest("customers/verifyotp").body.get("identity"));
        assertEquals("otp.fan@example.com", SingletonUserInfo.getInstance().getUserData().email);
        // An OTP sign-in is stored in preferences with login_type "OTP".
        assertEquals("OTP", PPSharedPreference.getInstance().getPreferences().getString("login_type", ""));
    }

    private void fillSignup() {
        host.type(R.id.et_name, "Nina Fan");
        host.type(R.id.et_email, "nina@example.com");
        host.type(R.id.et_password, "nina123");
        // The 18+ box is toggled by a click, so calling fillSignup twice on the same screen would
        // untick it.
        host.click(R.id.cb_18yrs);
    }

    @Test
    public void signupRegistersWithReferrerAndReturnsToLogin() {
        // The referrer is stored before signup opens; registration must send it as
        // referrer_customer_id and then set it to an empty string.
        PPSharedPreference.getInstance().getPreferences().edit().putString("referrer_id", "fan42").apply();
        open(SignupActivity.class);
        // The test waits until the artist config is loaded before filling the form.
        assertTrue(host.idleUntil(() -> SingletonUserInfo.getInstance().getArtistConfig() != null, 5000));
        fillSignup();
        host.click(R.id.cb_terms);
        host.click(R.id.bt_verify_email);
        Dialog done = dialogWith(R.id.btn_done);

        BackendServer.Recorded register = host.backend.lastRequest("customers/register");
        assertEquals("Nina Fan", register.body.get("first_name"));
        assertEquals("fan42", register.body.get("referrer_customer_id"));
        // The null default shows the key is still present, holding an empty string, not removed.
        assertEquals("", PPSharedPreference.getInstance().getPreferences().getString("referrer_id", null));
        assertTrue(texts(done).contains("Registration successful"));
        // Item 1 is the text after the "Registration successful" heading.
        assertTrue(texts(done).get(1).startsWith("You have been rewarded 25 coins."));

        done.findViewById(R.id.btn_done).performClick();
        host.waitFor(LoginActivity.class);
    }

    @Test
    public void signupNeedsTheTermsAccepted() {
        open(SignupActivity.class);
        fillSignup();
        // cb_terms is never clicked here, so the form stops with the toast and sends no register
        // request.
        host.click(R.id.bt_verify_email);
        assertEquals("Please agree to the terms and conditions in order to continue", ShadowToast.getTextOfLatestToast());
        host.settle(200);
        assertNull(host.backend.lastRequest("customers/register"));
    }

    @Test
    public void loginActivityNewRegistersThenLogsIn() {
        Activity first = open(LoginActivityNew.class);
        host.click(R.id.tv_go_signup);
        host.type(R.id.et_signup_name, "Leo Fan");
        host.type(R.id.et_signup_email, "leo@example.com");
        host.type(R.id.et_signup_password, "leo12345");
        host.click(R.id.btn_signup);
        Dialog done = dialogWith(R.id.btn_done);
        assertEquals("leo@example.com", host.backend.lastRequest("customers/register").body.get("email"));

        done.findViewById(R.id.btn_done).performClick();
        // After Done, a new LoginActivityNew becomes current. It was not opened through open(), so
        // it is added to hosts by hand for tearDown.
        assertTrue(host.idleUntil(() -> host.current != first, 5000));
        hosts.add((LoginActivityNew) host.current);
        host.type(R.id.et_login_email, "leo@example.com");
        host.type(R.id.et_login_password, "leo12345");
        host.click(R.id.btn_login);
        host.waitFor(HomeScreen.class);
        assertEquals("email", host.backend.lastRequest("customers/auth/login").body.get("identity"));
        assertEquals("leo@example.com", SingletonUserInfo.getInstance().getUserData().email);
    }

    @Test
    public void loginActivityNewSignsInWithFacebook() throws Exception {
        // The Facebook test account's id is expected in the login request as facebook_id, with
        // identity "facebook".
        LoginManager.setTestAccount("fb-token", new JSONObject().put("id", "fb-7").put("first_name", "Effie").put("email", "effie@example.com"));
        open(LoginActivityNew.class);
        host.click(R.id.btn_login_facebook);
        host.waitFor(HomeScreen.class);
        BackendServer.Recorded login = host.backend.lastRequest("customers/auth/login");
        assertEquals("facebook", login.body.get("identity"));
        assertEquals("fb-7", login.body.get("facebook_id"));
    }

    @Test
    public void loginActivityNewSignsInWithGoogle() {
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-7", "g-token", "gina@example.com", "Gina Fan", null));
        Activity a = open(LoginActivityNew.class);
        host.click(R.id.btn_login_google);
        // The Google button starts an activity for a result. The test returns RESULT_OK with an
        // empty intent, so the email comes from the signed-in account set above, and the login
        // activity then finishes.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        host.waitFor(HomeScreen.class);
        assertTrue(a.isFinishing());
        BackendServer.Recorded login = host.backend.lastRequest("customers/auth/login");
        assertEquals("google", login.body.get("identity"));
        assertEquals("gina@example.com", login.body.get("email"));
    }
}
