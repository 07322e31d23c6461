/*
 * Builds randomized upward flight paths for heart views and holds the settings that shape them.
 * Subclasses implement animate and call buildPath and nextOffset, which draw from one shared
 * Random. Config.fromAttributes turns a layout's styled attributes into the pixel and timing
 * values both methods read. Each path starts near the container's bottom and climbs in two curved
 * segments, higher when more hearts are already flying.
 */
package com.jaltanex.celeb.heartflyer;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.jaltanex.celeb.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract base class for a heart animator.
 */
public abstract class AbstractPathAnimator {

    public final Random random;
    public final Config config;

    public AbstractPathAnimator(Config config) {
        this.config = config;
        random = new Random();
    }

    /**
     * Returns a rotation spread uniformly over [-14.3, 14.3): a draw of 0.5 gives 0, and a draw of
     * 0 gives -14.3.
     */
    public float nextOffset() {
        return 28.6f * random.nextFloat() - 14.3f;
    }

    public Path buildPath(AtomicInteger activeCount, View container, int offset) {
        final Random r = random;

        // Random.nextInt needs a positive bound, so bezierXRand and lengthRand must be above zero;
        // each draw picks the horizontal end of one segment.
        int xRand =  r.nextInt(config.bezierXRand);
        int xRand2 =  r.nextInt(config.bezierXRand);

        int start = container.getHeight() - config.initY;
        // Height of the climb: with length 100, offset 2, three active hearts and a random 20, it
        // is 200 + 45 + 20 = 265 pixels, so hearts started during a burst fly higher.
        int randYLength = config.length * offset + 15 * activeCount.intValue() + r.nextInt(config.lengthRand);

        // With bezierFactor 6 and the 265 above, factor is 44, end is start - 265 and mid is start
        // - 132 by integer division; a bezierFactor of zero throws ArithmeticException.
        int factor = randYLength / config.bezierFactor;
        int end = start - randYLength;
        int mid = start - randYLength / 2;

        int initX = config.initX;
        Path path = new Path();
        path.moveTo(initX, start);
        // Control points sit factor pixels above the start and below the midpoint, so the curve
        // leaves and arrives steeply while drifting sideways.
        path.cubicTo(initX, start - factor,
                xRand + config.xPointFactor, mid + factor,
                xRand + config.xPointFactor, mid);
        path.moveTo(xRand + config.xPointFactor, mid);
        path.cubicTo(xRand + config.xPointFactor, mid - factor,
                xRand2 + config.xPointFactor, end + factor,
                xRand2 + config.xPointFactor, end);
        return path;
    }

    public abstract void animate(final View view, final ViewGroup container);

    public static class Config {

        // Which x position should the heart start at
        public int initX, initY;
        public int bezierXRand;
        public int length, lengthRand;
        public int bezierFactor;
        public int xPointFactor;
        public int width, height, duration;

        // Indices refer to the attributes of R.styleable.HeartLayout
        public static Config fromAttributes(TypedArray a) {
            // Each value falls back to the matching resource default when the attribute is absent;
            // dimensions are truncated to whole pixels, while bezierFactor and duration are read
            // as plain integers.
            Config config = new Config();
            Resources r = a.getResources();
            config.initX = (int) a.getDimension(R.styleable.HeartLayout_initX,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_init_x));
            config.initY = (int)a.getDimension(R.styleable.HeartLayout_initY,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_init_y));
            config.bezierXRand = (int) a.getDimension(R.styleable.HeartLayout_xRand,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
            config.length = (int) a.getDimension(R.styleable.HeartLayout_animLength,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_length));
            config.lengthRand = (int) a.getDimension(R.styleable.HeartLayout_animLengthRand,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
            config.bezierFactor = a.getInteger(R.styleable.HeartLayout_bezierFactor,
                    r.getInteger(R.integer.heart_anim_bezier_factor));
            config.xPointFactor = (int)a.getDimension(R.styleable.HeartLayout_xPointFactor,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_x_point_factor));
            config.width = (int)a.getDimension(R.styleable.HeartLayout_heartWidth,
                    r.getDimensionPixelOffset(R.dimen.heart_size_width));
            config.height = (int)a.getDimension(R.styleable.HeartLayout_heartHeight,
                    r.getDimensionPixelOffset(R.dimen.heart_size_height));
            config.duration = a.getInteger(R.styleable.HeartLayout_anim_duration,
                    r.getInteger(R.integer.anim_duration));
            return config;
        }
    }
}
