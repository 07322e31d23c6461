/*
 * Relative layout that hosts floating hearts: its constructor builds a PathAnimator from the
 * layout's HeartLayout attributes, and each add call creates a tinted HeartView and hands it to
 * the current animator, which attaches it to this layout and removes it when its flight ends.
 */
package com.jaltanex.celeb.heartflyer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jaltanex.celeb.R;

/**
 * Layout which allows you to add hearts
 */
public class HeartLayout extends RelativeLayout {

    // The heart animator
    public AbstractPathAnimator animator;

    public HeartLayout(final Context context, final AttributeSet attrs) {
        super(context,attrs);
        initAttributes(attrs, 0);
    }

    public final void initAttributes(final AttributeSet attrs, final int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HeartLayout, defStyle, 0);

        // The config is read before recycle, because the TypedArray must not be used after it is
        // returned.
        animator = new PathAnimator(AbstractPathAnimator.Config.fromAttributes(a));

        a.recycle();
    }

    @Override
    public void clearAnimation() {
        final int count = getChildCount();

        for (int i=0; i < count; i++) {
            getChildAt(i).clearAnimation();
        }

        // Stopping each child's animation before removing it ends every flight in progress.
        removeAllViews();
    }

    public AbstractPathAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(AbstractPathAnimator animator) {
        // Hearts started by the old animator are cleared so none outlive the swap.
        clearAnimation();
        this.animator = animator;
    }

    /**
     * Add a new heart animation
     * @param color color of the heart
     */
    public void addColoredHeart(int color) {
        final HeartView heart = new HeartView(getContext());
        heart.setColor(color);
        animator.animate(heart, this);
    }

    public void addHeart(int color, int resId, int resBorderId) {
        final HeartView heart = new HeartView(getContext());
        heart.setColorAndResources(color, resId, resBorderId);
        animator.animate(heart, this);
    }
}
