/*
 * Animates this frame's own height or width between zero and the size of its first child, so the
 * child is revealed or hidden along one axis. When attached, the frame reads its own layout size
 * to choose a collapsed or expanded start state, and it records the child's declared size. expand,
 * shrink and toggle build a ValueAnimator that writes each step into this frame's layout params.
 * The animator's listener then moves mState through EXPANDING or SHRINKING to EXPANDED or NORMAL
 * and notifies the single registered ExpansionListener. A request in the opposite direction
 * cancels the running animation first.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

public class ExpandableFrameLayout extends FrameLayout {

    private static final String TAG = "ExpandableFrame";

    /**
     * Axis to animate; each constant's value matches the integer read from the direction XML
     * attribute.
     */
    public enum Direction {
        HORIZONTAL(0),
        VERTICAL(1);

        private int value;

        public int value() {
            return value;
        }

        /**
         * Maps an attribute integer back to a constant; any value other than 0 or 1 gives null.
         */
        public static Direction fromValue(int val) {
            Direction direction = null;
            switch (val) {
                case 0:
                    direction = HORIZONTAL;
                    break;
                case 1:
                    direction = VERTICAL;
                    break;
            }
            return direction;
        }

        Direction(int val) {
            value = val;
        }
    }

    private static int DEFAULT_DURATION = 250;

    /**
     * Stays true while the target size must be measured again before each animation;
     * setupTargetSize clears it once the child has a fixed pixel size, and mFinalSize is reused
     * from then on.
     */
    private boolean mCalculateFinalSize = true;
    private Expansion.State mState = Expansion.State.NORMAL;
    private View mChild;
    private ValueAnimator mAnimator;

    private ExpansionListener mListener = null;
    private Direction mDirection = Direction.VERTICAL;

    private int mDuration = DEFAULT_DURATION;
    /**
     * Child's declared size on the animated axis: a pixel count, MATCH_PARENT or WRAP_CONTENT,
     * which setupTargetSize handles as separate cases.
     */
    private int mInitialSize = 0;
    private int mFinalSize = 0;

    /**
     * A frame built in code keeps the vertical direction and the 250 ms duration, because init is
     * not called.
     */
    public ExpandableFrameLayout(Context context) {
        super(context);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.ExpandableFrame);
        int directionVal = ta.getInteger(R.styleable.ExpandableFrame_direction, Direction.VERTICAL.value());
        mDirection = Direction.fromValue(directionVal);
        mDuration = ta.getInteger(R.styleable.ExpandableFrame_animation_duration, DEFAULT_DURATION);
        ta.recycle();
    }

    /**
     * True for every state but NORMAL, so a frame that is still shrinking counts as visible.
     */
    public boolean isVisible() {
        return mState != Expansion.State.NORMAL;
    }

    public boolean isActive() {
        return mState == Expansion.State.EXPANDED || mState == Expansion.State.EXPANDING;
    }

    public boolean isExpanded() {
        return mState == Expansion.State.EXPANDED;
    }

    /**
     * Chooses the start state from this frame's own size on the animated axis. A size of 0 means
     * collapsed; any other value, such as WRAP_CONTENT, means expanded and is replaced by
     * MATCH_PARENT so the frame fills its parent.
     */
    private void setupStartSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mDirection == Direction.VERTICAL) {
            if (lp.height == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (lp.width == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Returns the size to expand to. A MATCH_PARENT child is pinned to the parent's current pixel
     * size on the animated axis: a parent height of 720 sets the child height to 720 and gives a
     * target of 720. A WRAP_CONTENT child gives the size it measures to.
     */
    private int setupTargetSize() {
        int parentSize;
        ViewGroup.LayoutParams lp = mChild.getLayoutParams();

        if (mInitialSize == FrameLayout.LayoutParams.WRAP_CONTENT) {
            // a wrap-content child is measured afresh for each animation, unbounded on the axis
            if (mDirection == Direction.VERTICAL) {
                mChild.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
                parentSize = mChild.getMeasuredHeight();
            } else {
                mChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                parentSize = mChild.getMeasuredWidth();
            }
        } else if (mInitialSize != FrameLayout.LayoutParams.MATCH_PARENT) {
            // fixed child size: use it once and stop recalculating
            mCalculateFinalSize = false;
            parentSize = mInitialSize;
        } else {
            View parent = (View)getParent();
            if (mDirection == Direction.VERTICAL) {
                parentSize = parent.getHeight();
                lp.height = parentSize;
            } else {
                parentSize = parent.getWidth();
                lp.width = parentSize;
            }
        }

        return parentSize;
    }

    private void setupInitialSize() {
        ViewGroup.LayoutParams lp = mChild.getLayoutParams();
        if (mDirection == Direction.VERTICAL) {
            mInitialSize = lp.height;
        } else {
            mInitialSize = lp.width;
        }
    }


    private void initLayout() {
        setupStartSize();
        setupInitialSize();
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only the first child is used; with no child the frame stays NORMAL and no sizes are
        // recorded.
        mChild = getChildAt(0);
        if (mChild != null) {
            initLayout();
        }
    }

    public void setExpansionListener(ExpansionListener listener) {
        mListener = listener;
    }

    public void removeExpansionListener() {
        mListener = null;
    }

    /**
     * A toggle during an animation reverses it: SHRINKING is treated like NORMAL and EXPANDING
     * like EXPANDED.
     */
    public void toggle() {
        switch(mState) {
            case NORMAL:
            case SHRINKING:
                expand();
                break;
            case EXPANDED:
            case EXPANDING:
                shrink();
                break;
        }
    }

    public void shrink() {
        doShrinking(-1);
    }

    public void expand() {
        doExpanding(-1);
    }

    /**
     * A duration of zero or less, such as the -1 passed by shrink, selects mDuration. NORMAL and
     * SHRINKING fall through the switch untouched, so repeated shrink calls start only one
     * animation.
     */
    private void doShrinking(long duration) {
        if (duration <= 0) duration = mDuration;

        switch(mState) {
            case EXPANDING:
                // Listeners are removed before cancelling so the old expansion's end callback
                // cannot set EXPANDED after the shrink has begun.
                cancelCurrentAnimation();
                // falls through
            case EXPANDED:
                mAnimator = getSizeAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
        }
    }

    /**
     * Mirrors doShrinking: only NORMAL and SHRINKING start an expansion, and calls in EXPANDED or
     * EXPANDING are ignored.
     */
    private void doExpanding(long duration) {
        if (duration <= 0) duration = mDuration;

        switch(mState) {
            case SHRINKING:
                cancelCurrentAnimation();
                // falls through
            case NORMAL:
                mAnimator = getSizeAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
        }
    }

    private ValueAnimator getSizeAnimator(Expansion.Action action, long duration) {
        int startValue;
        int targetValue;

        // The target is recomputed before the start and end values are chosen, so a wrap-content
        // child's current content size is used.
        if (mCalculateFinalSize) {
            mFinalSize = setupTargetSize();
            mChild.requestLayout();
        }

        // Both directions run between 0 and mFinalSize whatever the current size, so a reversed
        // animation starts from the far end. With mFinalSize 720, an expand runs from 0 to 720
        // over 250 ms.
        if (action.equals(Expansion.Action.EXPAND)) {
            startValue = 0;
            targetValue = mFinalSize;
        } else {
            startValue = mFinalSize;
            targetValue = 0;
        }

        ValueAnimator va = ValueAnimator.ofInt(startValue, targetValue);
        va.setDuration(duration);

        final ExpandableFrameLayout layout = this;

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                // The value goes into this frame's params, not the child's, and requestLayout
                // makes each step visible.
                if (mDirection == Direction.HORIZONTAL) {
                    layout.getLayoutParams().width = value;
                } else {
                    layout.getLayoutParams().height = value;
                }
                layout.requestLayout();
            }
        });
        return va;
    }

    /**
     * mState changes only when the animator reports its start, and it then reads EXPANDING or
     * SHRINKING for the whole run.
     */
    public void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
        final ExpandableFrameLayout layout = this;

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = nextState;
                // onExpand is sent as an expansion begins, while onShrinked waits until a shrink
                // has finished and the state is NORMAL.
                if (mListener != null && mState == Expansion.State.EXPANDING) {
                    mListener.onExpand(layout);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mState == Expansion.State.EXPANDING) {
                    mState = Expansion.State.EXPANDED;
                } else {
                    mState = Expansion.State.NORMAL;
                }

                if (mListener != null && mState == Expansion.State.NORMAL) {
                    mListener.onShrinked(layout);
                }
            }
        });

        animator.start();
    }

    private void cancelCurrentAnimation() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
    }

    /**
     * Receives the start of each expansion and the end of each shrink.
     */
    public interface ExpansionListener {
        void onExpand(ExpandableFrameLayout holder);

        void onShrinked(ExpandableFrameLayout holder);
    }
}
