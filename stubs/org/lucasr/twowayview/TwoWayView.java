// Stand-in for org.lucasr.twowayview.TwoWayView (legacy AdapterView API, not served): a small recycling
// list laid out along its orientation, scrolled by offsetting its items, with D-pad selection and item clicks.
package org.lucasr.twowayview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unlike the library's TwoWayView, this view has no choice modes and no long presses: an item is
 * only clicked, by a tap or a confirm key.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    public enum Orientation { HORIZONTAL, VERTICAL }

    public interface RecyclerListener {
        void onMovedToScrapHeap(View view);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            updateFocusable();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private boolean mVertical;
    private int mItemMargin;
    private RecyclerListener mRecyclerListener;
    private Drawable mSelector;
    private final Rect mSelectorRect = new Rect();

    /** Adapter position of child 0 and its start edge, relative to the start padding. */
    private int mFirstPosition;
    private int mFirstOffset;
    private int mSelectedPosition = INVALID_POSITION;
    private boolean mDataChanged;

    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    private final HashMap<View, Integer> mViewTypes = new HashMap<View, Integer>();

    private final int mTouchSlop;
    private float mDownMotion;
    private float mLastMotion;
    private boolean mDragging;
    private ValueAnimator mScrollAnimator;

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation}, defStyle, 0);
        mVertical = a.getInt(0, 0) == 1;
        a.recycle();
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setOrientation(Orientation orientation) {
        mVertical = orientation == Orientation.VERTICAL;
        mFirstOffset = 0;
        requestLayout();
    }

    public void setItemMargin(int itemMargin) {
        mItemMargin = itemMargin;
        requestLayout();
    }

    public void setRecyclerListener(RecyclerListener listener) {
        mRecyclerListener = listener;
    }

    public void setSelector(int resID) {
        mSelector = getContext().getDrawable(resID);
        invalidate();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        recycleChildren(0, getChildCount());
        mScrap.clear();
        mViewTypes.clear();
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mFirstPosition = 0;
        mFirstOffset = 0;
        mSelectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
        mDataChanged = false;
        updateFocusable();
        requestLayout();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** Shows the item at the given position first and selects it. */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        mSelectedPosition = position;
        jumpTo(position);
        requestLayout();
    }

    /** Makes position the first item, keeping the items from it on that are already there. */
    private void jumpTo(int position) {
        int index = position - mFirstPosition;
        recycleChildren(0, index >= 0 && index < getChildCount() ? index : getChildCount());
        mFirstPosition = position;
        mFirstOffset = 0;
    }

    @Override
    public View getSelectedView() {
        int index = mSelectedPosition - mFirstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public int getPositionForView(View view) {
        View child = view;
        while (child != null && child.getParent() != this) {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        return child == null ? INVALID_POSITION : mFirstPosition + indexOfChild(child);
    }

    /** Moves the items by deltaPx (positive: to the right or down) over durationMs. */
    public void performScroll(int deltaPx, long durationMs) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(0, deltaPx);
        mScrollAnimator.setDuration(Math.max(0, durationMs));
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scrollItems(value - done);
                done = value;
            }
        });
        mScrollAnimator.start();
    }

    private void scrollItems(int delta) {
        mFirstOffset += delta;
        if ((getWidth() > 0 || getHeight() > 0) && !isLayoutRequested()) {
            layoutChildren();
            invalidate();
        } else {
            requestLayout();
        }
    }

    private void updateFocusable() {
        setFocusable(getCount() > 0);
    }

    // Layout

    private int space() {
        return mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int crossSpace() {
        return mVertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private static int childSpec(int size, int available, int availableMode) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT && availableMode == MeasureSpec.EXACTLY) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available, availableMode);
    }

    /** Measures a child; returns its size along the list. */
    private int measureItem(View child, int crossSize, int crossMode) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int main = mVertical ? lp.height : lp.width;
        int cross = mVertical ? lp.width : lp.height;
        int mainSpec = childSpec(main, Math.max(0, space()), main == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int crossSpec = childSpec(cross, crossSize, crossMode);
        if (mVertical) {
            child.measure(crossSpec, mainSpec);
            return child.getMeasuredHeight();
        }
        child.measure(mainSpec, crossSpec);
        return child.getMeasuredWidth();
    }

    private int measureItem(View child) {
        return measureItem(child, Math.max(0, crossSpace()), MeasureSpec.EXACTLY);
    }

    /** The view for a position, from the adapter with a recycled view of the same type, added at index. */
    private View obtainView(int position, int index) {
        int type = mAdapter.getItemViewType(position);
        ArrayList<View> scrap = type >= 0 ? mScrap.get(type) : null;
        View convert = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
        View child = mAdapter.getView(position, convert, this);
        if (convert != null && child != convert) {
            mViewTypes.remove(convert);
        }
        mViewTypes.put(child, type);
        if (child.getParent() != this) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, index, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        return child;
    }

    private void recycleChildren(int from, int to) {
        for (int i = to - 1; i >= from; i--) {
            View child = getChildAt(i);
            removeViewInLayout(child);
            if (mRecyclerListener != null) {
                mRecyclerListener.onMovedToScrapHeap(child);
            }
            Integer type = mViewTypes.get(child);
            if (type != null && type >= 0) {
                ArrayList<View> scrap = mScrap.get(type);
                if (scrap == null) {
                    mScrap.put(type, scrap = new ArrayList<View>());
                }
                scrap.add(child);
            } else {
                mViewTypes.remove(child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int crossSpec = mVertical ? widthMeasureSpec : heightMeasureSpec;
        int crossPadding = mVertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cross = 0;
        if (MeasureSpec.getMode(crossSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
            // The cross size follows the first item.
            int mode = MeasureSpec.getMode(crossSpec);
            int available = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding);
            View child = getChildCount() > 0 ? getChildAt(0) : obtainView(mFirstPosition = Math.min(mFirstPosition, getCount() - 1), 0);
            measureItem(child, available, mode);
            cross = (mVertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossPadding;
            if (mode == MeasureSpec.AT_MOST) {
                cross = Math.min(cross, MeasureSpec.getSize(crossSpec));
            }
        }
        if (mVertical) {
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : cross;
        } else {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : cross;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutChildren();
    }

    private void layoutChildren() {
        int count = getCount();
        if (mDataChanged || count == 0) {
            rebindChildren(count);
            mDataChanged = false;
            if (mSelectedPosition >= count) {
                mSelectedPosition = count - 1;
            }
        }
        if (count == 0) {
            mFirstPosition = 0;
            mFirstOffset = 0;
            return;
        }
        if (mFirstPosition >= count) {
            mFirstPosition = count - 1;
            mFirstOffset = 0;
            recycleChildren(0, getChildCount());
        }
        int space = space();
        fillBefore();

        // Fills towards the end; items wholly before the start are dropped on the way.
        int position = mFirstPosition;
        int edge = mFirstOffset;
        int index = 0;
        while (edge < space && position < count) {
            View child = index < getChildCount() ? getChildAt(index) : obtainView(position, index);
            int size = measureItem(child) + mItemMargin;
            if (index == 0 && edge + size <= 0 && position < count - 1 && !child.hasFocus()) {
                recycleChildren(0, 1);
                mFirstPosition++;
                mFirstOffset += size;
            } else {
                index++;
            }
            edge += size;
            position++;
        }
        // Items past the end go, but not one holding the focus.
        int keep = index;
        for (int i = index; i < getChildCount(); i++) {
            if (getChildAt(i).hasFocus()) {
                keep = i + 1;
            }
        }
        recycleChildren(keep, getChildCount());

        // The last item does not leave a gap before the end.
        int end = edge - mItemMargin;
        if (position == count && end < space && (mFirstPosition > 0 || mFirstOffset < 0)) {
            mFirstOffset += space - end;
            fillBefore();
        }

        int main = mFirstOffset + (mVertical ? getPaddingTop() : getPaddingLeft());
        int crossStart = mVertical ? getPaddingLeft() : getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (mVertical) {
                child.layout(crossStart, main, crossStart + w, main + h);
                main += h + mItemMargin;
            } else {
                child.layout(main, crossStart, main + w, crossStart + h);
                main += w + mItemMargin;
            }
        }
    }

    /** After a data change the shown items are bound again in place (a focused one keeps the focus); the others go. */
    private void rebindChildren(int count) {
        int i = 0;
        for (; i < getChildCount() && mFirstPosition + i < count; i++) {
            View child = getChildAt(i);
            Integer type = mViewTypes.get(child);
            int position = mFirstPosition + i;
            if (type == null || type < 0 || type != mAdapter.getItemViewType(position) || mAdapter.getView(position, child, this) != child) {
                break;
            }
        }
        recycleChildren(i, getChildCount());
    }

    /** Adds items before the first one while there is room, and keeps the first item at the start. */
    private void fillBefore() {
        while (mFirstOffset > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            mFirstOffset -= measureItem(obtainView(mFirstPosition, 0)) + mItemMargin;
        }
        if (mFirstPosition == 0 && mFirstOffset > 0) {
            mFirstOffset = 0;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mVertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    // Selection and keys

    /** Scrolls at once so that the item at position is wholly shown. */
    private void showPosition(int position) {
        if (position < mFirstPosition - getChildCount() || position > getLastVisiblePosition() + getChildCount()) {
            jumpTo(position);
        } else {
            while (position < mFirstPosition) {
                mFirstPosition--;
                mFirstOffset -= measureItem(obtainView(mFirstPosition, 0)) + mItemMargin;
            }
            while (position > getLastVisiblePosition()) {
                obtainView(getLastVisiblePosition() + 1, getChildCount());
            }
            int start = mFirstOffset;
            for (int i = 0; i < position - mFirstPosition; i++) {
                start += measureItem(getChildAt(i)) + mItemMargin;
            }
            int end = start + measureItem(getChildAt(position - mFirstPosition));
            if (start < 0) {
                mFirstOffset -= start;
            } else if (end > space()) {
                mFirstOffset -= Math.min(start, end - space());
            }
        }
        layoutChildren();
        invalidate();
    }

    private void select(int position) {
        mSelectedPosition = position;
        showPosition(position);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = mFirstPosition + indexOfChild(child);
        if (!isLayoutRequested()) {
            select(position);
        }
    }

    /** Brings the next item in the direction into view so that the focus can move to it. */
    @Override
    public View focusSearch(View focused, int direction) {
        int back = mVertical ? FOCUS_UP : FOCUS_LEFT;
        int forward = mVertical ? FOCUS_DOWN : FOCUS_RIGHT;
        int position = getPositionForView(focused);
        if (position != INVALID_POSITION && (direction == back || direction == forward)) {
            int next = position + (direction == forward ? 1 : -1);
            if (next >= 0 && next < getCount()) {
                showPosition(next);
            }
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int back = mVertical ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_LEFT;
        int forward = mVertical ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT;
        int count = getCount();
        if (count > 0 && (keyCode == back || keyCode == forward)) {
            int next = mSelectedPosition < 0 ? 0 : mSelectedPosition + (keyCode == forward ? 1 : -1);
            if (next < 0 || next >= count) {
                return false;
            }
            select(next);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && getSelectedView() != null) {
            return performItemClick(getSelectedView(), mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A confirm key that a focused item leaves (an item that is focusable, not clickable) clicks that item. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        View focused = getFocusedChild();
        if (focused == null || event.getAction() != KeyEvent.ACTION_DOWN || !KeyEvent.isConfirmKey(event.getKeyCode())) {
            return false;
        }
        mSelectedPosition = getPositionForView(focused);
        return performItemClick(focused, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
    }

    // Touch: a drag along the list scrolls it, a tap clicks the item under it

    private float motion(MotionEvent ev) {
        return mVertical ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        boolean wasDragging = mDragging;
        trackTouch(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !wasDragging) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                    int position = mFirstPosition + i;
                    mSelectedPosition = position;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    break;
                }
            }
        }
        return true;
    }

    private void trackTouch(MotionEvent ev) {
        float motion = motion(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotion = mLastMotion = motion;
                mDragging = false;
                if (mScrollAnimator != null) {
                    mScrollAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(motion - mDownMotion) > mTouchSlop) {
                    mDragging = true;
                    mLastMotion = motion;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int delta = (int) (motion - mLastMotion);
                    mLastMotion += delta;
                    scrollItems(delta);
                }
                break;
            // Lifting the finger stops the drag where it is, whereas TwoWayView flings on with the
            // release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getSelectedView();
        if (mSelector != null && selected != null && hasFocus()) {
            mSelectorRect.set(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            mSelector.setBounds(mSelectorRect);
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
