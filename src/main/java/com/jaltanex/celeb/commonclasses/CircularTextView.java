/*
 * A text view that paints a ring and a filled circle behind its text. draw makes the view square
 * at its larger side. It paints a disc in the stroke colour, then a smaller disc in the solid
 * colour inset by strokeWidth, so only an outer band of stroke colour shows. The normal text
 * drawing then runs on top.
 */
package com.jaltanex.celeb.commonclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    public int strokeColor;
    public int solidColor;
    public float strokeWidth;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {



        Paint circlePaintSolid = new Paint();
        circlePaintSolid.setColor(solidColor);
        circlePaintSolid.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint circlePaint = new Paint();
        circlePaint.setColor(strokeColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);


        int h = this.getHeight();
        int w = this.getWidth();

        int diameter = ((h > w) ? h : w);
        int radius = diameter / 2;

        // Example: a 40 by 60 view gets diameter 60 and radius 30, so both circles are centred at
        // (30,30).
        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius , radius , radius,circlePaint);
        canvas.drawCircle(radius , radius , radius - strokeWidth,circlePaintSolid);

        super.draw(canvas);
    }

    public void setSolidColor(String solidColor) {

        // Takes a colour string such as "#RRGGBB"; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        this.solidColor = Color.parseColor(solidColor);
    }

    public void setStrokeColor(String strokeColor) {

        this.strokeColor = Color.parseColor(strokeColor);
    }
    public void setStrokeWidth(int dp) {


        float scale = getContext().getResources().getDisplayMetrics().density;

        // Converts dp to pixels with the display density; 2 dp at density 3.0 gives a 6 px ring.
        this.strokeWidth = dp*scale;
    }
}
