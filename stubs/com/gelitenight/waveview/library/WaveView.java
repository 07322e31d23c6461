// Stand-in for gelitenight WaveView 1.0.0: draws two shifted sine waves filled below the water level (rectangular shape).
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private static final float BEHIND_WAVE_OFFSET = 0.25f;

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showWave;
    private float waveShiftRatio;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        behindPaint.setStyle(Paint.Style.FILL);
        behindPaint.setColor(Color.parseColor("#28FFFFFF"));
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(Color.parseColor("#3CFFFFFF"));
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWave || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        drawWave(canvas, behindPaint, waveShiftRatio + BEHIND_WAVE_OFFSET);
        drawWave(canvas, frontPaint, waveShiftRatio);
    }

    /**
     * Rebuilds the path point by point on each draw, where the library draws a prebuilt bitmap
     * shader moved by a matrix.
     */
    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth();
        int height = getHeight();
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 2) {
            double phase = 2 * Math.PI * ((double) x / width - shift);
            path.lineTo(x, level + amplitude * (float) Math.sin(phase));
        }
        path.lineTo(width, level + amplitude * (float) Math.sin(2 * Math.PI * (1 - shift)));
        path.lineTo(width, height);
        // Fills the whole rectangle under the wave; the library clips to a circle unless its shape
        // is set to square.
        path.close();
        canvas.drawPath(path, paint);
    }
}
