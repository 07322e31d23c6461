package com.jaltanex.celeb;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as its host would: the backend stand-in on 127.0.0.1, the launcher from the
 * manifest, then the user's steps. After each step it prints the screen in front and its visible
 * texts, and saves a picture of it under target/screens/.
 *
 * Steps (-Dstart.steps="a; b; ..." or -Dstart.script=file, one per line):
 * click ID | tap TEXT | type ID TEXT | otp ID EMAIL-OR-MOBILE | pick N (row N of the open dialog's list)
 * | swipe N (page N of the pager ID guide_pager) | back | relaunch (open the app again from the launcher) | wait MS
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRunner {

    private AppHost host;
    private int shot;

    @Test
    public void run() throws Exception {
        host = new AppHost();
        File[] old = new File("target/screens").listFiles();
        for (File picture : old == null ? new File[0] : old) {
            picture.delete();
        }
        try {
            host.launch();
            host.settle(1500);
            show("start");
            for (String step : steps()) {
                perform(step.trim());
                host.settle(1500);
                show(step.trim());
            }
        } finally {
            host.stop();
        }
    }

    private List<String> steps() throws Exception {
        String script = System.getProperty("start.script");
        if (script != null) {
            return Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        }
        String inline = System.getProperty("start.steps", "");
        List<String> steps = new ArrayList<>();
        for (String step : inline.split(";")) {
            if (!step.trim().isEmpty()) {
                steps.add(step);
            }
        }
        return steps;
    }

    private int id(String name) {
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
        String[] words = step.split("\\s+", 3);
        // a user's taps are never a second apart
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        switch (words[0]) {
            case "click":
                host.click(id(words[1]));
                break;
            case "tap":
                tap(step.substring(4).trim());
                break;
            case "type":
                host.type(id(words[1]), words.length > 2 ? words[2] : "");
                break;
            case "otp":
                host.type(id(words[1]), host.backend.otpFor(words[2]));
                break;
            case "pick":
                Dialog dialog = ShadowDialog.getLatestDialog();
                ListView list = findList(dialog.getWindow().getDecorView());
                int row = Integer.parseInt(words[1]);
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                break;
            case "swipe":
                androidx.viewpager.widget.ViewPager pager = host.current.findViewById(id("guide_pager"));
                pager.setCurrentItem(Integer.parseInt(words[1]), false);
                break;
            case "relaunch":
                host.current.finish();
                host.launch();
                break;
            case "back":
                host.current.onBackPressed();
                break;
            case "wait":
                host.settle(Long.parseLong(words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private void tap(String text) {
        View view = findText(host.current.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException("no visible text " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
        Activity screen = host.current;
        String name = screen.getClass().getSimpleName();
        System.out.println("== after \"" + step + "\": " + name);
        for (String text : host.screenTexts()) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog] " + String.join(" | ", AppHost.texts(dialog.getWindow().getDecorView())));
        }
        File file = new File("target/screens", String.format("%02d-%s.png", shot++, name));
        host.picture(file);
        System.out.println("   picture: " + file.getPath());
    }
}
