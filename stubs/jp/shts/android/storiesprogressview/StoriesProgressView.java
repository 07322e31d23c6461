// Stand-in for StoriesProgressView 3.0.0: timed progress bars, one per story.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private static final long TICK_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private final List<ProgressBar> bars = new ArrayList<>();
    private long[] durations = new long[0];
    private StoriesListener storiesListener;
    private int current = -1;
    private long elapsedMs;
    private long startedAt;
    private boolean running;
    private boolean paused;
    private boolean complete;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoriesProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        stop();
        this.durations = durations.clone();
        removeAllViews();
        bars.clear();
        int margin = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < durations.length; i++) {
            // Platform horizontal ProgressBars, scaled from 0 to MAX, stand in for the library's
            // own bar views, and onTick moves them forward by checking the clock every TICK_MS.
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            bar.setProgress(0);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(i == 0 ? 0 : margin, 0, i == durations.length - 1 ? 0 : margin, 0);
            bars.add(bar);
            addView(bar, lp);
        }
        current = -1;
        complete = false;
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void startStories(int from) {
        if (from < 0 || from >= bars.size()) {
            return;
        }
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < from ? MAX : 0);
        }
        complete = false;
        start(from);
    }

    public void pause() {
        if (running && !paused) {
            elapsedMs += SystemClock.uptimeMillis() - startedAt;
            paused = true;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            startedAt = SystemClock.uptimeMillis();
            handler.post(tick);
        }
    }

    public void skip() {
        if (current < 0 || complete) {
            return;
        }
        finishCurrent();
    }

    public void reverse() {
        if (current < 0 || complete) {
            return;
        }
        bars.get(current).setProgress(0);
        if (storiesListener != null) {
            storiesListener.onPrev();
        }
        start(current > 0 ? current - 1 : current);
    }

    public void destroy() {
        stop();
        for (ProgressBar bar : bars) {
            bar.setProgress(0);
        }
        current = -1;
    }

    private void start(int index) {
        handler.removeCallbacks(tick);
        current = index;
        bars.get(index).setProgress(0);
        elapsedMs = 0;
        startedAt = SystemClock.uptimeMillis();
        running = true;
        paused = false;
        handler.post(tick);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    private void onTick() {
        if (!running || paused || current < 0) {
            return;
        }
        long total = elapsedMs + SystemClock.uptimeMillis() - startedAt;
        long duration = durations[current];
        if (duration <= 0 || total >= duration) {
            finishCurrent();
            return;
        }
        bars.get(current).setProgress((int) (total * MAX / duration));
        handler.postDelayed(tick, TICK_MS);
    }

    private void finishCurrent() {
        bars.get(current).setProgress(MAX);
        if (current < bars.size() - 1) {
            int next = current + 1;
            start(next);
            if (storiesListener != null) {
                storiesListener.onNext();
            }
        } else {
            stop();
            complete = true;
            if (storiesListener != null) {
                storiesListener.onComplete();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
