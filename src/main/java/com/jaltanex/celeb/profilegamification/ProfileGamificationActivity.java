/*
 * Screen showing the signed-in user's name, avatar, email, mobile, level and experience, and a
 * profile completion bar. It takes its data from SingletonUserInfo, and bind updates every view
 * and the progress from one UserData. The email and mobile verify buttons open the OTP screen for
 * a result. When that result is OK, the screen marks its own result OK, fetches the profile again,
 * saves it back to SingletonUserInfo and calls bind again.
 */
package com.jaltanex.celeb.profilegamification;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.RazrActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentUserExp;
import com.jaltanex.celeb.fragment.FragmentUserLevel;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.UserData;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit2.Response;

/**
 * The user's profile progress: picture, level and experience, and verification of the email and
 * mobile through OtpVerificationDuringGamificationActivity. Extra "toolbar_title" names the screen;
 * the result is OK once something was verified.
 */
public class ProfileGamificationActivity extends RazrActivity {

    /**
     * Request code that matches the OTP screen's result in onActivityResult.
     */
    public static final int VERIFY_REQUEST = 312;

    /**
     * Last bound user. The verify click handlers read it when clicked, so after a refresh they use
     * the new email and mobile.
     */
    public UserData userData;
    public ProgressCalculator progressCalculator;
    public TextView emailView, mobileView, verifyEmailView, verifyMobileView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_gamification);
        // With no extra, the toolbar keeps the title from the layout.
        String title = getIntent().getStringExtra("toolbar_title");
        if (title != null) {
            ((TextView) findViewById(R.id.tv_toolbar_title)).setText(title);
        }
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        emailView = findViewById(R.id.tv_gamification_email);
        mobileView = findViewById(R.id.tv_gamification_mobile);
        verifyEmailView = findViewById(R.id.tv_verify_email);
        verifyMobileView = findViewById(R.id.tv_verify_mobile);
        progressCalculator = new ProgressCalculator((ProgressBar) findViewById(R.id.pb_profile_completion),
                (TextView) findViewById(R.id.tv_profile_completion));
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them, and adding them again would stack duplicates in the same containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_user_level, new FragmentUserLevel())
                    .add(R.id.fl_user_exp, new FragmentUserExp())
                    .commit();
        }
        // Safe to register before bind because a click can only happen after onCreate, and bind
        // sets userData at its end.
        verifyEmailView.setOnClickListener(view -> verify("email", userData.email));
        verifyMobileView.setOnClickListener(view -> verify("mobile", userData.mobile));
        bind(SingletonUserInfo.getInstance().getUserData());
    }

    public final void bind(UserData user) {
        // Every view is rewritten on each call, so the same method serves both the first display
        // and the refresh after verification.
        userData = user;
        ((TextView) findViewById(R.id.tv_gamification_name)).setText(Utils.isEmpty(user.first_name) ? "User Name"
                : user.first_name + (Utils.isEmpty(user.last_name) ? "" : " " + user.last_name));
        // With no picture nothing is loaded, and the avatar view keeps whatever it already shows.
        // Picasso uses the user_profile drawable while loading and on failure.
        if (!Utils.isEmpty(user.picture)) {
            Picasso.get().load(user.picture).placeholder(R.drawable.user_profile).error(R.drawable.user_profile)
                    .into((TransitionImageView) findViewById(R.id.iv_gamification_avatar));
        }
        emailView.setText(Utils.isEmpty(user.email) ? getString(R.string.str_not_added) : user.email);
        mobileView.setText(Utils.isEmpty(user.mobile) ? getString(R.string.str_not_added) : user.mobile);
        showVerified(verifyEmailView, user.email_verified);
        showVerified(verifyMobileView, user.mobile_verified);
        // Only the avatar flag is passed before updateProgress; the bar and its text belong to
        // ProgressCalculator.
        progressCalculator.setHasAvatar(!Utils.isEmpty(user.picture));
        progressCalculator.updateProgress();
    }

    public final void showVerified(TextView view, boolean verified) {
        // A verified item shows the verified label and is disabled, so it cannot be verified
        // again; an unverified one shows the verify label and stays clickable.
        view.setText(verified ? R.string.str_verified : R.string.str_verify);
        view.setEnabled(!verified);
    }

    /**
     * The OTP screen reads "type" and "value", and keeps "email" or "mobile" as the verified one.
     */
    public final void verify(String type, String value) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        // A missing email or mobile is sent as an empty string, never null.
        data.put("value", value == null ? "" : value);
        data.put(type, value == null ? "" : value);
        startActivityForResult(new Intent(this, OtpVerificationDuringGamificationActivity.class).putExtra("data", data), VERIFY_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels and other request codes are ignored. Setting RESULT_OK here lets the caller of
        // this screen know that something changed.
        if (requestCode == VERIFY_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            refreshProfile();
        }
    }

    public final void refreshProfile() {
        // The request is asynchronous. bind runs later in the callback, and until then the screen
        // shows the old data.
        PostApiClient.getApi().getProfile(SingletonUserInfo.getInstance().getAuthToken(), "1.0.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                // The stored user and the views change only on a 200 body with a customer. Any
                // other successful response leaves both as they are.
                if (response.body() != null && response.body().status_code == 200 && response.body().data.customer != null) {
                    SingletonUserInfo.getInstance().setUserData(response.body().data.customer);
                    bind(response.body().data.customer);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                // Shows the error text only; the screen keeps its current data.
                Toast.makeText(ProfileGamificationActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
