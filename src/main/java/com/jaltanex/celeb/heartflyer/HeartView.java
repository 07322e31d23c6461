/*
 * Renders a heart by drawing a border bitmap and a tinted body bitmap into a new bitmap and
 * showing the result. The decoded source bitmaps, the canvas and the paint are static, so every
 * instance shares one cache keyed by the resource ids last decoded. setColorAndResources changes
 * the ids, then setColor calls renderBitmap, which re-decodes only when an id differs from the
 * cached one.
 */
package com.jaltanex.celeb.heartflyer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jaltanex.celeb.R;

/**
 * Image view which can transform a heart bitmap into a tinted version of it.
 */
public class HeartView extends ImageView {

    /**
     * Shared by every HeartView; bodyBitmapRes and borderBitmapRes record which resource each
     * cached bitmap came from.
     */
    public static Bitmap bodyBitmap;
    public static Bitmap borderBitmap;
    private static int bodyBitmapRes;
    private static int borderBitmapRes;

    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    public static final Canvas canvas = new Canvas();
    public int bodyRes = R.drawable.heart;
    public int borderRes = R.drawable.heart_border;

    public HeartView(Context context) {
        super(context);
    }

    public void setColorAndResources(int color, int bodyRes, int borderRes) {
        // Drops a cached bitmap when this view switches to a different resource; renderBitmap
        // would also catch the mismatch through the cached ids.
        if (bodyRes != this.bodyRes)
            bodyBitmap = null;
        if (borderRes != this.borderRes)
            borderBitmap = null;

        this.bodyRes = bodyRes;
        this.borderRes = borderRes;
        setColor(color);
    }

    public void setColor(int color) {
        final Bitmap coloredHeart = renderBitmap(color);
        setImageDrawable(new BitmapDrawable(getResources(), coloredHeart));
    }

    public Bitmap renderBitmap(int color) {
        if (bodyBitmap == null || bodyBitmapRes != this.bodyRes) {
            bodyBitmap = BitmapFactory.decodeResource(getResources(), this.bodyRes);
            bodyBitmapRes = this.bodyRes;
        }
        if (borderBitmap == null || borderBitmapRes != this.borderRes) {
            borderBitmap = BitmapFactory.decodeResource(getResources(), this.borderRes);
            borderBitmapRes = this.borderRes;
        }

        Bitmap normalHeart = bodyBitmap;
        Bitmap heartBorder = borderBitmap;

        // The output takes the border's size; a null from createBitmap after an out-of-memory
        // error is passed straight back.
        Bitmap renderBitmap = HeartView.createBitmap(heartBorder.getWidth(), heartBorder.getHeight());
        if (renderBitmap == null) {
            return null;
        }

        Canvas renderCanvas = canvas;
        renderCanvas.setBitmap(renderBitmap);
        Paint renderPaint = paint;

        renderCanvas.drawBitmap(heartBorder, 0.0F, 0.0F, renderPaint);
        // SRC_ATOP keeps the body's alpha but replaces its colour, so the body becomes a solid
        // shape in the given colour, centred over the border, for example at (4, 4) for a 40x40
        // body in a 48x48 border.
        renderPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        renderCanvas.drawBitmap(normalHeart, (heartBorder.getWidth() - normalHeart.getWidth()) / 2.0F,
                (heartBorder.getHeight() - normalHeart.getHeight()) / 2.0F, renderPaint);

        // The shared paint and canvas are reset so the next render, from any instance, starts with
        // no filter and no target bitmap.
        renderPaint.setColorFilter(null);
        renderCanvas.setBitmap(null);

        return renderBitmap;
    }

    public static Bitmap createBitmap(int width, int height) {
        Bitmap r = null;
        try {
            r = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError op) {
            op.printStackTrace();
        }
        return r;
    }
}
