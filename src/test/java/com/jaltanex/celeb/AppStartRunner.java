/*
 * One Robolectric test that plays a script of user steps against the real app and logs what each
 * step leaves behind. run builds an AppHost, clears old pictures and registers the Gallery
 * provider and a camera to be found. It then launches, and for each step calls perform, settles
 * 1.5 s and calls show. perform splits a step into at most three words and drives AppHost or the
 * views directly. show prints what is in front, new toasts, queued notifications, the front
 * dialog, field errors, web URLs and a new outside ask, then saves a numbered picture. The host is
 * stopped in finally, even when a step throws.
 */
package com.jaltanex.celeb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Starts the app as its host would: the backend stand-in on 127.0.0.1, the launcher from the
 * manifest, then the user's steps. After each step it prints the screen in front and its visible
 * texts, and saves a picture of it under target/screens/.
 *
 * Steps (-Dstart.steps="a; b; ..." or -Dstart.script=file, one per line):
 * click ID | tap TEXT | dclick ID, dtap TEXT (in the dialog in front) | nclick ID N (the N-th view on screen
 * with that id, from 0) | scroll ID N (the list ID on screen to row N) | type ID TEXT | dtype ID TEXT (in the dialog
 * in front; both hide a field's error that the app does not set again, as typing does) | otp ID EMAIL-OR-MOBILE |
 * pick N (row N of the open dialog's list) | swipe N (page N of the pager ID guide_pager) | swipe ID N (page N of
 * the pager ID on screen) | back | relaunch (close the app and open it again from the launcher) | link URI (open
 * the app from a link) | push KEY=VALUE&... (a push arrives; its notification, if one shows, is tapped: its link is
 * sent) | account google EMAIL NAME, account facebook EMAIL NAME (the account that sign-in hands back) | answer
 * cancel, answer ok, answer FILE, answer allow, answer deny (what the app asked outside it for a result answers:
 * canceled, OK, OK with the file as the gallery or the camera would, or a permission request granted or denied) |
 * leave UID (a remote user leaves the live channel) | drate ID N (the rating bar ID in the dialog in front touched on
 * its N-th star) | wait MS
 * Besides the texts it prints [toast], [notification], [dialog], [error] ID TEXT (a field's error), [web] URL (what a
 * web view on screen loaded) and [asks] ACTION (the app asks something outside it for a result).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRunner {

    private AppHost host;
    /**
     * Picture counter, used as a two-digit prefix so files sort in step order: 00-…, 01-….
     */
    private int shot;
    /**
     * How many of the app's shown toasts are already printed; show prints only the ones after.
     */
    private int toasts;
    /**
     * Titles collected by push, then printed and cleared by the next show.
     */
    private final List<String> notifications = new ArrayList<>();
    /**
     * The last ask printed, compared by identity, so an ask left unanswered is printed once.
     */
    private Intent printedAsk;

    @Test
    public void run() throws Exception {
        host = new AppHost();
        // listFiles returns null when the folder does not exist yet, hence the empty array.
        File[] old = new File("target/screens").listFiles();
        for (File picture : old == null ? new File[0] : old) {
            picture.delete();
        }
        try {
            // Registered under its authority, so the content Uris built in answer resolve to it.
            Robolectric.buildContentProvider(Gallery.class).create(Gallery.AUTHORITY);
            // the device's camera app, which the app looks for before it asks it for a picture
            android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "com.example.camera.Capture";
            // With this match, a query for the image-capture action finds an activity.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
            host.launch();
            host.settle(1500);
            show("start");
            for (String step : steps()) {
                // A step that throws ends the run, and the prints and pictures up to it remain.
                perform(step.trim());
                host.settle(1500);
                show(step.trim());
            }
        } finally {
            // Stops the host even after a failure, so in-flight requests and the backend are
            // closed.
            host.stop();
        }
    }

    private List<String> steps() throws Exception {
        String script = System.getProperty("start.script");
        // A script file wins over start.steps. Its lines come back as they are, blank ones
        // included, and perform skips those.
        if (script != null) {
            return Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        }
        String inline = System.getProperty("start.steps", "");
        List<String> steps = new ArrayList<>();
        // Inline steps are split on ';', so a step's text cannot contain one.
        for (String step : inline.split(";")) {
            if (!step.trim().isEmpty()) {
                steps.add(step);
            }
        }
        return steps;
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, which becomes an error naming it.
        int id = host.current.getResources().getIdentifier(name, "id", host.current.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    private void perform(String step) {
        if (step.isEmpty()) {
            return;
        }
        // At most three words, so the third keeps its spaces: "type email a b" gives type, email
        // and "a b".
        String[] words = step.split("\\s+", 3);
        // a user's taps are never a second apart
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        switch (words[0]) {
            case "click":
                host.click(id(words[1]));
                break;
            case "tap":
                // Everything after "tap " is the text, spaces included; substring(4) skips the
                // word and one separator, as substring(5) does for "dtap".
                press(findText(host.current.getWindow().getDecorView(), step.substring(4).trim()), step);
                break;
            case "dclick":
                // With no dialog in front, dialog() is null and this throws a
                // NullPointerException.
                press(dialog().findViewById(id(words[1])), step);
                break;
            case "dtap":
                press(findText(dialog().getWindow().getDecorView(), step.substring(5).trim()), step);
                break;
            case "nclick":
                // Picks the n-th visible view with that id in layout order: "nclick like 2"
                // presses the third. An index out of range gives null, which press reports.
                List<View> shown = onScreen(host.current.getWindow().getDecorView(), withId(id(words[1])));
                int n = Integer.parseInt(words[2]);
                press(n < shown.size() ? shown.get(n) : null, step);
                break;
            case "scroll":
                // Only the first visible match scrolls. Any view other than a RecyclerView must be
                // a ListView, or the cast throws.
                View rows = onScreen(host.current.getWindow().getDecorView(), withId(id(words[1]))).get(0);
                if (rows instanceof androidx.recyclerview.widget.RecyclerView) {
                    ((androidx.recyclerview.widget.RecyclerView) rows).scrollToPosition(Integer.parseInt(words[2]));
                } else {
                    ((ListView) rows).setSelection(Integer.parseInt(words[2]));
                }
                break;
            case "type":
                // A type step without text clears the field.
                host.type(id(words[1]), words.length > 2 ? words[2] : "");
                break;
            case "dtype":
                AppHost.type((EditText) dialog().findViewById(id(words[1])), words.length > 2 ? words[2] : "");
                break;
            case "drate":
                rate(dialog().findViewById(id(words[1])), Integer.parseInt(words[2]));
                break;
            case "otp":
                // Types the OTP the backend issued for that email or mobile.
                host.type(id(words[1]), host.backend.otpFor(words[2]));
                break;
            case "pick":
                Dialog dialog = dialog();
                ListView list = findList(dialog.getWindow().getDecorView());
                int row = Integer.parseInt(words[1]);
                // A row view is built from the adapter, not taken from the list, and the row
                // number serves as both position and id.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                break;
            case "swipe":
                // With three words the pager is found on screen by id. With two, guide_pager is
                // used, and the page is always the last word.
                androidx.viewpager.widget.ViewPager pager = words.length > 2
                        ? (androidx.viewpager.widget.ViewPager) onScreen(host.current.getWindow().getDecorView(), withId(id(words[1]))).get(0)
                        : host.current.findViewById(id("guide_pager"));
                pager.setCurrentItem(Integer.parseInt(words[words.length - 1]), false);
                break;
            case "relaunch":
                // closeAll leaves no screen, and launch then starts the launcher afresh.
                host.closeAll();
                host.launch();
                break;
            case "back":
                Dialog front = dialog();
                // Back goes to the dialog in front if there is one, else to the screen in front.
                if (front != null) {
                    front.onBackPressed();
                } else {
                    host.current.onBackPressed();
                }
                break;
            case "link":
                host.openLink(words[1]);
                break;
            case "push":
                push(words[1]);
                break;
            case "answer":
                answer(words[1]);
                break;
            case "account":
                account(words[1], words[2]);
                break;
            case "leave":
                int uid = Integer.parseInt(words[1]);
                RtcEngine.raise(handler -> handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT));
                break;
            case "wait":
                host.settle(Long.parseLong(words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Presses a view as a finger would: the nearest clickable view, or the row of a list it sits in. */
    private static void press(View view, String step) {
        if (view == null) {
            throw new IllegalArgumentException("nothing shown for " + step);
        }
        // Climbs to the first clickable ancestor. If it first reaches a child of an AdapterView,
        // it clicks that list row instead. If nothing up the tree is clickable, the root gets
        // performClick anyway.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The views on screen under root that match, in layout order. */
    private static List<View> onScreen(View root, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        collectOnScreen(root, match, out);
        return out;
    }

    private static void collectOnScreen(View view, Predicate<View> match, List<View> out) {
        // A hidden view hides its children too. getGlobalVisibleRect is false for a view clipped
        // or scrolled out of its window, yet its children are still searched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // a web view here is never measured, so it has no size on screen
        if (match.test(view) && (view instanceof WebView || view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectOnScreen(group.getChildAt(i), match, out);
            }
        }
    }

    private static Predicate<View> withId(int id) {
        return view -> view.getId() == id;
    }

    /** The dialog in front of the screen in front, or null. */
    private Dialog dialog() {
        // Newest first, so the dialog shown last wins.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            // A dialog's context may wrap its activity, so it is unwrapped until an activity or a
            // plain context remains. Only dialogs of the screen in front count.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == host.current) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** A push with the given data reaches the app's messaging service; a notification it shows is tapped. */
    private void push(String data) {
        Map<String, String> payload = new HashMap<>();
        for (String pair : data.split("&")) {
            String[] keyValue = pair.split("=", 2);
            // Split on '&' before decoding, so %26 and %20 can carry '&' and spaces. A pair
            // without '=' maps to an empty value.
            payload.put(Uri.decode(keyValue[0]), keyValue.length > 1 ? Uri.decode(keyValue[1]) : "");
        }
        NotificationManager manager = (NotificationManager) host.current.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears older notifications, so only those this push shows are tapped.
        manager.cancelAll();
        // The messaging service is created as Robolectric sets one up and given the payload
        // directly.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(payload));
        // Gives the service's posted work 500 ms to put up its notification.
        host.settle(500);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            notifications.add("   [notification] " + shadowOf(notification).getContentTitle());
            try {
                // a tap sends the notification's link; a one-shot link is used up then
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A used-up link stops the run here, naming the cause.
                throw new IllegalStateException("the notification's link was used up", e);
            }
        }
    }

    /** The account that the Google or the Facebook sign-in hands back, as the user picks it in that service's own screen. */
    private static void account(String service, String emailAndName) {
        String[] words = emailAndName.split("\\s+", 2);
        String email = words[0];
        // Without a name, the part of the email before '@' is used. An email without '@' makes
        // substring throw.
        String name = words.length > 1 ? words[1] : email.substring(0, email.indexOf('@'));
        // The email's hash read as unsigned 32 bits: stable for one email and never negative.
        String id = Long.toString(email.hashCode() & 0xffffffffL);
        if (service.equals("google")) {
            GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(id, "g-token-" + id, email, name, null));
        } else if (service.equals("facebook")) {
            // The first word is the first name and the rest the last name, which is empty for a
            // one-word name.
            String[] names = name.split("\\s+", 2);
            try {
                LoginManager.setTestAccount("fb-token-" + id, new JSONObject().put("id", id).put("name", name).put("email", email)
                        .put("first_name", names[0]).put("last_name", names.length > 1 ? names[1] : ""));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            throw new IllegalArgumentException("no sign-in service " + service + " (google or facebook)");
        }
    }

    /** Touches a rating bar on its N-th star (0: left of the first) and lets go, as a finger does, so the bar tells its listener of a user's rating. */
    private static void rate(RatingBar bar, int stars) {
        if (bar.getWidth() == 0) {
            // An unlaid bar has no width, so no star could be placed.
            throw new IllegalStateException("the rating bar is not laid out");
        }
        // The middle of the chosen star within the content area: with 5 stars and 200 px, stars 3
        // gives 200 × 2.5 / 5 = 100, and stars 0 gives −20.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 100 ms apart, form one touch. Both events are recycled after
        // dispatch.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0);
        bar.dispatchTouchEvent(down);
        bar.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Answers the app's ask as the gallery (the file's Uri as data) or the camera (the file written where it was asked) would. */
    private void answer(String file) {
        // Fails when nothing outside is waiting, including after an earlier answer cleared the
        // ask.
        if (host.outsideAsk == null) {
            throw new IllegalArgumentException("nothing asked to answer with " + file);
        }
        if (file.equals("cancel")) {
            host.answer(Activity.RESULT_CANCELED, null);
            return;
        }
        if (file.equals("ok")) {
            host.answer(Activity.RESULT_OK, new Intent());
            return;
        }
        if (file.equals("allow") || file.equals("deny")) {
            // the system's permission dialog grants or denies what was asked and says so
            String[] names = host.outsideAsk.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names == null) {
                throw new IllegalArgumentException("answer " + file + ": " + host.outsideAsk.getAction() + " is not a permission request");
            }
            // results starts all 0, which is PERMISSION_GRANTED, so allow only needs the grant,
            // and deny fills it with PERMISSION_DENIED.
            int[] results = new int[names.length];
            if (file.equals("allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // The reply carries the same two extras, names and results, under RESULT_OK.
            host.answer(Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            return;
        }
        Uri picture = Uri.parse("content://" + Gallery.AUTHORITY + new File(file).getAbsolutePath());
        // An ask carrying EXTRA_OUTPUT names where to write, as a camera ask does. Without it, the
        // answer is a gallery pick carrying the Uri.
        Uri output = host.outsideAsk.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            host.answer(Activity.RESULT_OK, new Intent().setData(picture));
            return;
        }
        try (java.io.OutputStream out = host.current.getContentResolver().openOutputStream(output)) {
            // The file is copied into the stream the app's Uri opens, and the result then carries
            // no data.
            Files.copy(new File(file).toPath(), out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        host.answer(Activity.RESULT_OK, null);
    }

    /** The gallery's part of an answer: a picture's content Uri names the file, which it reads and describes (upright). */
    public static class Gallery extends android.content.ContentProvider {
        static final String AUTHORITY = "start.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row for any Uri: the DATA column holds the Uri's path, which is the file's own
            // path, and every other requested column holds 0.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            List<Object> row = new ArrayList<>();
            for (String column : projection) {
                row.add(column.equals(android.provider.MediaStore.Images.Media.DATA) ? uri.getPath() : 0);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the named file read-only, whatever mode was asked.
            return android.os.ParcelFileDescriptor.open(new File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The first text on screen under root that reads exactly so, or null. */
    private static View findText(View root, String text) {
        // The whole text must match exactly, case included.
        List<View> found = onScreen(root, view -> view instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) view).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Depth-first, ignoring visibility; null when none is found, which makes pick fail with a
     * NullPointerException.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        // frontScreen first, so a screen the step finished is gone and current is the screen
        // really in front.
        host.frontScreen();
        Activity screen = host.current;
        String name = screen.getClass().getSimpleName();
        System.out.println("== after \"" + step + "\": " + name);
        for (String text : host.screenTexts()) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        notifications.forEach(System.out::println);
        notifications.clear();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // toasts is a running index, so each toast is printed once across all steps.
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            // Reads the text Robolectric's toast shadow kept. When that is null, the texts of the
            // toast's view are printed instead.
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("   [toast] " + (text != null ? text : String.join(" ", AppHost.texts(toast.getView()))));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("   [dialog] " + String.join(" | ", AppHost.texts(dialog.getWindow().getDecorView())));
        }
        List<View> windows = new ArrayList<>(List.of(screen.getWindow().getDecorView()));
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            for (View field : onScreen(window, view -> view instanceof TextView && ((TextView) view).getError() != null)) {
                // A field is named by its resource entry on the screen's resources, or by nothing
                // when it has no id.
                System.out.println("   [error] " + (field.getId() == View.NO_ID ? "" : screen.getResources().getResourceEntryName(field.getId()))
                        + " " + ((TextView) field).getError());
            }
            for (View web : onScreen(window, view -> view instanceof WebView)) {
                System.out.println("   [web] " + shadowOf((WebView) web).getLastLoadedUrl());
            }
        }
        // An identity check: the same ask prints once, and a new one prints even if its action
        // matches.
        if (host.outsideAsk != null && host.outsideAsk != printedAsk) {
            printedAsk = host.outsideAsk;
            System.out.println("   [asks] " + printedAsk.getAction());
        }
        // %02d keeps file names sorting in order up to 99 pictures.
        File file = new File("target/screens", String.format("%02d-%s.png", shot++, name));
        // The front dialog's decor view is drawn over the screen, placed as its window would be.
        host.picture(file, dialog == null ? null : dialog.getWindow().getDecorView());
        System.out.println("   picture: " + file.getPath());
    }
}
