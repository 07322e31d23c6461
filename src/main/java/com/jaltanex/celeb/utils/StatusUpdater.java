/*
 * Animates a TextView as the prefix followed by zero to three dots, one frame every 290 ms, by
 * posting a fresh Runnable on the view each time. Each frame reassigns updateTask, so stop removes
 * the one frame that is pending.
 */
package com.jaltanex.celeb.utils;

import android.util.Log;
import android.widget.TextView;

public class StatusUpdater {

    public Runnable updateTask;
    public final int updateDelayMs = 290;
    public final String prefix;
    public final TextView textView;

    public StatusUpdater(String prefix, TextView textView) {
        this.prefix = prefix;
        this.textView = textView;
    }

    public void stop() {
        if (textView!=null  && textView.getHandler()!=null && updateTask != null) {
            textView.getHandler().removeCallbacks(updateTask);
        }
    }

    public void start() {
        // One-element arrays let the anonymous Runnable change the value and counter; the empty
        // first entry makes the first frame the bare prefix.
        final String[] dots = new String[]{"", ".", ".", "."};
        final String[] value = new String[]{""};
        final int[] counter = new int[]{0};
        scheduleNextFrame(textView, dots, value, counter);
    }

    public final void scheduleNextFrame(
            final TextView view,
            final String[] dots,
            final String[] value,
            final int[] counter) {
        updateTask = new Runnable() {
            @Override
            public void run() {
                Log.d("StatusUpdater", "counter: " + counter[0]);
                if (counter[0] < dots.length) {
                    String dot = dots[counter[0]];
                    value[0] += dot;
                    view.setText(prefix + value[0]);
                    Log.d("StatusUpdater", "value: " + value[0]);
                    counter[0]++;
                    scheduleNextFrame(view, dots, value, counter);
                } else {
                    // All dots shown: start over with an empty suffix
                    scheduleNextFrame(view, dots, new String[]{""}, new int[]{0});
                }
            }
        };
        view.postDelayed(updateTask, 290L);
    }
}
