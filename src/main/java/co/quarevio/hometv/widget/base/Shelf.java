package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.R;

/**
 * A handle with a content panel under it, both children named by the handle and content
 * attributes, sitting on the shelf's bottom edge. Closed, only the handle shows; opening slides the
 * content up into view under the handle. A tap on the handle (or on its handleArea) toggles it
 * unless the shelf is locked; lock() is lifted by unlock(), hardLock() only by hardUnlock(), and a
 * hard-locked shelf does not open at all. The shelf slides vertically only.
 */
public class Shelf extends ViewGroup {

    public interface OnShelfOpenListener {
        void onShelfOpened(Shelf s);
    }

    public interface OnShelfCloseListener {
        void onShelfClosed(Shelf s);
    }

    private static final long DURATION = 300;

    /** The drawer the shelf belongs to: the handle toggles the shelf only while it is open. */
    Drawer mDrawer;

    private final int mHandleId;
    private final int mHandleAreaId;
    private final int mContentId;
    private final int mBottomOffset;
    private final int mTopOffset;
    private final boolean mAllowSingleTap;
    private final boolean mAnimateOnClick;

    private View mHandle;
    private View mContent;
    private boolean mLocked;
    private boolean mHardLocked;
    private boolean mOpened;
    /** The state asked for last: where a running animation goes. */
    private boolean mTargetOpen;
    /** 0 closed, 1 open. */
    private float mFraction;
    private ValueAnimator mAnimator;
    private OnShelfOpenListener mOpenListener;
    private OnShelfCloseListener mCloseListener;

    public Shelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Shelf);
        mHandleId = a.getResourceId(R.styleable.Shelf_handle, 0);
        mHandleAreaId = a.getResourceId(R.styleable.Shelf_handleArea, 0);
        mContentId = a.getResourceId(R.styleable.Shelf_content, 0);
        mLocked = a.getBoolean(R.styleable.Shelf_locked, false);
        mBottomOffset = a.getDimensionPixelOffset(R.styleable.Shelf_bottomOffset, 0);
        mTopOffset = a.getDimensionPixelOffset(R.styleable.Shelf_topOffset, 0);
        mAllowSingleTap = a.getBoolean(R.styleable.Shelf_allowSingleTap, true);
        mAnimateOnClick = a.getBoolean(R.styleable.Shelf_animateOnClick, true);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        if (mHandle == null || mContent == null) {
            throw new IllegalArgumentException("Shelf needs its handle and content children");
        }
        View area = mHandleAreaId != 0 ? findViewById(mHandleAreaId) : mHandle;
        area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocked() || !mAllowSingleTap || (mDrawer != null && mDrawer.getState() != Drawer.State.OPEN)) {
                    return;
                }
                boolean open = !mTargetOpen;
                if (mAnimateOnClick) {
                    animateTo(open);
                } else {
                    jumpTo(open);
                }
            }
        });
    }

    public void setOnDrawerOpenListener(OnShelfOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnShelfCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isMoving() {
        return mAnimator != null;
    }

    public boolean isLocked() {
        return mLocked || mHardLocked;
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    public void hardLock() {
        mHardLocked = true;
    }

    public void hardUnlock() {
        mHardLocked = false;
    }

    public void animateOpen() {
        if (!mHardLocked) {
            animateTo(true);
        }
    }

    public void animateClose() {
        animateTo(false);
    }

    /** Closes at once, without the animation. */
    public void close() {
        jumpTo(false);
    }

    private void animateTo(final boolean open) {
        float target = open ? 1f : 0f;
        if (mAnimator == null && mFraction == target) {
            return;
        }
        stopAnimation();
        mTargetOpen = open;
        final ValueAnimator animator = ValueAnimator.ofFloat(mFraction, target);
        animator.setDuration((long) (DURATION * Math.abs(target - mFraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled run (mAnimator already cleared) ends here too and does nothing.
                if (mAnimator == animator) {
                    mAnimator = null;
                    jumpTo(open);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator running = mAnimator;
            mAnimator = null;
            running.cancel();
        }
    }

    private void jumpTo(boolean open) {
        stopAnimation();
        mTargetOpen = open;
        mFraction = open ? 1f : 0f;
        requestLayout();
        if (mOpened == open) {
            return;
        }
        mOpened = open;
        if (open && mOpenListener != null) {
            mOpenListener.onShelfOpened(this);
        } else if (!open && mCloseListener != null) {
            mCloseListener.onShelfClosed(this);
        }
    }

    /** Height shown from the bottom edge: the handle (less bottomOffset) and the opened part of the content. */
    private int visibleHeight() {
        int closed = mHandle.getMeasuredHeight() - mBottomOffset;
        int open = mHandle.getMeasuredHeight() + mContent.getMeasuredHeight();
        return Math.round(closed + (open - closed) * mFraction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        int contentSpec = heightMeasureSpec;
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            int room = Math.max(0, heightSize - mHandle.getMeasuredHeight() - mTopOffset);
            contentSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
        }
        measureChild(mContent, widthMeasureSpec, contentSpec);

        int width = Math.max(mHandle.getMeasuredWidth(), mContent.getMeasuredWidth()) + getPaddingLeft() + getPaddingRight();
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : Math.max(0, visibleHeight());
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int handleTop = (b - t) - visibleHeight();
        int contentTop = handleTop + mHandle.getMeasuredHeight();
        mHandle.layout(left, handleTop, left + mHandle.getMeasuredWidth(), contentTop);
        mContent.layout(left, contentTop, left + mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
    }
}
