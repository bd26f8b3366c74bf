/*
 * Animates a horizontal LinearLayout's own width between a collapsed width and that width plus a
 * delta, both read from XML. On attach, the start state comes from comparing the layout width to
 * the collapsed width. toggle and shrink choose an action from mState, cancel any running animator
 * and start a decelerating width animation. That animation's listener moves mState to its end
 * state and reports start and end to the listener passed with the call.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

public class HorizontalExpandableLayout extends LinearLayout {

    private static int DEFAULT_DURATION = 250;

    private Expansion.State mState = Expansion.State.NORMAL;
    private ValueAnimator mAnimator;
    private int mDuration;
    /**
     * Extra width added on expansion; while it is 0, toggle and shrink return at once.
     */
    private int mDelta = 0;
    private int mWidth;
    private ExpansionListener mListener = null;
    /**
     * Action of the most recently built animator, reported to the listener on start and end.
     */
    private Expansion.Action mAnimationAction;

    public HorizontalExpandableLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        init(context, attrs);
    }

    public HorizontalExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.HorizontalExpandableLayout);
        mDelta = ta.getDimensionPixelSize(R.styleable.HorizontalExpandableLayout_delta, 0);
        mWidth = ta.getDimensionPixelSize(R.styleable.HorizontalExpandableLayout_width, 0);
        mDuration = ta.getInteger(R.styleable.HorizontalExpandableLayout_duration, DEFAULT_DURATION);
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a layout width equal to the collapsed width counts as NORMAL; any other value,
        // including MATCH_PARENT or WRAP_CONTENT, counts as EXPANDED. With a collapsed width of
        // 200 px, a width of 200 starts collapsed and 300 starts expanded.
        if (mWidth == getLayoutParams().width) {
            mState = Expansion.State.NORMAL;
        } else {
            mState = Expansion.State.EXPANDED;
        }
    }

    public Expansion.State getState() {
        return mState;
    }

    public void toggle(long duration, ExpansionListener listener) {
        toggleState(duration, listener);
    }

    public void toggle(ExpansionListener listener) {
        toggleState(-1, listener);
    }

    public void toggle() {
        toggleState(-1, null);
    }

    /**
     * The listener passed here replaces the previous one, and callbacks read the field when they
     * fire, so a call without a listener also silences an animation that is already running.
     */
    private void toggleState(long duration, ExpansionListener listener) {
        if (mDelta == 0) return;

        if (duration <= 0) duration = mDuration;

        mListener = listener;

        switch (mState) {
            case NORMAL:
                mAnimator = getWidthAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
            case SHRINKING:
                // Reversing mid-animation cancels the running animator first, so its end callback
                // cannot overwrite the new state.
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
            case EXPANDED:
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
            case EXPANDING:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
        }
    }

    public void shrink() {
        doShrinking(-1, null);
    }

    public void shrink(long duration) {
        doShrinking(duration, null);
    }

    public void shrink(long duration, ExpansionListener listener) {
        doShrinking(duration, listener);
    }

    private void doShrinking(long duration, ExpansionListener listener) {
        if (mDelta == 0) return;

        if (duration <= 0) duration = mDuration;

        mListener = listener;

        // Every case falls through to EXPANDED, so from any state, including NORMAL, the running
        // animator is cancelled and a shrink toward the collapsed width starts.
        switch (mState) {
            case NORMAL:
                cancelCurrentAnimation();
            case SHRINKING:
                cancelCurrentAnimation();
            case EXPANDING:
                cancelCurrentAnimation();
            case EXPANDED:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;

        }
    }

    private ValueAnimator getWidthAnimator(Expansion.Action action, long duration) {
        mAnimationAction = action;
        int startValue, targetValue;

        // Starting from the current width lets a reversed animation continue where the cancelled
        // one stopped. With a collapsed width of 200, a delta of 100 and a width of 260
        // mid-shrink, an expand runs from 260 to 300.
        startValue = getWidth();
        if (action.equals(Expansion.Action.EXPAND)) {
            targetValue = mWidth + mDelta;
        } else {
            targetValue = mWidth;
        }

        ValueAnimator va = ValueAnimator.ofInt(startValue, targetValue);
        va.setDuration(duration);

        final HorizontalExpandableLayout layout = this;

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                layout.getLayoutParams().width = value;
                layout.requestLayout();
            }
        });
        return va;
    }

    private void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
        // Each run gets a DecelerateInterpolator, so the width change slows as it nears the
        // target.
        animator.setInterpolator(new DecelerateInterpolator());
        final HorizontalExpandableLayout layout = this;

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = nextState;
                if (mListener != null) {
                    mListener.onStart(layout, mAnimationAction);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end state follows from the state set at start: EXPANDING becomes EXPANDED,
                // and SHRINKING becomes NORMAL.
                if (mState == Expansion.State.EXPANDING) {
                    mState = Expansion.State.EXPANDED;
                } else {
                    mState = Expansion.State.NORMAL;
                }

                if (mListener != null) {
                    mListener.onEnd(layout, mAnimationAction);
                }

            }
        });

        animator.start();
    }

    /**
     * Removes the listeners before stopping, so the stopped animator updates neither mState nor
     * the listener; mState keeps its in-between value for the caller to replace. Does nothing
     * before the first animation.
     */
    public void cancelCurrentAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator.end();
        }
    }

    /**
     * Both callbacks receive the action of the animation that triggered them.
     */
    public interface ExpansionListener {
        void onStart(HorizontalExpandableLayout holder, Expansion.Action action);
        void onEnd(HorizontalExpandableLayout holder, Expansion.Action action);
    }
}
