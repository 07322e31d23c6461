package com.appeaser.imagetransitionlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import com.jaltanex.celeb.R;

/**
 * {@link ImageView} that scales and adjusts corner radius.
 *
 * <ul>
 * <li>Rounding is set as a progress between 0 and 1 with {@link #setRoundingProgress(float)}.</li>
 * <li>See {@link R.styleable#TransitionImageView} for additional XML attributes.</li>
 * <li>Only the {@link ScaleType#CENTER_CROP} scale type is supported, {@link #setAdjustViewBounds(boolean)} is not.</li>
 * </ul>
 */
public class TransitionImageView extends ImageView {

    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Target area of the rounded image in view coordinates; recomputed on every shader rebuild.
     */
    public final RectF imageRect = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Paint paint = new Paint();

    /**
     * 0 gives square corners over the full padded area; 1 squeezes the rect to a square with
     * radius half the view width.
     */
    public float roundingProgress;
    public float cornerRadius;

    public Bitmap bitmap;
    public BitmapShader shader;
    public int bitmapHeight;
    public int bitmapWidth;
    public ColorFilter colorFilter;

    /**
     * These two fields have no initializers on purpose. A value written during the ImageView
     * constructor would otherwise be lost when field initializers run.
     */
    public boolean ready;
    public boolean pendingUpdate;

    public enum RoundingProgress {
        MIN(0f), MAX(1f);
        public float value;

        RoundingProgress(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * Write-only: get always returns null, so an animator on this property needs both start and
     * end values.
     */
    public static final Property<View, Float> ROUNDING_PROGRESS_PROPERTY =
            new Property<View, Float>(Float.class, "roundingProgress") {
                @Override
                public void set(View object, Float value) {
                    if (object instanceof TransitionImageView) {
                        ((TransitionImageView) object).setRoundingProgress(value);
                    }
                }

                @Override
                public Float get(View object) {
                    return null;
                }
            };

    public TransitionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransitionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TransitionImageView, defStyle, 0);
        // With no XML attribute the view starts fully rounded; values outside 0..1 are clamped.
        float defaultRounding = typedArray.getFloat(R.styleable.TransitionImageView_tiv_rounding, RoundingProgress.MAX.getValue());
        roundingProgress = clamp(defaultRounding, RoundingProgress.MIN.getValue(), RoundingProgress.MAX.getValue());

        typedArray.recycle();

        // Flushes any shader rebuild that was deferred while the ImageView constructor set a
        // drawable.
        initialize();
    }

    public final void initialize() {
        // Calls super directly because the override below only validates the type and never passes
        // it on.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            rebuildShader();
            pendingUpdate = false;
        }
    }

    /**
     * Clamps the specified {@code value} to the inclusive range specified
     * by {@code min} and {@code max}.
     *
     * @param value Value to clamp.
     * @param min   Inclusive lower bound.
     * @param max   Inclusive upper bound.
     * @return Clamped value.
     */
    public final float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Called whenever {@link Drawable} changes. Translates the Drawable into {@link Bitmap}
     * and rebuilds the {@link android.graphics.BitmapShader}
     */
    public final void updateBitmapFromDrawable() {
        bitmap = drawableToBitmap(getDrawable());
        rebuildShader();
    }

    /**
     * A BitmapDrawable yields its bitmap directly; other drawables are rasterised at their
     * intrinsic size. Returns null when there is nothing to draw or drawing fails.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so its colour fills a 2x2 bitmap, which
                // the shader matrix then scales up.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            } else {
                return null;
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void rebuildShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // Skips the rebuild only when both sides are 0; onSizeChanged rebuilds once the view is
        // laid out.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (bitmap == null) {
            // Without a bitmap, invalidating lets onDraw clear the old image.
            invalidate();
            return;
        }

        // Convert the rounding progress to a corner radius in pixels
        cornerRadius = getWidth() / 2f * roundingProgress;

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Must run after roundingProgress is current, since the rect shrinks with it.
        imageRect.set(getContentRect());

        applyColorFilter();
        // The matrix reads bitmapWidth, bitmapHeight and imageRect, so it must come after all
        // three are set.
        updateShaderMatrix();
        invalidate();
    }

    /**
     * @return the drawable rect to apply rounding.
     */
    public final RectF getContentRect() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Apply scaling on the(padding adjusted) width/height
        int scaledWidth = (int) (availableWidth + roundingProgress * (Math.min(availableWidth, availableHeight) - availableWidth));
        int scaledHeight = (int) (availableHeight + roundingProgress * (Math.min(availableWidth, availableHeight) - availableHeight));

        // Keeps the shrunken rect centred in the padded area: 300 wide content drawn 250 wide
        // starts 25 past the left padding.
        float left = (float) getPaddingLeft() + (availableWidth - scaledWidth) / 2f;
        // Put the scaled rect in the center of the vertical axis
        float top = (float) getPaddingTop() + (availableHeight - scaledHeight) / 2f;

        float right = scaledWidth + left;
        float bottom = scaledHeight + top;

        return new RectF(left, top, right, bottom);
    }

    /**
     * Updates the local matrix to be applied on the {@link BitmapShader}
     * to achieve {@link ImageView.ScaleType#CENTER_CROP} effect
     */
    public final void updateShaderMatrix() {
        // Back to identity before the new scale and translation.
        shaderMatrix.set(null);

        float scale = 0;
        float dx = 0;
        float dy = 0;

        // Scale the source bitmap so that it just covers the image rect
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            // Scale along y
            scale = imageRect.height() / bitmapHeight;
            // Translate along x to keep the center of bitmap in the center of rectangle
            // Because the scaled bitmap width may be larger than  the rect
            //
            // After scaling the bitmap, the top-left coordinate will be (0,0).
            // We must translate along x by half the difference
            // between rect and scaled bitmap.
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // Scale along x
            scale = imageRect.width() / bitmapWidth;

            // Translate along y to keep the center of bitmap in the center of rectangle
            // Because the scaled bitmap height may be larger than the rect
            //
            // After scaling the bitmap, the top-left coordinate will be (0,0).
            // We must translate along y by half the difference
            // between rect and scaled bitmap.
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);

        // Add 0.5f so that the floating part is rounded to the nearest full pixel
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public ColorFilter getColorFilter() {
        // The filter is kept only for the shader paint, since setColorFilter never passes it to
        // ImageView.
        return colorFilter;
    }

    public float getRoundingProgress() {
        return roundingProgress;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the ImageView's own drawing is replaced entirely.
        // Without a bitmap the view stays empty.
        if (bitmap == null) {
            return;
        }

        canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Passing false is accepted and ignored.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Reference check only: setting the same filter object again does no work.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        applyColorFilter();
        invalidate();
    }

    public final void applyColorFilter() {
        // paint comes from a field initializer, which runs only after the ImageView constructor.
        // This guards calls made before then.
        if (paint != null) {
            paint.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmapFromDrawable();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        rebuildShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        rebuildShader();
    }

    public void setRoundingProgress(float roundRatio) {
        roundRatio = clamp(roundRatio, RoundingProgress.MIN.getValue(), RoundingProgress.MAX.getValue());
        // Equal values skip the rebuild, so animator frames at an unchanged value cost nothing.
        if (roundingProgress == roundRatio) {
            return;
        }
        roundingProgress = roundRatio;
        rebuildShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted. Even that is not passed on, because initialize already set
        // it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
