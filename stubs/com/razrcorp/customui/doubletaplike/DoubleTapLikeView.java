// Stand-in for the in-house com.razrcorp.customui DoubleTapLikeView: a FrameLayout reporting single and double taps to its OnTapListener.
package com.razrcorp.customui.doubletaplike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DoubleTapLikeView extends FrameLayout {
    public interface OnTapListener {
        void onDoubleTap(View view);

        void onSingleTap();
    }

    private GestureDetector gestureDetector;
    private OnTapListener onTapListener;

    public DoubleTapLikeView(Context context) {
        super(context);
        init(context);
    }

    public DoubleTapLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleTapLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onDoubleTap(DoubleTapLikeView.this);
                }
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }
}
