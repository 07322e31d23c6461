/*
 * Gathers static helpers shared across the app. They cover input checks, number and date
 * formatting, intents that open screens or share, dialogs, and network calls that store what they
 * get back. Results land in SingletonUserInfo (wallet balance, mobile verified) and
 * SqliteDBHandler (likes in table 1, purchases in table 2, poll options, offline contents).
 * Screens showing the balance hear of a change through a "balanceUpdated" broadcast. In the
 * purchase path, openContent asks showPurchaseDialog, which calls purchaseContent; that records
 * the purchase, and openContent then runs again, this time finding the content bought and opening
 * it. Static state is the context from init and the last tap time.
 */
package com.jaltanex.celeb.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.gson.Gson;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.ExoplayerPlayListView;
import com.jaltanex.celeb.activity.WalletActivity;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.fragment.FragmentCustomViewPager;
import com.jaltanex.celeb.activity.YouTubeActivity;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.interfaces.ContentPurchaseResponse;
import com.jaltanex.celeb.models.ArtistConfig;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.ContentPurchase.PurchaseResponse;
import com.jaltanex.celeb.models.HomePageResponse;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.MobileVerify;
import com.jaltanex.celeb.models.WardrobeList;
import com.jaltanex.celeb.models.coinpackages.Coins;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.Likes;
import com.jaltanex.celeb.models.sqlite.Purchases;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.wardrobe.WardrobeOrdersListActivity;
import com.jaltanex.celeb.widget.progressbar.CustomProgressBar;
import com.razrcorp.customui.TouchImageView;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Response;





/**
 * Static helpers shared by the app's screens.
 */
public class Utils {

    private static final String TAG = "Utils";
    /**
     * Two taps closer together than this count as one.
     */
    private static final long DOUBLE_CLICK_INTERVAL_MS = 1000;
    /**
     * 0 means no tap yet. The field is shared by every caller, so an accepted tap on one screen
     * blocks a tap on another within the same second.
     */
    private static long lastClickTime;

    /**
     * Application context, set by init; read by the analytics helpers.
     */
    public static Context context;

    /**
     * Completion callback; each caller is told through the method that fits its flow.
     */
    public interface Callback {
        default void onComplete() {
        }

        default void onSuccess() {
        }

        default void onFinished() {
        }
    }

    /**
     * Stores the application context rather than the given one, so no activity is kept alive by
     * this static field.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * True when called again within a second of the previous call, so a second tap is ignored.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Besides null and blank text, the literal word "null" in any case counts as empty, e.g. a
     * field that arrives as the text "null".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null");
    }

    public static boolean isValidEmail(CharSequence email) {
        // TextUtils.isEmpty catches null and "" before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Mobile numbers are 10 digits long.
     */
    public static boolean isValidPhoneLength(int length) {
        return length == 10;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // Falls back to the application's context when init has not run yet.
        Context ctx = context != null ? context : RazrApplication.getAppContext();
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static File getHttpCacheDir(Context ctx) {
        // Gives null when there is no context or the folder can't be created; an existing folder
        // is reused.
        if (ctx == null) {
            return null;
        }
        File dir = new File(ctx.getCacheDir(), "http");
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    /**
     * A text share aimed at one app, or null when that app is not installed.
     */
    public static Intent getShareIntentForPackage(Context ctx, String packageName, String subject, String text) {
        // The lookup serves only as an is-installed check; the info it returns is not used.
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets the intent start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Each entry is {country name, dial code, ISO code}, from the country_codes array.
     */
    public static ArrayList<String[]> getCountryList(Context ctx) {
        // Each row must hold its fields comma-separated in that order; CountryCustomDialog reads
        // index 0 and 1.
        ArrayList<String[]> countries = new ArrayList<>();
        for (String row : ctx.getResources().getStringArray(R.array.country_codes)) {
            countries.add(row.split(","));
        }
        return countries;
    }

    /**
     * These logging helpers write only to logcat with the TAG; trackScreen and logScreen give the
     * same output.
     */
    public static void logEvent(String screen, String action, String label) {
        Log.d(TAG, screen + " | " + action + " | " + label);
    }

    public static void logScreen(String screen) {
        Log.d(TAG, "Screen " + screen);
    }

    public static void trackScreen(String screen) {
        logScreen(screen);
    }

    public static void openWebView(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, WebLinkActivity.class);
        intent.putExtra("webURL", url);
        intent.putExtra("webTITLE", title);
        // NEW_TASK lets the web screen start from an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Shows a fan's picture and name.
     */
    public static void openFanProfile(Context ctx, TopFansLeaderboard fan) {
        ImageView image = new ImageView(ctx);
        image.setAdjustViewBounds(true);
        // A missing picture is passed as an empty string, never null.
        ImageUtils.loadUserImage(image, fan.picture == null ? "" : fan.picture);
        new AlertDialog.Builder(ctx)
                .setTitle((fan.first_name == null ? "" : fan.first_name) + (fan.last_name == null ? "" : " " + fan.last_name))
                .setView(image)
                .setPositiveButton(R.string.str_close, null)
                .show();
    }

    public static void showToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setupStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * A message with an OK button; the callback runs once it is dismissed.
     */
    public static void showMessage(Context ctx, String message, Callback callback) {
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (callback != null) {
                        callback.onComplete();
                    }
                })
                .show();
    }

    /**
     * With cancelable false, only the OK button closes the dialog.
     */
    public static void showAlertDialog(Context ctx, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public interface CallbackWithMsg {
        void onMessage(String msg);
    }

    /**
     * Coin prices and the balance are shown to a signed-in user.
     */
    public static boolean shouldShowCoins() {
        return SingletonUserInfo.getInstance().isLoggedIn();
    }

    public static void setupWindow(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * NEW_TASK lets sign-in open from an application context.
     */
    public static void openLogin(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Opens the screen for buying coins: the build flag picks the Paytm wallet or the store packages.
     */
    public static void openCoinsScreen(Context ctx, String coins) {
        // The choice between the two screens is read from a boolean resource at each call.
        Intent intent = new Intent(ctx, ctx.getResources().getBoolean(R.bool.paytm_build) ? WalletActivity.class : ActivityPurchaseCoins.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Tells the user the balance is too low; the action button opens the coins screen.
     */
    public static void showRechargeDialog(Context ctx, String action, String title, String message) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(action, (dialog, which) -> openCoinsScreen(ctx, null))
                .setNegativeButton(R.string.str_close, null)
                .show();
    }

    /**
     * Asks for the mobile number, then for the OTP sent to it; once verified, the number is kept and
     * the server's message goes to the callback.
     */
    public static void showMobileVerificationDialog(Context ctx, Dialog dialog, boolean cancelable, boolean cancelOnTouchOutside, CallbackWithMsg callback) {
        EditText input = new EditText(ctx);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(R.string.str_hint_mobile);
        Button button = new Button(ctx);
        button.setText(R.string.str_next);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(input);
        layout.addView(button);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        String[] mobile = new String[1];
        String token = SingletonUserInfo.getInstance().getAuthToken();
        button.setOnClickListener(view -> {
            String value = input.getText().toString().trim();
            if (mobile[0] == null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("identity", "mobile");
                params.put("mobile", value);
                params.put("activity", "verify");
                PostApiClient.getApi().requestOtp(token, params).enqueue(new RestCallBack<Login>() {
                    @Override
                    public void onSuccess(Response<Login> response) {
                        // Success needs status_code 200 in the body, not only a successful HTTP
                        // reply.
                        if (response.body() != null && response.body().status_code == 200) {
                            mobile[0] = value;
                            input.setText("");
                            input.setHint(R.string.str_hint_otp);
                            button.setText(R.string.str_verify);
                        } else {
                            // Without a body, the HTTP reason phrase is shown instead.
                            showToast(ctx, response.body() == null ? response.message() : response.body().message);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        showToast(ctx, error);
                    }
                });
            } else if (isValidOtp(value)) {
                PostApiClient.getApi().verifyOtp(token, new MobileVerify("mobile", mobile[0], "verify", Integer.parseInt(value))).enqueue(new RestCallBack<Login>() {
                    @Override
                    public void onSuccess(Response<Login> response) {
                        if (response.body() != null && response.body().status_code == 200) {
                            // The dialog closes and the callback hears the server's message only
                            // after the verified flag is set.
                            SingletonUserInfo.getInstance().setMobileVerified(true);
                            dialog.dismiss();
                            callback.onMessage(response.body().message);
                        } else {
                            showToast(ctx, response.body() == null ? response.message() : response.body().message);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        showToast(ctx, error);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * NameNotFoundException is the only signal used: thrown means not installed.
     */
    public static boolean isAppInstalled(String packageName, Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The bundle's entries as a JSON object, or null for no bundle.
     */
    public static String bundleToJson(Bundle bundle) {
        // JSONObject.wrap converts nested values such as arrays and collections, and a single
        // JSONException makes the whole result null rather than partial.
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * expand and collapse only switch visibility, with no animation.
     */
    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void copyToClipboard(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text itself also serves as the clip label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        showToast(ctx, ctx.getString(R.string.str_copied_to_clipboard));
    }

    public static void setColoredText(Context ctx, String text, TextView textView, int colorRes) {
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(ctx, colorRes));
    }

    public static void showPermissionDenied(Context ctx) {
        showToast(ctx, ctx.getString(R.string.str_permission_denied));
    }

    /**
     * Shares the app's store link, after the given text when there is one.
     */
    public static void shareApp(String message) {
        // The chooser is started from the application context, which is why it needs NEW_TASK;
        // message "Hi" gives "Hi", a line break, then the store link.
        String link = "https://play.google.com/store/apps/details?id=" + RazrApplication.packageName;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, isEmpty(message) ? link : message + "\n" + link);
        RazrApplication.getAppContext().startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shares a JPEG through the app's file provider.
     */
    public static void shareFile(File file, Context ctx) {
        // The authority must match the FileProvider the app declares, and the grant flag lets the
        // receiving app read the content Uri.
        Uri uri = FileProvider.getUriForFile(ctx, "com.example.fanclub.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(Intent.createChooser(intent, null));
    }

    public static void callSupport(Context ctx) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        startOrTell(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ctx.getString(R.string.support_phone))));
    }

    public static void sendSupportEmail(Context ctx) {
        // The mailto Uri limits the choice to email apps; the app name goes in as the subject.
        startOrTell(ctx, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ctx.getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name)));
    }

    /**
     * A toast replaces the ActivityNotFoundException when no app can handle the intent.
     */
    private static void startOrTell(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(ctx, ctx.getString(R.string.str_no_app_found));
        }
    }

    /**
     * Drops the signed-in user's local rows: likes (1), purchases (2) and stickers (14).
     */
    public static void clearLoginData() {
        // Only these three per-user types go; gifts, comments, leaderboard and other rows stay.
        SqliteDBHandler.getInstance().clearTable(1);
        SqliteDBHandler.getInstance().clearTable(2);
        SqliteDBHandler.getInstance().clearTable(14);
    }

    public static TapTarget createTapTarget(View view, String title, String description) {
        // cancelable lets a tap outside the highlighted view dismiss the target.
        return TapTarget.forView(view, title, description).cancelable(true);
    }

    /**
     * A new, not yet written image file in the public Pictures folder named by the caller.
     */
    public static Uri getOutputMediaFileUri(int type, String folder) {
        // mkdirs' result is not checked. The name is stamped to the second, so two calls in the
        // same second give the same file; Locale.US keeps the digits ASCII.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, "IMG_" + stamp + ".jpg"));
    }

    /**
     * The file path of a picked image, or the Uri's own path when the provider gives none.
     */
    public static String getPathFromUri(Uri uri, Context ctx) {
        // The DATA column gives the file path; a null cursor, an empty result, a null value or a
        // thrown query all fall through to uri.getPath.
        try (Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "getPathFromUri: " + e.getMessage());
        }
        return uri.getPath();
    }

    /**
     * Shrinks the bitmap so its longer side is at most maxSize, keeping its proportions.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // Scales by the longer side, e.g. 4000x3000 with maxSize 1000 gives 1000x750; a bitmap
        // already small enough comes back as the same object.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longer, bitmap.getHeight() * maxSize / longer, true);
    }

    /**
     * 6 to 20 characters with at least one letter and one digit, no spaces (str_demo_password).
     */
    public static boolean isValidPassword(String password) {
        // The two lookaheads require a letter and a digit anywhere, and \S{6,20} bounds the length
        // with no whitespace: "abc123" passes, "abcdef" and "abc 123" fail.
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}");
    }

    /**
     * The server sends six-digit codes.
     */
    public static boolean isValidOtp(String otp) {
        return otp != null && otp.matches("\\d{6}");
    }

    /**
     * count out of max as a percentage, at most 100.
     */
    public static int limit(int count, int max) {
        // Integer percent, e.g. 3 of 4 gives 75, while 5 of 4 gives 125, capped at 100; a zero or
        // negative max gives 0 instead of dividing.
        return max <= 0 ? 0 : Math.min(100, count * 100 / max);
    }

    /**
     * A stopped screen keeps no keyboard open.
     */
    public static void onActivityStop(Activity activity) {
        // The decor view's token works even when no field has focus.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void prepareScreen(Context ctx) {
        // A non-activity context is ignored.
        if (ctx instanceof Activity) {
            ((Activity) ctx).getWindow().setStatusBarColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
        }
    }

    public static int toInt(String value) {
        // Any failure gives 0: null (the NullPointerException is caught), "12.5" or "abc"; " 7 "
        // gives 7 thanks to trim.
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Counts as shown on posts: 999, 1.2K, 3M.
     */
    public static String formatCount(long count) {
        // Below 1000 the exact number is returned; otherwise one decimal at most, with English
        // digits and dot, e.g. 1234 gives "1.2K".
        if (count < 1000) {
            return String.valueOf(count);
        }
        // The exponent counts groups of three digits: 2,500,000 gives 2, so the value shown is
        // 2.5.
        int exp = (int) (Math.log(count) / Math.log(1000));
        String value = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(count / Math.pow(1000, exp));
        // Exponent 1 takes 'K' and 2 takes 'M', giving "2.5M" for the example above.
        return value + "KMGTPE".charAt(exp - 1);
    }

    public static boolean isLiked(String contentId) {
        // These checks look for the id inside any stored JSON list of table 1 (likes) or 2
        // (purchases).
        return SqliteDBHandler.getInstance().hasMetaId(1, contentId);
    }

    public static boolean isPurchased(String contentId) {
        return SqliteDBHandler.getInstance().hasMetaId(2, contentId);
    }

    /**
     * Keeps the like in the same id lists sign-in stores (table 1), so it shows before the server counts it.
     */
    public static void saveLike(String contentId) {
        // The id is wrapped in a one-element JSON array, the same shape as the lists sign-in
        // stores, so hasMetaId finds it. Each like adds a new row.
        Likes likes = new Likes();
        likes.setLike_content_ids(MiscUtils.getGson().toJson(Collections.singletonList(contentId)));
        SqliteDBHandler.getInstance().insert(1, likes);
    }

    /**
     * Sends the like; the callback hears of a stored like only.
     */
    public static void postLike(String contentId, String screenName, boolean like, Callback callback) {
        // callback must not be null; on success onSuccess runs before onComplete, and on error
        // only a log event is written and the callback is not called.
        PostApiClient.getApi().likeContent(SingletonUserInfo.getInstance().getAuthToken(), contentId, like, "1.0.0").enqueue(new RestCallBack<com.jaltanex.celeb.models.Likes>() {
            @Override
            public void onSuccess(Response<com.jaltanex.celeb.models.Likes> response) {
                callback.onSuccess();
                callback.onComplete();
            }

            @Override
            public void onError(int errorCode, String error) {
                logEvent(screenName, "Like : " + contentId, error);
            }
        });
    }

    public static void recordContentView(String contentId, Context ctx) {
        // Nothing is done with the reply, and a failure is only logged.
        PostApiClient.getApi().recordContentView(SingletonUserInfo.getInstance().getAuthToken(), "YOUR_ARTIST_ID", "android", contentId).enqueue(new RestCallBack<HomePageResponse>() {
            @Override
            public void onSuccess(Response<HomePageResponse> response) {
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.d(TAG, "content view: " + error);
            }
        });
    }

    /**
     * The picture of a content: its cover, else its medium photo, else the video cover.
     */
    public static String getImageUrl(BucketContentsData content) {
        // Never returns null: with no cover, medium photo or video cover the result is "".
        if (!TextUtils.isEmpty(content.photo_cover)) {
            return content.photo_cover;
        }
        if (!TextUtils.isEmpty(content.photo_thumb_m)) {
            return content.photo_thumb_m;
        }
        return content.video_cover == null ? "" : content.video_cover;
    }

    public static BucketContentsData toBucketContentsData(Context ctx, String bucketCode, String flag, BucketInnerContent content) {
        return toBucketContentsData(ctx, bucketCode, flag, content._id, content);
    }

    /**
     * A served content as the lists show it, under the given bucket code. Flag "1" keeps what the
     * lists read later: a poll's options and, given a context, the row for offline reading.
     */
    public static BucketContentsData toBucketContentsData(Context ctx, String bucketCode, String flag, String id, BucketInnerContent content) {
        // Gson's tree copies every field whose name both types share, and the lines below then
        // override the nested photo and video values.
        BucketContentsData data = MiscUtils.getGson().fromJson(MiscUtils.getGson().toJsonTree(content), BucketContentsData.class);
        data._id = id;
        data.code = bucketCode;
        // A missing price becomes "0", so toInt and the purchase checks see a free content.
        data.coins = data.coins == null ? "0" : data.coins;
        if (content.photo != null) {
            data.photo_cover = content.photo.cover;
            data.photo_thumb_m = content.photo.medium;
        }
        // video is always a fresh object, even when the content has no video.
        data.video = new BucketContentsData.Video();
        if (content.video != null) {
            data.video_url = content.video.url;
            data.video_cover = content.video.cover;
            data.video.small = content.video.thumb;
        }
        // Poll options are stored under content._id, not the id argument.
        if ("1".equals(flag) && content.options != null) {
            SqliteDBHandler.getInstance().savePollOptions(content._id, content.options);
        }
        // Runs after _id and code are set, so the stored offline row carries them.
        if ("1".equals(flag) && ctx != null) {
            SqliteDBHandler.getInstance().saveBucketContent(data);
        }

        return data;
    }

    public static VideoBucketContentsData toVideoContent(BucketInnerContent content, String bucketCode, Context ctx) {
        Gson gson = MiscUtils.getGson();
        // A null context skips the offline row, while flag "1" still stores any poll options.
        return gson.fromJson(gson.toJsonTree(toBucketContentsData(null, bucketCode, "1", content)), VideoBucketContentsData.class);
    }

    /**
     * YouTube items open in the YouTube screen; others play in the playlist player, starting at position.
     */
    public static void playVideo(Context ctx, BucketContentsData content, List<VideoBucketContentsData> videos, int position) {
        // position is an index into videos; YouTube items ignore the list.
        Intent intent;
        if ("youtube".equals(content.player_type)) {
            intent = new Intent(ctx, YouTubeActivity.class).putExtra("embed", content.embed_code);
        } else {
            intent = new Intent(ctx, ExoplayerPlayListView.class)
                    .putExtra("BUCKET_CODE", content.code)
                    .putExtra("VIDEO_URL", content.video_url)
                    .putExtra("COVER_IMG", content.video_cover)
                    .putExtra("VIDEO_NAME", content.name)
                    .putExtra("VIDEO_ID", content._id)
                    .putExtra("COINS", content.coins)
                    .putExtra("POSITION", position)
                    .putParcelableArrayListExtra("VIDEO_LIST", new ArrayList<>(videos));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Opens a content: a locked one asks to be unlocked first, a video plays, anything else shows its picture.
     */
    public static void openContent(Context ctx, BucketContentsData content) {
        // Locked means a price above 0 (a price that is not a number counts as 0) and the id
        // absent from table 2. After a purchase the callback runs openContent again, which now
        // sees the content bought and opens it.
        if (toInt(content.coins) > 0 && !isPurchased(content._id)) {
            showPurchaseDialog(ctx, content, 0, (status, position) -> openContent(ctx, content));
        } else if ("video".equals(content.type)) {
            Gson gson = MiscUtils.getGson();
            // A video opened this way plays as a one-item playlist at position 0.
            playVideo(ctx, content, Collections.singletonList(gson.fromJson(gson.toJsonTree(content), VideoBucketContentsData.class)), 0);
        } else {
            openImage(ctx, getImageUrl(content));
        }
    }

    /**
     * The picture full screen, zoomable; a tap closes it.
     */
    public static void openImage(Context ctx, String url) {
        Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TouchImageView image = new TouchImageView(ctx);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        // A null url becomes an empty string before it reaches the loader.
        ImageUtils.loadImage(image, url == null ? "" : url);
        dialog.show();
    }

    /**
     * No report endpoint exists: the menu only acknowledges the report.
     */
    public static void showReportMenu(Context ctx, View anchor) {
        PopupMenu menu = new PopupMenu(ctx, anchor);
        menu.getMenu().add(R.string.str_report);
        menu.setOnMenuItemClickListener(item -> {
            showToast(ctx, ctx.getString(R.string.str_report_thanks));
            return true;
        });
        menu.show();
    }

    public static void showInfoDialog(Context ctx, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static Dialog showPurchaseDialog(Context ctx, BucketContentsData content, ContentPurchaseResponse listener) {
        // Position 0 is passed on to the listener.
        return showPurchaseDialog(ctx, content, 0, listener);
    }

    /**
     * Offers to unlock a content for its coins; a purchase closes the dialog and tells the listener.
     */
    public static Dialog showPurchaseDialog(Context ctx, BucketContentsData content, int position, ContentPurchaseResponse listener) {
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_purchase_content);
        // The title falls back to the caption when the name is empty, and a null balance shows as
        // "0".
        String balance = SingletonUserInfo.getInstance().getWalletBalance();
        ((TextView) dialog.findViewById(R.id.tv_purchase_title)).setText(TextUtils.isEmpty(content.name) ? content.caption : content.name);
        ((TextView) dialog.findViewById(R.id.tv_purchase_cost)).setText(ctx.getString(R.string.str_unlock_for_coins, content.coins));
        ((TextView) dialog.findViewById(R.id.tv_purchase_balance)).setText(ctx.getString(R.string.str_your_balance, balance == null ? "0" : balance));
        dialog.findViewById(R.id.tv_purchase_cancel).setOnClickListener(v -> dialog.dismiss());
        // The dialog closes only when purchaseContent reports success; on a failure it stays open,
        // and the listener may be null.
        dialog.findViewById(R.id.tv_purchase_unlock).setOnClickListener(v -> purchaseContent(ctx, content, position, (status, pos) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onPurchaseResult(status, pos);
            }
        }));
        dialog.show();
        return dialog;
    }

    /**
     * Unlocks a content with coins: the recharge prompt when the wallet holds fewer than its price,
     * otherwise charged by the server, deducted locally and remembered as bought.
     */
    public static void purchaseContent(Context ctx, BucketContentsData content, int position, ContentPurchaseResponse listener) {
        // Both values go through toInt, so anything not a number counts as 0; e.g. balance "40"
        // with price "50" shows the recharge prompt and sends no request.
        String balance = SingletonUserInfo.getInstance().getWalletBalance();
        if (toInt(balance) < toInt(content.coins)) {
            showRechargeDialog(ctx, ctx.getString(R.string.str_recharge), ctx.getString(R.string.str_dl_coins_required_title),
                    ctx.getString(R.string.str_not_enough_coins, content.coins));
            return;
        }
        CustomProgressBar progress = new CustomProgressBar(ctx, ctx.getString(R.string.str_please_wait));
        progress.show();
        HashMap<String, String> body = new HashMap<>();
        body.put("content_id", content._id);
        body.put("coins", content.coins);
        body.put("platform", "android");
        PostApiClient.getApi().purchaseContent(SingletonUserInfo.getInstance().getAuthToken(), body, "1.0.0").enqueue(new RestCallBack<PurchaseResponse>() {
            @Override
            public void onSuccess(Response<PurchaseResponse> response) {
                // The progress bar is dismissed on both the success and the error path.
                progress.dismiss();
                PurchaseResponse result = response.body();
                if (result == null || result.status_code != 200 || result.data == null) {
                    showToast(ctx, result == null || result.message == null ? ctx.getString(R.string.str_something_wrong) : result.message);
                    return;
                }
                // The amount deducted is the one the server charged, not the content's listed
                // price.
                SingletonUserInfo.getInstance().deductWalletBalance(result.data.purchase.coins);
                Purchases purchases = new Purchases();
                purchases.setPurchase_content_ids(MiscUtils.getGson().toJson(Collections.singletonList(content._id)));
                // The id goes into table 2 in the list shape hasMetaId reads, so isPurchased turns
                // true at once.
                SqliteDBHandler.getInstance().insert(2, purchases);
                PPSharedPreference.getInstance().addRecentPurchaseId(content._id);
                ctx.sendBroadcast(new Intent("balanceUpdated"));
                // listener must not be null here; it hears only of success.
                listener.onPurchaseResult(true, position);
            }

            @Override
            public void onError(int errorCode, String error) {
                progress.dismiss();
                showToast(ctx, error);
            }
        });
    }

    /**
     * Downloads a picture into the shared Pictures folder.
     */
    public static void saveImage(Context ctx, String url) {
        // The saved file is named after the URL's last path segment.
        Uri uri = Uri.parse(url);
        DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment()));
    }

    /**
     * Re-formats a date string, e.g. "2024-03-05 16:30:00" as "dd MMM yyyy" gives "05 Mar 2024";
     * text that does not parse is returned as it is.
     */
    public static String convertDateFormat(String date, String inputPattern, String outputPattern) {
        // Null gives ""; English locale on both sides keeps month names in English whatever the
        // device language.
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(outputPattern, Locale.ENGLISH)
                    .format(new SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Tells the user how many coins a send needs; the action button opens the coins screen.
     */
    public static void showCoinsRequired(Context ctx, String coins) {
        showRechargeDialog(ctx, ctx.getString(R.string.str_recharge), ctx.getString(R.string.str_dl_coins_required_title),
                ctx.getString(R.string.str_dl_coins_required, coins));
    }

    /**
     * Asks the server for the wallet balance and keeps it; screens showing it hear of it through a
     * "balanceUpdated" broadcast.
     */
    public static void updateBalance(Context ctx) {
        // The broadcast goes out only when the reply carries a coin value; errors are only logged.
        PostApiClient.getApi().getCoinsXp(SingletonUserInfo.getInstance().getAuthToken(), "1.0.0").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onSuccess(Response<Coins> response) {
                if (response.body() != null && response.body().data != null && response.body().data.coins != null) {
                    SingletonUserInfo.getInstance().setWalletBalance(response.body().data.coins);
                    ctx.sendBroadcast(new Intent("balanceUpdated"));
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.d(TAG, "balance: " + error);
            }
        });
    }

    public static void setKeyboardVisible(Fragment fragment, boolean visible) {
        View focused = fragment.getView() == null ? null : fragment.getView().findFocus();
        // requireContext throws when the fragment is not attached; with no focused view nothing
        // happens.
        InputMethodManager keyboard = (InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused == null || keyboard == null) {
            return;
        }
        if (visible) {
            keyboard.showSoftInput(focused, 0);
        } else {
            keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The wallet does not cover the item's price; the action button opens the coins screen.
     */
    public static void showInsufficientBalance(Context ctx, WardrobeList item) {
        // item.name and item.coins fill the message; the action button opens the coins screen.
        showRechargeDialog(ctx, ctx.getString(R.string.str_recharge), ctx.getString(R.string.str_wardrobe_not_enough_coins),
                ctx.getString(R.string.str_wardrobe_coins_needed, item.name, item.coins));
    }

    /**
     * Signing in is needed first; the action button opens the sign-in screen.
     */
    public static void showLoginPrompt(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.str_dl_login_required)
                .setPositiveButton(R.string.str_login, (dialog, which) -> openLogin(ctx))
                .setNegativeButton(R.string.str_close, null)
                .show();
    }

    /**
     * The order is placed; the user may go on to the orders list.
     */
    public static void showPurchaseSuccess(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.str_wardrobe_order_placed)
                .setMessage(R.string.str_wardrobe_order_placed_msg)
                .setPositiveButton(R.string.str_wardrobe_my_orders, (dialog, which) -> WardrobeOrdersListActivity.start((Activity) ctx))
                .setNegativeButton(R.string.str_close, null)
                .show();
    }

    /**
     * A page next to Direct Line was selected: the message box's keyboard goes away.
     */
    public static void onDirectLineAdjacent(FragmentCustomViewPager pager, boolean adjacent) {
        if (adjacent) {
            // The pager is passed to setKeyboardVisible as a Fragment, so only its focused view
            // loses the keyboard.
            setKeyboardVisible(pager, false);
        }
    }

    /**
     * The artist's live channel, as named in the artist config.
     */
    public static String getChannelId() {
        ArtistConfig config = SingletonUserInfo.getInstance().getArtistConfig();
        // Gives "" when there is no config or no namespace.
        return config != null && config.channel_namespace != null ? config.channel_namespace : "";
    }

    /**
     * Server ids are 24 hex digits.
     */
    public static boolean isValidId(String id) {
        // Exactly 24 characters of 0-9 or a-f in either case; 23 or 25 fail.
        return id != null && id.matches("[0-9a-fA-F]{24}");
    }

    public static void hideKeyboard(Context ctx) {
        // A non-activity context or nothing in focus leaves the keyboard as it is.
        if (ctx instanceof Activity && ((Activity) ctx).getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * A full-screen dialog covers its host, so the host's keyboard is put away first.
     */
    public static void prepareDialog(Context ctx) {
        hideKeyboard(ctx);
    }

    /**
     * The server's first error message, or a general one when it sent none.
     */
    public static void showErrorToast(Context ctx, List<String> errorMessages, int duration) {
        // Only the first message is shown; a null or empty list falls back to a generic string.
        String message = errorMessages != null && !errorMessages.isEmpty() ? errorMessages.get(0) : ctx.getString(R.string.txt_something_wrong);
        Toast.makeText(ctx, message, duration).show();
    }

    /**
     * A message with an OK button; the callback learns when it is closed.
     */
    public static void showMessageDialog(Context ctx, String message, Callback callback) {
        // Unlike showMessage, the callback here gets onFinished, on any dismissal.
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (callback != null) {
                        callback.onFinished();
                    }
                })
                .show();
    }

    public static String getEmoji(int codePoint) {
        // Code points above 0xFFFF come back as a two-char surrogate pair.
        return new String(Character.toChars(codePoint));
    }

    public static void beginTransition(ViewGroup sceneRoot) {
        // Animates the layout changes made to sceneRoot's children right after this call.
        TransitionManager.beginDelayedTransition(sceneRoot);
    }

    /**
     * One name per cast member, in a row of the given layout.
     */
    public static void addCastViews(Context ctx, List<BucketInnerContent.Cast> casts, LinearLayout layout) {
        // Old views are removed first, so repeated calls don't stack names; an empty list leaves
        // the layout empty.
        layout.removeAllViews();
        for (BucketInnerContent.Cast cast : casts) {
            TextView name = new TextView(ctx);
            name.setText(cast.firstName);
            name.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            name.setPadding(0, 0, 24, 0);
            layout.addView(name);
        }
    }

    /**
     * Fetches the coin balance and keeps it; the callback, if any, learns when it is in.
     */
    public static void refreshWalletBalance(String token, Callback callback) {
        // Uses the caller's token and sends no broadcast, unlike updateBalance; the callback runs
        // only when a coin value arrives, and errors are only logged.
        ApiClient.getApi().getCoinsXp(token, "1.0.0").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onSuccess(Response<Coins> response) {
                if (response.body() != null && response.body().data != null && response.body().data.coins != null) {
                    SingletonUserInfo.getInstance().setWalletBalance(response.body().data.coins);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.d(TAG, "wallet balance: " + error);
            }
        });
    }
}
