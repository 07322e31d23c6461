/*
 * Drives the app under Robolectric as a device would. The constructor clears process-wide state,
 * creates the manifest's providers, points both API clients and two URL hosts at a local
 * BackendServer, and starts that server. Screens are opened with start, launch or openLink and
 * kept in a stack of controllers, with current as the one in front. idleUntil is the heartbeat:
 * each pass advances the main looper, draws a frame, creates any activity the app started
 * (followStartedActivity) and destroys finished ones while passing their results back
 * (frontScreen). A result asked of something outside the app waits in outsideAsk until answer
 * supplies one, and stop must end every run.
 */
package com.jaltanex.celeb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part for tests and the start runner: the backend stand-in, the launcher, and the
 * activities the app starts, created as the system would.
 */
public class AppHost {

    /**
     * The code here treats its base URL as ending in a slash: the constructor strips the last
     * character, and loadArtistAndBuckets appends a path without one.
     */
    public final BackendServer backend;
    /**
     * Set by start and frontScreen, and used by most helpers here, so click, type, screenTexts and
     * picture throw a NullPointerException before the first launch.
     */
    public Activity current;
    /**
     * Every live screen in start order, newest last. frontScreen removes finished ones, and moveTo
     * finds a screen's controller here.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Each screen started for a result, and the screen that asked, to which its result goes back. */
    private final java.util.Map<Activity, Activity> askers = new java.util.HashMap<>();
    /** What the app last asked of something outside it (an intent naming none of its screens) for a result; see answer. */
    public Intent outsideAsk;
    /**
     * The screen that made outsideAsk; answer hands the result to it.
     */
    private Activity outsideAsker;

    public AppHost() {
        // Runs first, so the app's singletons are built anew for this test's application instead
        // of reused from a previous one.
        resetAppState();
        // Providers exist before the app or the runner queries anything.
        installProviders();
        // every device has an id; Robolectric's starts empty
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Must precede anything that loads Retrofit, so it runs before the clients below are
        // initialised.
        runRetrofitCallbacksOnMainThread();
        backend = new BackendServer();
        backend.start();
        // The flags and URL are set before initRetrofit, so the client it builds can pick them up.
        ApiClient.useOverrideUrl = true;
        ApiClient.overrideBaseUrl = backend.getBaseUrl();
        ApiClient.initRetrofit();
        PostApiClient.useCustomUrl = true;
        PostApiClient.customBaseUrl = backend.getBaseUrl();
        PostApiClient.initRetrofit();
        // These two hosts get the base URL without its trailing slash: a base ending in ":8080/"
        // becomes one ending in ":8080".
        String base = backend.getBaseUrl();
        com.jaltanex.celeb.utils.JSONParserAgora.agoraHost = base.substring(0, base.length() - 1);
        com.jaltanex.celeb.utils.ImageUtils.youtubeThumbnailHost = base.substring(0, base.length() - 1);
    }

    /**
     * The app's process-wide singletons, and the chat stand-in's channel history, would otherwise
     * outlive a test's application.
     */
    private static void resetAppState() {
        // Nulled so that no object tied to a previous test's application survives into this one.
        com.jaltanex.celeb.commonclasses.SingletonUserInfo.instance = null;
        com.jaltanex.celeb.commonclasses.PPSharedPreference.instance = null;
        try {
            // These fields are private, so reflection is needed. A renamed or missing field makes
            // construction fail with IllegalStateException.
            java.lang.reflect.Field db = com.jaltanex.celeb.utils.SqliteDBHandler.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
            // lastClickTime goes back to 0, so a value left by the previous test does not carry
            // into this one.
            java.lang.reflect.Field click = com.jaltanex.celeb.utils.Utils.class.getDeclaredField("lastClickTime");
            click.setAccessible(true);
            click.set(null, 0L);
            // A static map, cleared in place, so channel history from earlier tests is gone.
            java.lang.reflect.Field chatHistory = com.pubnub.api.PubNub.class.getDeclaredField("HISTORY");
            chatHistory.setAccessible(true);
            ((java.util.Map<?, ?>) chatHistory.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * On a device Retrofit finds the Dalvik VM and hands its callbacks to the main thread; on the
     * JVM it would call them on OkHttp's threads. Its platform is chosen once, when first loaded.
     */
    private static void runRetrofitCallbacksOnMainThread() {
        // The VM name is swapped only while the class loads, and finally restores it for the rest
        // of the JVM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // With initialize true, Platform's static initialiser runs now, while the name reads
            // Dalvik. If the class was loaded earlier, this changes nothing, since a class
            // initialises once.
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** A device creates the manifest's content providers when the process starts; Robolectric waits for a query. */
    @SuppressWarnings("unchecked")
    private static void installProviders() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        try {
            // GET_PROVIDERS fills info.providers from the manifest. The array is null when the
            // manifest declares none.
            android.content.pm.PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (android.content.pm.ProviderInfo provider : info.providers) {
                // Each provider class is loaded by name and created with its ProviderInfo,
                // registering its authority as at process start. A class missing from the
                // classpath fails the whole setup.
                Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        // the app's requests still in flight answer now, not into the next test's start
        idleUntil(() -> inFlight(ApiClient.retrofit) + inFlight(PostApiClient.retrofit) == 0, 3000);
        // The wait above gives up after 3 s without failing. This idle runs whatever the finished
        // calls posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private static int inFlight(retrofit2.Retrofit retrofit) {
        // The cast holds only for a Retrofit built on an OkHttpClient. The count covers calls the
        // dispatcher is running, not those queued.
        return ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount();
    }

    /**
     * Signs a user in through the app's own API client and keeps what the sign-in screens keep,
     * so a test can begin signed in. Returns the login answer.
     */
    public com.jaltanex.celeb.models.Login signIn(String email) {
        try {
            java.util.HashMap<String, String> params = new java.util.HashMap<>();
            params.put("identity", "email");
            params.put("email", email);
            params.put("activity", "login");
            // Only the effect on the backend matters: it issues an OTP for the address that otpFor
            // reads back below. The reply is ignored.
            PostApiClient.getApi().requestOtp("", params).execute();
            // The backend's code is parsed as an int, so a non-numeric code throws
            // NumberFormatException. A failed verification leaves body null, so the lines below
            // throw.
            com.jaltanex.celeb.models.Login login = PostApiClient.getApi().verifyLoginOtp("",
                    new com.jaltanex.celeb.models.MobileVerify("email", email, "login", Integer.parseInt(backend.otpFor(email)))).execute().body();
            // apply updates the in-memory preferences at once, so screens started right after see
            // the token.
            com.jaltanex.celeb.commonclasses.PPSharedPreference.getInstance().getPreferences().edit()
                    .putString("auth_token", login.data.token).putBoolean("from_gide", false).apply();
            com.jaltanex.celeb.commonclasses.SingletonUserInfo.getInstance().setUserData(login.data.customer);
            // The coin count is stored as text, the form setWalletBalance takes.
            com.jaltanex.celeb.commonclasses.SingletonUserInfo.getInstance().setWalletBalance(String.valueOf(login.data.coinsxp.coins));
            return login;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity that the manifest names. */
    public Activity launch() {
        return start(launcherIntent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Opens the app from a link, as a tap on it would: the launcher activity with the link as its data. */
    public Activity openLink(String uri) {
        return start(launcherIntent(Intent.ACTION_VIEW).setData(android.net.Uri.parse(uri)));
    }

    /**
     * Resolves MAIN/LAUNCHER within this package and takes the first match; get(0) throws when the
     * manifest declares none. The returned intent carries the caller's action but names that
     * activity explicitly, so a VIEW link still opens it.
     */
    private static Intent launcherIntent(String action) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        return new Intent(action).setPackage(context.getPackageName()).setClassName(context, info.activityInfo.name);
    }

    /**
     * The intent must name its component, or getComponent() throws a NullPointerException. The
     * screen in front first drops to STARTED (paused), and after the new one is set up (create,
     * start, resume) it drops to CREATED (stopped), the order a device uses.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity left = current;
            if (left != null) {
                moveTo(left, Lifecycle.State.STARTED);
            }
            // setup takes the new screen all the way to resumed before it is pushed on the stack.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
            if (left != null) {
                moveTo(left, Lifecycle.State.CREATED);
            }
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds or the time is up; true when it held. */
    public boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock, so timeoutMs is real time. Each pass costs about 20 ms of
        // sleep plus the looper's work.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // the app's clock moves on with real time, so delayed work (timers, image loads) runs
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawFrame();
            // Order matters: activities started during the idle are created before frontScreen
            // removes finished ones, so the condition sees the screen really in front.
            followStartedActivity();
            frontScreen();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked only after the condition, so a condition that already holds returns true
            // even with a timeout of 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a timeout does.
                return false;
            }
        }
    }

    /**
     * A 1x1 target: only the drawing pass matters, not the pixels.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** The screen draws a frame, as a display would; scrolling and drawer animations advance in draw. */
    private void drawFrame() {
        // Finishing screens and screens without a window are not drawn.
        if (current != null && !current.isFinishing() && current.getWindow() != null) {
            current.getWindow().getDecorView().draw(frame);
        }
    }

    /** Lets pending requests and posts settle for the given real time. */
    public void settle(long ms) {
        // The condition never holds, so this always runs the full time, and the false result is
        // ignored.
        idleUntil(() -> false, ms);
    }

    /** Waits until an activity of the given class is in front. */
    public <T extends Activity> T waitFor(Class<T> type) {
        // Waits up to 10 s, then fails naming the class actually in front.
        idleUntil(() -> type.isInstance(current), 10000);
        if (!type.isInstance(current)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but " + (current == null ? "none" : current.getClass().getSimpleName()) + " is in front");
        }
        return type.cast(current);
    }

    /**
     * As on a device: a finished screen is destroyed and hands its result to the screen that asked
     * for it; when the screen in front has finished, the one below is restarted and resumed.
     */
    public void frontScreen() {
        // Walks down from the top, so remove(i) does not shift entries still to be visited.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity screen = controllers.get(i).get();
            if (screen.isFinishing()) {
                moveTo(screen, Lifecycle.State.DESTROYED);
                controllers.remove(i);
                // remove returns the asker and forgets the pair. The result goes back only when
                // the asker is not itself finishing, with the finished screen's own intent as the
                // request.
                Activity asker = askers.remove(screen);
                if (asker != null && !asker.isFinishing()) {
                    shadowOf(asker).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
            }
        }
        // If the screen in front finished, the new top becomes current and goes to RESUMED, which
        // moveTo reaches from CREATED by restart then resume. With no screen left, current stays
        // the finished one.
        if (current != null && current.isFinishing() && !controllers.isEmpty()) {
            current = controllers.get(controllers.size() - 1).get();
            moveTo(current, Lifecycle.State.RESUMED);
        }
    }

    /** Closes every screen, as when the user leaves the app for good. */
    public void closeAll() {
        // finish only marks each screen. frontScreen then destroys them all, and since none is
        // left, current stays the last finished screen until the next start.
        controllers.forEach(controller -> controller.get().finish());
        frontScreen();
    }

    /** Answers what the app asked of something outside it, as that app would: with the result code and data given. */
    public void answer(int resultCode, Intent data) {
        // After delivery the ask is cleared, so a second answer step for the same ask fails in the
        // runner instead of replaying it.
        shadowOf(outsideAsker).receiveResult(outsideAsk, resultCode, data);
        outsideAsk = null;
        // Runs what the result handler posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a screen's lifecycle up or down to the state given, as the system does. */
    private void moveTo(Activity screen, Lifecycle.State state) {
        // Keeps the last controller whose activity is this screen. None means the screen has left
        // the stack, and nothing happens.
        ActivityController<? extends Activity> controller = null;
        for (ActivityController<? extends Activity> each : controllers) {
            controller = each.get() == screen ? each : controller;
        }
        if (controller == null) {
            return;
        }
        // The screen must be a LifecycleOwner, or this cast throws ClassCastException.
        Lifecycle lifecycle = ((LifecycleOwner) screen).getLifecycle();
        // Each check reads the state left by the one before, so one call can span several steps.
        // RESUMED to CREATED runs pause then stop, and RESUMED to DESTROYED runs pause, stop and
        // destroy.
        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED && state != Lifecycle.State.RESUMED) {
            controller.pause();
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.STARTED && !state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.CREATED && state == Lifecycle.State.DESTROYED) {
            controller.destroy();
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.CREATED && state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.restart();
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.STARTED && state == Lifecycle.State.RESUMED) {
            controller.resume();
        }
    }

    /** When the app has started an activity, creates it as the system would. */
    public void followStartedActivity() {
        if (current == null) {
            return;
        }
        // Looks first at what the screen in front started, then at what was started from the
        // application. Each call consumes the intent it returns.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(current.getApplication()).getNextStartedActivity();
        }
        // Reads the request code that Robolectric's instrumentation recorded for this intent. A
        // code of 0 or more means the intent was started for a result.
        boolean forResult = next != null && (int) ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(
                shadowOf(InstrumentationRegistry.getInstrumentation()), "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, next)), "requestCode") >= 0;
        // An intent naming a component is one of the app's screens and is created here. The asker
        // is taken before start replaces current. An intent with no component that expects no
        // result is dropped.
        if (next != null && next.getComponent() != null) {
            Activity asker = current;
            start(next);
            if (forResult) {
                askers.put(current, asker);
            }
        } else if (forResult) {
            outsideAsk = next;
            outsideAsker = current;
        }
    }

    /**
     * A missing id fails with its number and the screen's name instead of a NullPointerException.
     * The idle afterwards runs work posted by the click.
     */
    public void click(int id) {
        View view = current.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + current.getClass().getSimpleName());
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(int id, String text) {
        // A missing id or a view that is not an EditText fails here with an exception from the
        // cast or the call.
        type((EditText) current.findViewById(id), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types into a field as a key or the keyboard does: its text is edited in place, so an error
     * that the app does not set again while the text changes is hidden.
     */
    public static void type(EditText field, String text) {
        // The whole content is swapped, so an empty text clears the field.
        field.getText().replace(0, field.length(), text);
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so it is pruned here. The walk is
        // depth-first, so a parent's text comes before its children's, and blank texts are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public List<String> screenTexts() {
        // Starts from the decor view's root, so everything in the screen's window counts.
        return texts(current.getWindow().getDecorView().getRootView());
    }

    /** Draws the current screen into a PNG file, with the dialog in front (or null) over it as its window shows it. */
    public void picture(File file, View dialog) throws java.io.IOException {
        View root = current.getWindow().getDecorView().getRootView();
        // Math.max(1, …) keeps a screen never laid out (size 0) from making createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            android.view.WindowManager.LayoutParams window = (android.view.WindowManager.LayoutParams) dialog.getLayoutParams();
            // A dialog that dims what is behind it gets a black wash at its dimAmount: 0.6 gives
            // alpha 153.
            if ((window.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (window.dimAmount * 255), 0, 0, 0));
            }
            android.graphics.Rect place = new android.graphics.Rect();
            // Gravity 0 is taken as centred. Gravity.apply places the dialog's size in the screen
            // bitmap, offset by the window's x and y, and the canvas moves there before drawing.
            android.view.Gravity.apply(window.gravity == 0 ? android.view.Gravity.CENTER : window.gravity, dialog.getWidth(), dialog.getHeight(),
                    new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), window.x, window.y, place);
            canvas.translate(place.left, place.top);
            dialog.draw(canvas);
        }
        // Creates target/screens when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Keeps the artist config and the bucket list as the app's start keeps them, for screens that
     * HomeScreen's tabs host.
     */
    public void loadArtistAndBuckets() {
        try {
            // The config goes through the app's own ApiClient and parses as the app does. An error
            // reply leaves body null, and the next line throws.
            com.jaltanex.celeb.models.Login login = ApiClient.getApi().getArtistConfig("5fa8f4c36338907a362481b2", "android", "1.0.0").execute().body();
            com.jaltanex.celeb.commonclasses.SingletonUserInfo.getInstance().setArtistConfig(login.data.artistconfig);
            // The bucket list is fetched with a plain OkHttp client and parsed by hand. The list
            // sits under data.list in the reply and becomes BucketDetails through Gson.
            okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url(backend.getBaseUrl() + "buckets/lists?artist_id=5fa8f4c36338907a362481b2&platform=android&v=1.0.0").build()).execute();
            com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(reply.body().string()).getAsJsonObject();
            ArrayList<com.jaltanex.celeb.models.BucketDetails> buckets = new com.google.gson.Gson().fromJson(body.getAsJsonObject("data").get("list"),
                    new com.google.gson.reflect.TypeToken<ArrayList<com.jaltanex.celeb.models.BucketDetails>>() {
                    }.getType());
            com.jaltanex.celeb.commonclasses.SingletonUserInfo.getInstance().setBucketDetails(buckets);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings the HomeScreen tab of a bucket code to the front, as a tap on it would, and returns its page. */
    @SuppressWarnings("unchecked")
    public <T extends androidx.fragment.app.Fragment> T tab(String code) {
        com.jaltanex.celeb.activity.HomeScreen home = waitFor(com.jaltanex.celeb.activity.HomeScreen.class);
        // A supplier, not a variable: the pager fragment may not exist yet, so it is looked up
        // again on each use.
        java.util.function.Supplier<com.jaltanex.celeb.fragment.FragmentCustomViewPager> pager = () ->
                (com.jaltanex.celeb.fragment.FragmentCustomViewPager) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // Waits up to 10 s for the fragment, its tab layout and at least one tab.
        if (!idleUntil(() -> pager.get() != null && pager.get().tabLayout != null && pager.get().tabLayout.getTabCount() > 0, 10000)) {
            throw new AssertionError("no tabs on HomeScreen");
        }
        // Relies on tab i, bucket i and fragment i being the same page. The first bucket whose
        // code equals the given code wins.
        for (int i = 0; i < pager.get().buckets.size(); i++) {
            if (code.equals(pager.get().buckets.get(i).code)) {
                pager.get().tabLayout.getTabAt(i).select();
                // Gives the selection's page change 300 ms to take effect before the fragment is
                // returned.
                settle(300);
                return (T) pager.get().getFragments().get(i);
            }
        }
        throw new AssertionError("no tab " + code);
    }
}
