/*
 * Adds each heart to the container, moves it along a path from buildPath while it rotates, briefly
 * pops in size and fades, then removes it. activeCount rises when a heart's animation starts and
 * falls when it ends, and buildPath reads it, so hearts launched in a burst climb higher.
 * FloatAnimation does the per-frame work from a measured path.
 */
package com.jaltanex.celeb.heartflyer;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default path animator for hearts.
 */
public class PathAnimator extends AbstractPathAnimator {

    public final AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Bound to the main looper so view removal runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public PathAnimator(Config config) {
        super(config);
    }

    @Override
    public void animate(final View view, final ViewGroup container) {
        container.addView(view, new ViewGroup.LayoutParams(config.width, config.height));

        // Offset 2 doubles config.length in the climb height; nextOffset gives the final rotation.
        FloatAnimation f = new FloatAnimation(buildPath(activeCount, container, 2),
                nextOffset(), container, view);
        f.setDuration(config.duration);
        f.setInterpolator(new LinearInterpolator());
        f.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activeCount.incrementAndGet();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Removal is posted, so it runs after this end callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                    }
                });
                activeCount.decrementAndGet();
            }
        });
        f.setInterpolator(new LinearInterpolator());
        view.startAnimation(f);
    }

    /**
     * Match a value between low and high to between min and max.
     *
     * @return Value relative to the destLow and destHigh.
     */
    public static float remap(double value, double srcLow, double srcHigh,
                              double destLow, double destHigh) {
        // Linear rescale: remap(0.0333, 0, 0.0667, 0.2, 1.1) is halfway and gives 0.65; equal
        // srcLow and srcHigh divide by zero.
        return (float)(((value - srcLow) / (srcHigh - srcLow) * (destHigh - destLow)) + destLow);
    }

    static class FloatAnimation extends Animation {
        public PathMeasure pathMeasure;
        public float pathLength;
        public View view;
        public float rotation;

        public FloatAnimation(Path path, float rotation, View container, View view) {
            pathMeasure = new PathMeasure(path, false);
            // Length is measured once, so each frame only scales it by progress.
            pathLength = pathMeasure.getLength();

            this.view = view;
            this.rotation = rotation;

            container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix m = t.getMatrix();
            final float distance = interpolatedTime * pathLength;

            // POSITION_MATRIX_FLAG puts only the translation into the transformation, so the
            // path's tangent never turns the heart; rotation grows linearly to the chosen angle
            // instead.
            pathMeasure.getMatrix(distance, m, PathMeasure.POSITION_MATRIX_FLAG);

            view.setRotation(interpolatedTime * rotation);

            // Progress is read against a fixed 3000 ms scale whatever config.duration is; 0.0667
            // and 0.1 are 200 and 300 out of 3000. At 0.05 progress (150 ms) the scale is 0.2 +
            // 0.75 × 0.9 = 0.875.
            final float ms = interpolatedTime * 3000;

            float scale = 1;
            if (ms < 200) {
                // first 200 ms scale up to 1.1
                scale = PathAnimator.remap(interpolatedTime, 0, .06666667f, .2f, 1.1f);
            } else if (ms < 300) {
                // till 300 ms, scale down to 1
                scale = PathAnimator.remap(interpolatedTime, .06666667f, .1f, 1.1f, 1.0f);
            }

            view.setScaleY(scale);
            view.setScaleX(scale);

            // Opacity falls linearly from 1 at the start to 0 at the end.
            t.setAlpha(1.0f - interpolatedTime);
        }
    }
}
