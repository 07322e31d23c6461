/*
 * Tests the profile area: editing with and without a camera picture, badges, rating and sharing,
 * the avatar viewer, password change, logout, mobile verification through the gamification
 * screens, the top fans board, referral by SMS, help requests and asking the artist a question.
 * Each test runs on a fresh AppHost. Most tests start from openProfile, which signs in, launches
 * home and opens the profile. The camera tests also fake a camera app and answer its result by
 * hand through the activity's shadow.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.celeb.activity.AskActivity;
import com.jaltanex.celeb.activity.DialogActivity;
import com.jaltanex.celeb.activity.HelpSupportActivity;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.activity.ProfileActivityNew;
import com.jaltanex.celeb.activity.ReferAndEarnActivity;
import com.jaltanex.celeb.activity.TopFanActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.jaltanex.celeb.profilegamification.OtpVerificationDuringGamificationActivity;
import com.jaltanex.celeb.profilegamification.ProfileGamificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The sign-in email, which the profile shows as its Id and the help request sends.
     */
    private static final String EMAIL = "demo@example.com";
    private AppHost host;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // the file provider keeps its folders in a static cache; each test has its own folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signed in (as the email login leaves it), home open, then the profile as the drawer and comment screens open it. */
    private ProfileActivityNew openProfile() {
        host.signIn(EMAIL);
        // Sets the login type that an email login would leave behind.
        PPSharedPreference.getInstance().getPreferences().edit().putString("login_type", "email").apply();
        host.launch();
        host.waitFor(HomeScreen.class);
        // The profile is started over the home screen, as the drawer does.
        return (ProfileActivityNew) host.start(ProfileActivityNew.createIntent());
    }

    private Dialog dialogWith(int id) {
        // Polls until the latest dialog holds the given view, so the caller gets the dialog that
        // is open at that moment.
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, 5000));
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private boolean toastShown(String text) {
        // Polls because some toasts appear only after a backend reply.
        return host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static void clickSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first clickable span in the text; it throws if the text has none.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** The profile checks that a camera app answers before it asks; its permissions are granted. */
    private static void installCamera(ProfileActivityNew profile) {
        // The picture flow checks these permissions and that a capture intent resolves before it
        // starts the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a resolver for ACTION_IMAGE_CAPTURE so the profile's check finds a camera app.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void editProfileWithCameraPictureUploadsIt() throws Exception {
        ProfileActivityNew profile = openProfile();
        assertTrue(host.screenTexts().contains("Id: " + EMAIL));
        installCamera(profile);

        host.click(R.id.iv_edit_profile);
        Dialog edit = dialogWith(R.id.tv_submit_profile);
        type(edit, R.id.et_first_name, "Asha");
        type(edit, R.id.et_last_name, "Verma");
        type(edit, R.id.et_mobile, "9812345678");
        edit.findViewById(R.id.iv_edit_camera).performClick();
        dialogWith(R.id.tv_take_picture).findViewById(R.id.tv_take_picture).performClick();

        // the camera app writes its picture into the file the provider's Uri names, then answers
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The profile passes the file to write as an EXTRA_OUTPUT content Uri from its
        // FileProvider.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.fanclub.provider", output.getAuthority());
        // The Uri path ends with the name of the file the profile keeps in imagePath.
        assertTrue(output.getPath().endsWith(new java.io.File(profile.imagePath).getName()));
        // Stands in for the camera: a 40x40 JPEG is written to that file before the OK result is
        // delivered.
        try (OutputStream out = new java.io.FileOutputStream(profile.imagePath)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes to the profile, which then picks up the picture for the edit.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        edit.findViewById(R.id.tv_submit_profile).performClick();
        assertTrue(toastShown("Profile Updated Successfully"));
        BackendServer.Recorded sent = host.backend.lastRequest("customers/updateprofile");
        assertEquals("Asha", sent.body.get("first_name"));
        assertEquals("9812345678", sent.body.get("mobile"));
        // The uploaded picture is sent as a file name ending in ".jpg".
        assertTrue(sent.body.get("photo").endsWith(".jpg"));
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.tvUsername)).getText().toString());
        // The stored user picture ends with the photo name that was uploaded.
        assertTrue(SingletonUserInfo.getInstance().getUserData().picture.endsWith(sent.body.get("photo")));
        // the new picture loads from the backend (not still loading when the test ends)
        assertTrue(host.idleUntil(() -> profile.findViewById(R.id.progress_bar).getVisibility() == android.view.View.GONE, 5000));
    }

    @Test
    public void editProfileWithCanceledCameraUploadsNoPhoto() {
        ProfileActivityNew profile = openProfile();
        installCamera(profile);

        host.click(R.id.iv_edit_profile);
        Dialog edit = dialogWith(R.id.tv_submit_profile);
        type(edit, R.id.et_first_name, "Asha");
        edit.findViewById(R.id.iv_edit_camera).performClick();
        dialogWith(R.id.tv_take_picture).findViewById(R.id.tv_take_picture).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A cancelled capture leaves no picture, so the update is still sent but with no photo
        // field.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_CANCELED, null);

        edit.findViewById(R.id.tv_submit_profile).performClick();
        assertTrue(toastShown("Profile Updated Successfully"));
        BackendServer.Recorded sent = host.backend.lastRequest("customers/updateprofile");
        assertEquals("Asha", sent.body.get("first_name"));
        assertNull(sent.body.get("photo"));
    }

    @Test
    public void seededUserProfileShowsItsBadges() {
        openProfile();
        android.view.View badges = host.current.findViewById(R.id.rcv_badges_list);
        // The badge list loads after the screen opens, so the texts are polled for.
        assertTrue(host.idleUntil(() -> AppHost.texts(badges).containsAll(java.util.List.of("Early Bird", "Level 1", "Super Fan", "Level 2")), 5000));
    }

    @Test
    public void rateAndShareOpenTheStoreAndTheShareSheet() {
        openProfile();
        host.click(R.id.ll_txt_rate_us);
        Intent rate = shadowOf(host.current).getNextStartedActivity();
        // "Rate us" opens the store page for this package.
        assertEquals("market://details?id=com.jaltanex.celeb", rate.getDataString());
        host.click(R.id.ll_txt_share);
        // Share goes through a chooser started from the application context; the real share intent
        // is inside it as EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jaltanex.celeb"));
    }

    @Test
    public void avatarOpensThePictureViewer() {
        openProfile();
        host.click(R.id.imgUserProfile);
        host.waitFor(DialogActivity.class);
        host.click(R.id.dialog_root);
        // Tapping the viewer's root closes it.
        assertTrue(host.current.isFinishing());
    }

    @Test
    public void changePasswordSendsOldAndNew() {
        openProfile();
        host.click(R.id.ll_change_password);
        Dialog dialog = dialogWith(R.id.tv_change_password);
        type(dialog, R.id.et_old_password, "demo1234");
        type(dialog, R.id.et_new_password, "fresh2024");
        type(dialog, R.id.et_confirm_password, "fresh2024");
        dialog.findViewById(R.id.tv_change_password).performClick();
        assertTrue(host.idleUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your password has been changed"), 5000));
        // The new password goes in the query string, not the body.
        assertEquals("fresh2024", host.backend.lastRequest("customers/changepassword").query.get("new_password"));
    }

    @Test
    public void changePasswordWithMismatchedConfirmationIsRefused() {
        openProfile();
        host.click(R.id.ll_change_password);
        Dialog dialog = dialogWith(R.id.tv_change_password);
        type(dialog, R.id.et_old_password, "demo1234");
        type(dialog, R.id.et_new_password, "fresh2024");
        type(dialog, R.id.et_confirm_password, "fresh2025");
        dialog.findViewById(R.id.tv_change_password).performClick();
        host.settle(200);
        // A mismatched confirmation sets an error on the confirm field, and no request is made.
        assertEquals("The passwords do not match", ((EditText) dialog.findViewById(R.id.et_confirm_password)).getError().toString());
        assertNull(host.backend.lastRequest("customers/changepassword"));
    }

    @Test
    public void logoutReturnsToLoginAndForgetsTheUser() {
        openProfile();
        host.click(R.id.txtLogOut);
        host.waitFor(LoginActivityV2.class);
        // Logout clears the token to an empty string and the stored user data.
        assertEquals("", SingletonUserInfo.getInstance().getAuthToken());
        assertTrue(!SingletonUserInfo.getInstance().isUserDataStored());
    }

    @Test
    public void gamificationVerifiesTheMobileThroughOtp() {
        openProfile();
        host.click(R.id.ll_edit);
        ProfileGamificationActivity gamification = host.waitFor(ProfileGamificationActivity.class);
        // The gamification screen shows the account's mobile number.
        assertTrue(host.screenTexts().contains("9876543210"));
        host.click(R.id.tv_verify_mobile);
        OtpVerificationDuringGamificationActivity otp = host.waitFor(OtpVerificationDuringGamificationActivity.class);
        // The first submit asks for an OTP and then shows the code field.
        host.click(R.id.btn_submit);
        assertTrue(host.idleUntil(() -> otp.findViewById(R.id.otp_input).isShown(), 5000));
        host.type(R.id.otp_input, host.backend.otpFor("9876543210"));
        // Moves the system clock 2 s forward before the second submit, which sends the typed code.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.click(R.id.btn_submit);
        assertTrue(host.idleUntil(otp::isFinishing, 5000));

        // the system hands the OTP screen's result back to the screen that asked for it
        Intent asked = shadowOf(gamification).getNextStartedActivityForResult().intent;
        // Robolectric does not deliver results between activities, so the OTP screen's code and
        // data are handed back to the screen that asked for them.
        shadowOf(gamification).receiveResult(asked, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertTrue(host.idleUntil(() -> "Verified".contentEquals(((TextView) gamification.findViewById(R.id.tv_verify_mobile)).getText()), 5000));
        // The gamification screen also sets RESULT_OK as its own result.
        assertEquals(Activity.RESULT_OK, shadowOf(gamification).getResultCode());
    }

    @Test
    public void topFansLoadOnRetry() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), TopFanActivity.class));
        // The board loads only after retry is tapped.
        host.click(R.id.btn_error_retry);
        assertTrue(host.idleUntil(() -> host.screenTexts().contains("Meera K"), 5000));
        // the fan of the month heads the board; the two highest scorers follow, then the rest
        assertEquals("Isha R", ((TextView) host.current.findViewById(R.id.tv_die_hard_fan)).getText().toString());
        assertEquals("Arjun S", ((TextView) host.current.findViewById(R.id.tv_loyal_fan)).getText().toString());
        assertTrue(host.screenTexts().contains("Meera"));
        // The leaderboard request is the last one the backend recorded, with the artist id in its
        // path as shown.
        assertEquals("artists/leaderboards/YOUR_ARTIST_ID", host.backend.requests().get(host.backend.requests().size() - 1).path);
    }

    @Test
    public void referralLinkCarriesTheUserAndGoesBySms() {
        // signIn returns the login reply, so the referral can be checked against this customer's
        // _id.
        String userId = host.signIn(EMAIL).data.customer._id;
        host.launch();
        host.waitFor(HomeScreen.class);
        host.start(new Intent(RuntimeEnvironment.getApplication(), ReferAndEarnActivity.class));
        host.click(R.id.tv_sms);
        Intent sms = shadowOf(host.current).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The SMS body carries a referral deeplink whose content_id is the user's id.
        assertTrue(body, body.contains("deeplink=referral") && body.contains("content_id=" + userId));
    }

    @Test
    public void helpRequestFromAnOrderIsSubmitted() {
        host.signIn(EMAIL);
        HelpSupportActivity help = (HelpSupportActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HelpSupportActivity.class)
                .putExtra("ORDER_ID", "ORD-1001"));
        host.settle(200);
        assertEquals("Transaction", ((TextView) help.findViewById(R.id.tv_subject)).getText().toString());
        host.type(R.id.et_description, "Coins not credited");
        host.click(R.id.tv_submit);
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("ticket #1"), 5000));
        BackendServer.Recorded sent = host.backend.lastRequest("captures");
        // The request carries the transaction type, the order id and the signed-in email.
        assertEquals("transaction", sent.body.get("capture_type"));
        assertEquals("ORD-1001", sent.body.get("order_id"));
        assertEquals(EMAIL, sent.body.get("email"));

        clickSpan(help.findViewById(R.id.tvCallSupport));
        // The call span starts a dial and the email span starts a mailto to the support address.
        assertEquals(Intent.ACTION_DIAL, shadowOf(help).getNextStartedActivity().getAction());
        clickSpan(help.findViewById(R.id.tvEmailSupport));
        assertEquals("mailto:help@support.example", shadowOf(help).getNextStartedActivity().getDataString());
    }

    @Test
    public void transactionHelpWithoutOrderIdIsNotSent() {
        host.signIn(EMAIL);
        HelpSupportActivity help = (HelpSupportActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HelpSupportActivity.class));
        // Waits until the subject list's four entries have loaded before opening it.
        assertTrue(host.idleUntil(() -> help.subjectList.getAdapter() != null && help.subjectList.getAdapter().getCount() == 4, 5000));
        host.click(R.id.tv_subject);
        ListView subjects = help.findViewById(R.id.list_subject);
        // Row 1 is the transaction subject; without an order id, submitting is refused with a
        // toast.
        subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
        host.type(R.id.et_description, "Coins not credited");
        host.click(R.id.tv_submit);
        assertTrue(toastShown("Transaction Id field is empty"));
        assertNull(host.backend.lastRequest("captures"));
    }

    @Test
    public void askFromPushListsQuestionsAndSendsOne() {
        host.signIn(EMAIL);
        // The push deeplink opens the ask screen with a content id, and the screen loads ten
        // existing questions.
        AskActivity ask = (AskActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), AskActivity.class)
                .putExtra("deeplink", "ask").putExtra("field_Id", "65d000000000000000000605"));
        assertTrue(host.idleUntil(() -> ask.questions.size() == 10, 5000));
        host.type(R.id.et_question, "Will you sing in Kannada?");
        host.click(R.id.tv_ask);
        assertTrue(toastShown("Your question has been sent"));
        // The new question is placed at index 0, before the loaded ones.
        assertEquals("Will you sing in Kannada?", ask.questions.get(0).comment);
        assertEquals("Will you sing in Kannada?", host.backend.lastRequest("customers/asktoartist").body.get("comment"));
    }

    @Test
    public void emptyQuestionIsNotSent() {
        host.signIn(EMAIL);
        host.start(new Intent(RuntimeEnvironment.getApplication(), AskActivity.class));
        // A question of only spaces counts as empty.
        host.type(R.id.et_question, "   ");
        host.click(R.id.tv_ask);
        assertTrue(toastShown("Please enter your question"));
        assertNull(host.backend.lastRequest("customers/asktoartist"));
    }
}
