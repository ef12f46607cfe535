/*
 * Picks each transition animation from four resources that the subclass supplies, and keeps two
 * flags across calls to onCreateAnimation. An exit that is not a pop arms the popping flag, so the
 * fragment's next entry uses the pop variants. onDestroyView marks the view as rebuilt, so the
 * next entering call plays R.anim.none instead.
 */
package com.prilaro.mcoin.fragment.base;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilaro.mcoin.R;

public abstract class CustomAnimationFragment extends Fragment {
    /**
     * Set by an ordinary exit or by setIsPoppingFromBackstack; inside onCreateAnimation it is
     * cleared only by an entering call that uses the pop animation.
     */
    private boolean mIsPoppingFromBackstack;
    private boolean mViewHasBeenDestroyed;

    public boolean getIsPoppingFromBackstack() {
        return mIsPoppingFromBackstack;
    }

    public void setIsPoppingFromBackstack(boolean isPoppingFromBackstack) {
        mIsPoppingFromBackstack = isPoppingFromBackstack;
    }

    public abstract int getEnterAnimation();

    public abstract int getExitAnimation();

    public abstract int getEnterPopAnimation();

    public abstract int getExitPopAnimation();

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // The flag is read and cleared on every call, so only the first entering call after
        // onDestroyView skips the transition.
        boolean returningFromBackstackNoAnimation = enter && mViewHasBeenDestroyed;
        mViewHasBeenDestroyed = false;

        if (returningFromBackstackNoAnimation) {
            // The view was recreated: use the empty animation instead of a transition
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        } else if (enter) {
            if (mIsPoppingFromBackstack) {
                animation = AnimationUtils.loadAnimation(getActivity(), getEnterPopAnimation());
                mIsPoppingFromBackstack = false;
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), getEnterAnimation());
            }
        } else {
            if (mIsPoppingFromBackstack) {
                animation = AnimationUtils.loadAnimation(getActivity(), getExitPopAnimation());
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), getExitAnimation());
                mIsPoppingFromBackstack = true;
            }
        }

        return animation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHasBeenDestroyed = true;
    }
}
