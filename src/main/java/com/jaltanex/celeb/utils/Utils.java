package com.jaltanex.celeb.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.WebLinkActivity;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.profilegamification.LoginActivityV2;
import com.jaltanex.celeb.profilegamification.OtpVerificationDuringGamificationActivity;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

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
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Told the outcome of a flow as a message to show.
     */
    public interface CallbackWithMsg {
        void onMessage(String msg);
    }

    public static void prepareScreen(Context ctx) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).getWindow().setStatusBarColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
        }
    }

    /**
     * Signed-out users are asked to log in; the login button opens the login screen.
     */
    public static void showLoginPrompt(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.str_login_required)
                .setPositiveButton(R.string.str_btn_log_in, (dialog, which) -> {
                    Intent intent = new Intent(ctx, LoginActivityV2.class);
                    if (!(ctx instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ctx.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Re-formats a date string, e.g. "2024-03-05 16:30:00" as "dd MMM yyyy" gives "05 Mar 2024";
     * text that does not parse is returned as it is.
     */
    public static String convertDateFormat(String date, String inputPattern, String outputPattern) {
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
     * Tells the user the wallet is short; the button opens the coin purchase screen.
     */
    public static void showRechargeDialog(Context ctx, String button, String title, String message) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> ctx.startActivity(new Intent(ctx, ActivityPurchaseCoins.class)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks the user to verify the mobile number in the given dialog; Verify opens the OTP screen,
     * and a verified number is reported through the callback.
     */
    public static void showMobileVerificationDialog(Context ctx, Dialog dialog, boolean cancelable, boolean cancelOnTouchOutside, CallbackWithMsg callback) {
        dialog.setContentView(R.layout.dialog_mobile_verification);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.findViewById(R.id.tv_later).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_verify).setOnClickListener(v -> {
            dialog.dismiss();
            String mobile = SingletonUserInfo.getInstance().getUserData().mobile;
            HashMap<String, String> data = new HashMap<>();
            data.put("type", "mobile");
            data.put("value", mobile == null ? "" : mobile);
            data.put("mobile", mobile == null ? "" : mobile);
            Intent intent = new Intent(ctx, OtpVerificationDuringGamificationActivity.class).putExtra("data", data);
            ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) ctx).getActivityResultRegistry().register("mobile_verification",
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        launcher[0].unregister();
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            callback.onMessage(ctx.getString(R.string.str_mobile_verified));
                        }
                    });
            launcher[0].launch(intent);
        });
        dialog.show();
    }
}
