/*
 * Wraps a self-relative TranslateAnimation that slides one view in or out, and passes its start
 * and end events to a list of listeners. SlideMovement.create builds it with the direction already
 * chosen. The constructor attaches the animation to the view and adds a built-in end listener, and
 * slide() starts it.
 */
package co.quarevio.hometv.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class SlideAnimation {
    private TranslateAnimation mAnim;
    private View mTarget;
    private SlideMovement.Direction mDirection;
    private List<SimpleAnimationListener> mListeners = new ArrayList<SlideAnimation.SimpleAnimationListener>();

    SlideAnimation(View layer, SlideMovement.Direction dir, Float fromX, Float fromY, Float toX, Float toY, long duration) {
        mTarget = layer;
        mDirection = dir;
        // Type 1 is Animation.RELATIVE_TO_SELF, so every from/to value is a fraction of the view's
        // own size, where 1 means one full width or height.
        mAnim = new TranslateAnimation(1, fromX, 1, toX, 1, fromY, 1, toY);
        // 1 is ZORDER_TOP, so the moving view is drawn above the others.
        mAnim.setZAdjustment(1);
        mAnim.setFillAfter(true);
        mAnim.setDuration(duration);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                for (SimpleAnimationListener l : mListeners)
                    l.onStart(mTarget, animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (SimpleAnimationListener l : mListeners)
                    l.onEnd(mTarget, animation);
            }
        });
        addAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onEnd(View v, Animation a) {
                // Clearing removes the fill-after transform so the view's real layout position
                // applies again; for OUT the view is then hidden rather than reappearing in place.
                v.clearAnimation();
                if (mDirection == SlideMovement.Direction.OUT)
                    v.setVisibility(View.GONE);
            }
        });
        mTarget.setAnimation(mAnim);
    }

    public SlideAnimation addAnimationListener(SimpleAnimationListener listener) {
        mListeners.add(listener);
        return this;
    }

    public void slide() {
        mTarget.startAnimation(mAnim);
        // Set to VISIBLE here so that a view sliding in from GONE is drawn at all.
        mTarget.setVisibility(View.VISIBLE);
    }

    interface OnAnimationListener {
        public void onStart(View v, Animation a);
        public void onEnd(View v, Animation a);
    }

    public static class SimpleAnimationListener implements OnAnimationListener {
        @Override
        public void onStart(View v, Animation a) { }

        @Override
        public void onEnd(View v, Animation a) { }

    }
}
