/*
 * Animates a view's height linearly from the height it has at construction to a target, rewriting
 * its layout height on each frame over 250 ms.
 */
package com.prilaro.mcoin.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private static final int DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS = 250;

    private View mView;
    private final int mTargetHeight;
    private final int mStartHeight;

    public ResizeHeightAnimation(View view, int targetHeight) {
        mView = view;
        mTargetHeight = targetHeight;
        mStartHeight = view.getHeight();
        setDuration(DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of start and target, e.g. start 100, target 300 and interpolatedTime 0.5
        // give 100 + 200 * 0.5 = 200.
        int newHeight = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.getLayoutParams().height = newHeight;
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
