/*
 * Runs the sign-in screen. It hosts the login and sign-up fragments in one container and signs the
 * user in by email, by Google through Firebase Auth, or by Facebook, and every path ends in
 * `loginUser`, which posts the shared `requestParams` map to the backend login endpoint. In the
 * Google path, `loginWithGoogle` starts the sign-in intent with request code 0, `onActivityResult`
 * turns the account into a Firebase credential, and the auth-state listener registered in
 * `onStart` builds the parameters and calls `loginUser`. In the Facebook path, an off-screen
 * `LoginButton` is clicked in code, and its callback fetches the Graph profile before calling
 * `loginUser`. On status 200, `loginUser` stores the token, the user, and local like, purchase and
 * sticker ids, then opens `HomeScreen`. `requestParams` and `loginMode` are mutable state shared
 * by every path, so the most recent path decides what is sent and how analytics label it.
 */
package com.jaltanex.celeb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.Appconstants;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentLoginNew;
import com.jaltanex.celeb.fragment.FragmentSignupNew;
import com.jaltanex.celeb.interfaces.OnActionLoginSignUp;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.ResponseData;
import com.jaltanex.celeb.models.sqlite.Likes;
import com.jaltanex.celeb.models.sqlite.Purchases;
import com.jaltanex.celeb.models.sqlite.Stickers;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.FirebaseAnalyticsUtil;
import com.jaltanex.celeb.utils.MoEngageUtil;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Each path shows the single `progressBar` when work starts, and each callback branch dismisses
 * it.
 */
public class LoginActivityNew extends AppCompatActivity implements OnActionLoginSignUp {

    public CustomProgressBar progressBar;
    /**
     * Fetched once while the activity is constructed and reused by every `showFragment` call.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Holds the fragment now visible. `showFragment` hides it before showing another one, and
     * `onBackPressed` checks its class to decide whether to leave the screen.
     */
    public Fragment currentFragment;
    public FragmentLoginNew fragmentLogin;
    public FragmentSignupNew fragmentSignup;
    /**
     * Filled in `onCreate` and sent as `device_id` with every login request.
     */
    public String deviceId;
    /**
     * Receives activity results forwarded from `onActivityResult`, and only through that
     * forwarding does the Facebook callback registered in `loginWithFacebook` fire.
     */
    public CallbackManager callbackManager;
    public FirebaseAuth.AuthStateListener authStateListener;
    public LoginButton facebookLoginButton;
    /**
     * Static so callbacks can reach it through `getFirebaseAuth()`. It is assigned in `onCreate`
     * and stays null until then.
     */
    public static FirebaseAuth firebaseAuth;
    public GoogleApiClient googleApiClient;
    public Context loginContext;
    public Context activityContext;
    public String screenName = "Login Screen";
    /**
     * Starts as "email". The Google and Facebook paths overwrite it, and `loginUser` and
     * `registerUser` read it as the method label in their analytics events.
     */
    public String loginMode = "email";
    /**
     * One map reused by all paths, and each path clears it before filling it so fields from
     * another path don't carry over.
     */
    public HashMap<String, String> requestParams = new HashMap<>();

    public static FirebaseAuth getFirebaseAuth() {
        return firebaseAuth;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Must run before the request-code check so Facebook login results reach the `LoginButton`
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the request code `loginWithGoogle` passes to `startActivityForResult`.
        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                Utils.logEvent(screenName, "Login via Google", "Success");
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    // This only signs in to Firebase. The backend login happens later, when that
                    // sign-in triggers the auth-state listener.
                    firebaseAuthWithGoogle(account);
                } else {
                    Utils.logEvent(screenName, "Login via Google", "Error : Authentication failed");
                    Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A cancelled or failed Google sign-in lands here, so the progress shown by
                // `loginWithGoogle` is dismissed.
                if (progressBar != null)
                    progressBar.dismiss();
                Toast.makeText(this, R.string.str_something_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Comparing class names means back leaves the screen only from the login fragment. From
        // sign-up it returns to login instead.
        if (currentFragment != null && currentFragment.getClass().getName().equals(FragmentLoginNew.class.getName())) {
            super.onBackPressed();
        } else {
            // Recreated only if the field was cleared. `showFragment` then reuses the instance
            // already tagged in the manager when one exists.
            if (fragmentLogin == null)
                fragmentLogin = new FragmentLoginNew();
            showFragment(fragmentLogin);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        // The application context outlives this activity and is later passed to
        // `MoEngageUtil.identifyUser` after `finish()`.
        loginContext = getApplicationContext();

        setContentView(R.layout.activity_login_new);

        // Created before any flow can start, because most paths call `show()` or `dismiss()` on
        // it.
        progressBar = new CustomProgressBar(activityContext, "Loading...");
        fragmentLogin = new FragmentLoginNew();
        fragmentSignup = new FragmentSignupNew();

        // Login is added first with no current fragment. Sign-up is built here but only added to
        // the container when `showFragment` is first called with it.
        showFragment(fragmentLogin);

        deviceId = Utils.getDeviceId();

        callbackManager = CallbackManager.Factory.create();
        // Read once per screen creation. The token may still be null if the instance id has not
        // been issued yet, and that value is then sent as `fcm_id`.
        Appconstants.fcmToken = FirebaseInstanceId.getInstance().getToken();

        firebaseAuth = FirebaseAuth.getInstance();

        /*----------Initialize Google Login----------*/

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // `enableAutoManage` ties the client's connection to this activity's lifecycle. Connection
        // failures are only logged.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                Log.d("LoginActivity_Old", "onConnectionFailed: " + connectionResult.getErrorMessage());
            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        googleApiClient.connect();

        /*----------------------------------------
         * Auth State Change Listener
         * Following works as a callback that works as per change in Login/Log out via firebase
         * Whenever there is change in auth status this is the key listener that needs to be implemented
         *
         *----------------------------------------*/

        authStateListener = new FirebaseAuth.AuthStateListener() {

            // Firebase calls this when the listener is added and whenever sign-in state changes.
            // So a user already signed in to Firebase triggers a backend Google login as soon as
            // the screen starts.
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    String name = user.getDisplayName();
                    String email = user.getEmail();

                    Uri photoUrl = user.getPhotoUrl();
                    if (!LoginActivityNew.this.isFinishing())
                        progressBar.dismiss();
                    Log.d("uj", "onAuthStateChanged:signed_in:" + name + "/" + email + "/" + photoUrl);

                    // Firebase gives only a display name, so the whole name goes into `first_name`
                    // and the other profile fields are blank. A user with no photo yields the
                    // string "null" from `String.valueOf`.
                    requestParams.clear();
                    requestParams.put("email", email);
                    requestParams.put("password", "");
                    requestParams.put("first_name", name);
                    requestParams.put("last_name", "");
                    requestParams.put("gender", "");
                    requestParams.put("identity", "google");
                    requestParams.put("profile_pic_url", String.valueOf(photoUrl));
                    requestParams.put("google_id", user.getUid());
                    requestParams.put("device_id", deviceId);
                    requestParams.put("segment_id", Appconstants.segmentId);
                    requestParams.put("fcm_id", Appconstants.fcmToken);
                    requestParams.put("platform", "android");
                    if (Utils.isNetworkAvailable(activityContext)) {
                        // `login_type` is saved before the request is sent, so it records the
                        // attempted method even if the backend login later fails.
                        PPSharedPreference.getInstance().getPreferences().edit().putString("login_type", "google").apply();

                        loginMode = "google";

                        // Logged with status "Failed" and note "Api called" before the result is
                        // known. A success event is logged separately in `loginUser`.
                        MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", "Api called");
                        loginUser(requestParams);

                    } else {
                        if (progressBar != null)
                            progressBar.dismiss();

                        loginMode = "google";
                        MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", "Api not called because of no internet");

                        Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
    }

    /*----------------------------------------
     * Following is the implementation of auth state listener.
     * This is being done to have the auth listener Auth State change callback.
     * Make sure you implement this otherwise you don't know what to do as per the auth state change
     *
     *----------------------------------------*/

    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener here makes Firebase report the current user immediately, which is
        // what starts the auto-login described on the listener.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            // Stops sign-in changes from starting backend requests while the screen is not
            // visible. `loginUser` also removes it on success.
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * Signs in to Firebase with the Google ID token, which is present because `onCreate` asks for
     * it with `requestIdToken`. On success the auth-state listener does the backend call, so this
     * callback only reports failure and dismisses the progress bar.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        if (!isFinishing())
            progressBar.show();

        Log.d("LoginActivity_Old", "firebaseAuthWithGoogle:" + account.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        Log.d("uj", "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w("LoginActivity_Old", "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivityNew.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            Utils.logEvent(screenName, "Login via Google", "Authentication failed");
                        }
                        if (!LoginActivityNew.this.isFinishing())
                            getProgressBar(LoginActivityNew.this).dismiss();
                    }
                });
    }

    /**
     * Builds a new `LoginButton` on every call without adding it to any layout, registers the
     * callback, and clicks it in code. The result comes back through `onActivityResult` into
     * `callbackManager`.
     */
    public void loginWithFacebook() {

        if (progressBar != null)
            progressBar.show();

        facebookLoginButton = new LoginButton(this);
        // Asks for `email` in addition to the profile, because the backend request uses email as
        // the account key.
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.d("vt", "fb result " + loginResult.getAccessToken().getToken());

                // The access token alone carries no profile data, so a Graph "me" request fetches
                // the fields listed below. Its callback builds the request and calls `loginUser`.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        if (jsonObject != null) {
                            Log.d("sh", "json of fb " + graphResponse);
                            requestParams.clear();

                            if (jsonObject.has("email") && jsonObject.optString("email") != null && !jsonObject.optString("email").equals("null"))
                                requestParams.put("email", jsonObject.optString("email"));
                            else {
                                String firstName = jsonObject.optString("first_name");
                                String userId = jsonObject.optString("id");
                                // `optString` returns an empty string for absent keys, so a
                                // profile without a first name gives just the id plus the domain.
                                requestParams.put("email", firstName.concat(userId).concat("@facebook.com"));
                            }

                            requestParams.put("first_name", jsonObject.optString("first_name"));
                            requestParams.put("last_name", jsonObject.optString("last_name"));
                            requestParams.put("gender", jsonObject.optString("gender"));
                            requestParams.put("password", "");
                            requestParams.put("identity", "facebook");
                            requestParams.put("facebook_id", jsonObject.optString("id"));
                            requestParams.put("device_id", deviceId);
                            requestParams.put("segment_id", Appconstants.segmentId);
                            requestParams.put("fcm_id", Appconstants.fcmToken);
                            requestParams.put("platform", "android");

                            if (Utils.isNetworkAvailable(activityContext)) {
                                // As in the Google path, `login_type` is written before the
                                // request completes.
                                PPSharedPreference.getInstance().getPreferences().edit().putString("login_type", "facebook").apply();

                                loginMode = "facebook";
                                loginUser(requestParams);
                                MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", "internal Api called");

                            } else {
                                if (progressBar != null)
                                    progressBar.dismiss();

                                loginMode = "facebook";
                                MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", "Api not called because no internet");
                                Utils.logEvent(screenName, "Login via Facebook", "Error : No Internet");
                                Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            if (progressBar != null)
                                progressBar.dismiss();

                            Toast.makeText(activityContext, getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Only these fields are requested. Any the account does not share come back
                // absent, and `optString` turns them into empty strings.
                parameters.putString("fields", "id,name,link,email,first_name,last_name,gender");
                graphRequest.setParameters(parameters);
                // Runs asynchronously, so `onSuccess` returns before the profile arrives and the
                // progress bar stays up until the Graph callback.
                graphRequest.executeAsync();

                Log.d("vt", "Success result " + loginResult);

            }

            @Override
            public void onCancel() {
                // Cancelling still sets `loginMode` so later events from this screen are labelled
                // "facebook".
                loginMode = "facebook";
                MoEngageUtil.trackUserLogin("Login", loginMode, "Cancelled", "onCancel Called");

                Utils.logEvent(screenName, "Login via Facebook", "Cancelled");
                if (progressBar != null)
                    progressBar.dismiss();
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                loginMode = "facebook";
                MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", e.getMessage());
                Utils.logEvent(screenName, "Login via Facebook", "Error : " + e.getMessage());

                if (progressBar != null)
                    progressBar.dismiss();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.d("vt", "fb error 2 " + e.getMessage());
                e.printStackTrace();
            }
        });

        // Starts the Facebook login flow in place of a user tap on a visible button.
        facebookLoginButton.callOnClick();
    }

    public void loginWithGoogle() {
        if (progressBar != null)
            progressBar.show();

        if (Utils.isNetworkAvailable(activityContext)) {
            // Signing out of the cached account first makes Google show the account chooser on
            // each attempt instead of silently reusing the last account.
            if (googleApiClient != null && googleApiClient.isConnected())
                Auth.GoogleSignInApi.signOut(googleApiClient);

            // Request code 0 is what `onActivityResult` checks to route this result to Firebase
            // sign-in.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 0);
        } else {
            if (progressBar != null)
                progressBar.dismiss();
            Utils.logEvent(screenName, "Lgin via Google", "Error : No Internet");
            Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /*----------------------------------------
     * Information Dialog to inform user
     *----------------------------------------*/

    public final void showFeedbackDialog(Context mContext, String message) {
        // A full-screen, transparent, untitled dialog shows the message. Its done button starts a
        // fresh copy of this activity and finishes the current one, so after registration the user
        // lands on a new login screen.
        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_feedback);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The dialog must be shown before `findViewById` so its content view exists. The layout's
        // title is overwritten with a fixed "Message" heading.
        TextView title = (TextView) dialog.findViewById(R.id.get_feedback);
        title.setText("Message");
        title.setTextSize(20f);

        TextView descriptionTextView = (TextView) dialog.findViewById(R.id.tv_descrip);
        descriptionTextView.setText(message);

        dialog.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(LoginActivityNew.this, LoginActivityNew.class));
                finish();
            }
        });
    }

    /**
     * These static helpers read and write the live fields of the given activity and forward to its
     * instance methods. Callbacks in this class use them interchangeably with direct field access.
     */
    public static CustomProgressBar getProgressBar(LoginActivityNew loginActivity) {
        return loginActivity.progressBar;
    }

    public static String getDeviceId(LoginActivityNew loginActivity) {
        return loginActivity.deviceId;
    }

    public static Context getActivityContext(LoginActivityNew loginActivity) {
        return loginActivity.activityContext;
    }

    public static String getLoginMode(LoginActivityNew loginActivity) {
        return loginActivity.loginMode;
    }

    public static String getScreenName(LoginActivityNew loginActivity) {
        return loginActivity.screenName;
    }

    public static FirebaseAuth.AuthStateListener getAuthStateListener(LoginActivityNew loginActivity) {
        return loginActivity.authStateListener;
    }

    public static Context getLoginContext(LoginActivityNew loginActivity) {
        return loginActivity.loginContext;
    }

    /**
     * Returns the value it was given, not the previous mode.
     */
    public static String setLoginMode(LoginActivityNew loginActivity, String loginMode) {
        loginActivity.loginMode = loginMode;
        return loginMode;
    }

    public static void loginUserWith(LoginActivityNew loginActivity, HashMap<String, String> requestParams) {
        loginActivity.loginUser(requestParams);
    }

    public static void handleResponseData(LoginActivityNew loginActivity, ResponseData response) {
        loginActivity.saveResponseData(response);
    }

    public static void showFeedbackDialogFor(LoginActivityNew loginActivity, Context mContext, String message) {
        loginActivity.showFeedbackDialog(mContext, message);
    }

    /**
     * Fragments are tagged by class name, so the manager holds at most one of each class. For
     * example, the first call adds login with nothing to hide, switching to sign-up hides login
     * and adds sign-up, and going back finds login by tag, hides sign-up and shows login again.
     */
    public final void showFragment(Fragment fragment) {
        try {
            String tag = fragment.getClass().getName();
            Fragment mFragment = fragmentManager.findFragmentByTag(tag);

            if (mFragment == null) {
                if (currentFragment != null) {
                    // Adds a shared-element transition on the title view while hiding the current
                    // fragment and adding the new one.
                    fragmentManager.beginTransaction()
                            .addSharedElement(findViewById(R.id.tv_title_login), getResources().getString(R.string.tx_title_login))
                            .hide(currentFragment)
                            .add(R.id.frame_login, fragment, tag)
                            .commit();
                } else {
                    fragmentManager.beginTransaction()
                            .add(R.id.frame_login, fragment, tag)
                            .commit();
                }
                currentFragment = fragment;
            } else {
                fragmentManager.beginTransaction()
                        .hide(currentFragment)
                        .show(mFragment)
                        .commit();
                currentFragment = mFragment;
            }

            // Runs the commit now, so the manager's state matches `currentFragment` before any
            // further call. Any exception is only printed, which leaves the previous fragment on
            // screen.
            fragmentManager.executePendingTransactions();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /*----------------------------------------
     * Registration user for succeed
     *----------------------------------------*/

    public void registerUser(final HashMap<String, String> requestParams) {
        if (progressBar != null)
            progressBar.show();

        // Posts the sign-up fields with version "1.0.0". Status 201 shows the success dialog, 202
        // shows the server's first error message, and any other code is only tracked. A null body
        // just dismisses the progress bar.
        PostApiClient.getApi().register(requestParams, "1.0.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                if (progressBar != null)
                    progressBar.dismiss();

                if (response.body() != null) {
                    if (response.body().status_code == 201) {
                        // The success dialog's button restarts this activity, so the new user
                        // signs in from a fresh login screen.
                        showFeedbackDialogFor(LoginActivityNew.this, LoginActivityNew.this, getString(R.string.str_success_registration));
                        Utils.logEvent(screenName, "Register via Email", "Success");
                        MoEngageUtil.identifyUser(getApplicationContext());
                        MoEngageUtil.trackUserLogin("Register", loginMode, "Success", "");

                        FirebaseAnalyticsUtil.logSignUp(loginMode);

                    } else if (response.body().status_code == 202) {
                        Utils.showMessage(LoginActivityNew.this, response.body().error_messages[0]);
                        MoEngageUtil.trackUserLogin("Register", loginMode, "Failed", "response status_code " + response.body().status_code);
                        Utils.logEvent(screenName, "Register via Email", "Error : " + response.body().error_messages[0]);
                    } else {
                        MoEngageUtil.trackUserLogin("Register", loginMode, "Failed", "response status_code " + response.body().status_code);
                    }
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (progressBar != null)
                    progressBar.dismiss();

                MoEngageUtil.trackUserLogin("Register", loginMode, "Failed", errorMessage);
                Utils.logEvent(screenName, "Register via Email", "Error : " + errorMessage);
                Toast.makeText(LoginActivityNew.this, "Sign Up failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*----------------------------------------
     * User Login
     *----------------------------------------*/

    public final void loginUser(final HashMap<String, String> requestParams) {

        // The bar may already be showing from the calling path. This call re-shows it for the
        // Google path, where the auth listener dismissed it just before calling here.
        if (!isFinishing())
            progressBar.show();

        // Posts the shared parameter map with version "1.0.0". The map is not copied, so a path
        // that clears `requestParams` before the request is built would change what is sent.
        PostApiClient.getApi().login(requestParams, "1.0.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                if (progressBar != null)
                    progressBar.dismiss();

                Login loginResponse = response.body();

                if (loginResponse != null) {
                    // The `error` flag is checked before the status code. When it is set, only the
                    // server's first message is shown, whatever the code.
                    if (loginResponse.error) {
                        Utils.showMessage(LoginActivityNew.this, loginResponse.error_messages[0]);
                    } else {
                        if (loginResponse.status_code == 200) {
                            Utils.logEvent(screenName, "Login via " + loginMode, "Success");

                            // The auth token and the first-login flag are written before
                            // `HomeScreen` starts, so that screen can read them.
                            PPSharedPreference.getInstance().getPreferences().edit()
                                    .putString("auth_token", loginResponse.data.token)
                                    .apply();

                            PPSharedPreference.getInstance().getPreferences().edit()
                                    .putBoolean("login_first_time",true)
                                    .apply();

                            // The user object is stored in the singleton before local ids are
                            // saved and before navigation.
                            SingletonUserInfo.getInstance().setUserData(loginResponse.data.customer);

                            handleResponseData(LoginActivityNew.this, loginResponse.data);
                            try {
                                // Detaching here means no further Firebase sign-in change can
                                // start a second backend login while `HomeScreen` is opening.
                                if (getAuthStateListener(LoginActivityNew.this) != null) {
                                    getFirebaseAuth().removeAuthStateListener(getAuthStateListener(LoginActivityNew.this));
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                            Intent intent = new Intent(LoginActivityNew.this, HomeScreen.class);
                            // `CLEAR_TOP` together with `NEW_TASK` starts `HomeScreen` as the root
                            // of the flow. Calling `finish()` below means back from there does not
                            // return to login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            MoEngageUtil.identifyUser(getLoginContext(LoginActivityNew.this));
                            MoEngageUtil.trackUserLogin("Login", loginMode, "Success", "");

                            FirebaseAnalyticsUtil.logLogin(loginMode);

                            finish();

                        } else {

                            // A non-200 response without the error flag is only tracked. The
                            // progress bar is already dismissed, and no message is shown to the
                            // user.
                            MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", "response status_code " + loginResponse.status_code);

                        }
                    }

                } else {

                    // An empty body is logged with the raw HTTP response, so the status line is
                    // kept for diagnosis.
                    MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", "response status_code response body null");
                    Utils.logEvent(screenName, "Login via " + loginMode, "Error : " + response.raw());
                    if (progressBar != null)
                        progressBar.dismiss();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                // Network or HTTP failures show the error text. Logging out of Facebook means a
                // later `loginWithFacebook` starts a new session rather than reusing the one whose
                // backend login failed.
                MoEngageUtil.trackUserLogin("Login", loginMode, "Failed", errorMessage);
                Utils.logEvent(screenName, "Login via " + loginMode, "Error : " + errorMessage);
                if (progressBar != null)
                    progressBar.dismiss();

                Toast.makeText(getActivityContext(LoginActivityNew.this), errorMessage, Toast.LENGTH_SHORT).show();

                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    public final void saveResponseData(ResponseData response) {

        Gson gson = new Gson();

        // Gson stores the id lists as JSON text. For example, like ids 5 and 9 become "[5,9]", and
        // a null list becomes "null".
        String likedIds = gson.toJson(response.metaids.like_content_ids);
        String purchasedIds = gson.toJson(response.metaids.purchase_content_ids);

        // Each table is cleared before its insert, so it holds exactly one row with the latest ids
        // from this login.
        SqliteDBHandler.getInstance().clearTable(1);
        SqliteDBHandler.getInstance().clearTable(2);

        Likes like = new Likes();
        like.setLike_content_ids(likedIds);
        // Index 1 holds the `Likes` row and index 2 the `Purchases` row, matching the clears
        // above.
        SqliteDBHandler.getInstance().insert(1, like);

        Purchases purchases = new Purchases();
        purchases.setPurchase_content_ids(purchasedIds);
        SqliteDBHandler.getInstance().insert(2, purchases);

        SqliteDBHandler.getInstance().clearTable(14);

        // The sticker ids arrive already as a string and are stored as given, without Gson.
        String idss = response.metaids.purchase_stickers;

        Stickers stickerIds = new Stickers(idss);

        SqliteDBHandler.getInstance().insert(14, stickerIds);
        // `coinsxp` may be absent. Otherwise the balance is stored as text, so 250 coins becomes
        // "250".
        if (response.coinsxp != null) {
            SingletonUserInfo.getInstance().setWalletBalance("" + response.coinsxp.coins);
        }
    }

    /*----------------------------------------
     * Login via email
     *----------------------------------------*/

    public void loginWithEmail(String emailAddress, String password) {
        if (progressBar != null)
            progressBar.show();

        // Clearing removes social-login fields such as `google_id` or `facebook_id` left from an
        // earlier attempt. Only the email fields are then sent.
        requestParams.clear();
        requestParams.put("email", emailAddress);
        requestParams.put("password", password);
        requestParams.put("identity", "email");
        requestParams.put("device_id", deviceId);
        requestParams.put("segment_id", Appconstants.segmentId);
        requestParams.put("fcm_id", Appconstants.fcmToken);
        requestParams.put("platform", "android");

        if (Utils.isNetworkAvailable(activityContext)) {
            // `login_type` is set only when a request is actually sent. The no-network branch
            // leaves the earlier value in place.
            PPSharedPreference.getInstance().getPreferences().edit().putString("login_type", "email").apply();
            loginUser(requestParams);
        } else {
            if (progressBar != null)
                progressBar.dismiss();

            Utils.logEvent(screenName, "Login via Email", "No Internet");
            Toast.makeText(activityContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
