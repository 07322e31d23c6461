package com.jaltanex.celeb.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.ArtistConfig;
import com.jaltanex.celeb.models.BucketInnerContent;
import com.jaltanex.celeb.models.coinpackages.Coins;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null");
    }

    public static boolean isValidEmail(CharSequence email) {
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
        Context ctx = context != null ? context : RazrApplication.getAppContext();
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static File getHttpCacheDir(Context ctx) {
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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Each entry is {country name, dial code, ISO code}, from the country_codes array.
     */
    public static ArrayList<String[]> getCountryList(Context ctx) {
        ArrayList<String[]> countries = new ArrayList<>();
        for (String row : ctx.getResources().getStringArray(R.array.country_codes)) {
            countries.add(row.split(","));
        }
        return countries;
    }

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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Shows a fan's picture and name.
     */
    public static void openFanProfile(Context ctx, TopFansLeaderboard fan) {
        ImageView image = new ImageView(ctx);
        image.setAdjustViewBounds(true);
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

    public static void showAlertDialog(Context ctx, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The artist's live channel, as named in the artist config.
     */
    public static String getChannelId() {
        ArtistConfig config = SingletonUserInfo.getInstance().getArtistConfig();
        return config != null && config.channel_namespace != null ? config.channel_namespace : "";
    }

    /**
     * Server ids are 24 hex digits.
     */
    public static boolean isValidId(String id) {
        return id != null && id.matches("[0-9a-fA-F]{24}");
    }

    public static void hideKeyboard(Context ctx) {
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
        String message = errorMessages != null && !errorMessages.isEmpty() ? errorMessages.get(0) : ctx.getString(R.string.txt_something_wrong);
        Toast.makeText(ctx, message, duration).show();
    }

    /**
     * A message with an OK button; the callback learns when it is closed.
     */
    public static void showMessageDialog(Context ctx, String message, Callback callback) {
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
        return new String(Character.toChars(codePoint));
    }

    public static void beginTransition(ViewGroup sceneRoot) {
        TransitionManager.beginDelayedTransition(sceneRoot);
    }

    /**
     * One name per cast member, in a row of the given layout.
     */
    public static void addCastViews(Context ctx, List<BucketInnerContent.Cast> casts, LinearLayout layout) {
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
