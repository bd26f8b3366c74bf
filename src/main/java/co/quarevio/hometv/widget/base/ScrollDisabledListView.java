package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that a finger's drag does not scroll: it moves only through the keys and focus (and in
 * code), while taps still reach its rows and drags still reach rows that scroll by themselves.
 * The keys move the focus through the focusable views in its rows (tiles, buttons), not over whole rows.
 */
public class ScrollDisabledListView extends ListView {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragged;
    private boolean mLaying;
    private final Rect mRect = new Rect();

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setItemsCanFocus(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /** While it lays its rows out the list leaves the focus where it is (not on its first focusable view). */
    @Override
    protected void layoutChildren() {
        mLaying = true;
        try {
            super.layoutChildren();
        } finally {
            mLaying = false;
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return mLaying && hasFocus() || super.requestFocus(direction, previouslyFocusedRect);
    }

    /** A view that takes the focus is scrolled into view, and its row becomes the selected one. */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (mLaying || isInTouchMode()) {
            return;
        }
        focused.getDrawingRect(mRect);
        offsetDescendantRectToMyCoords(focused, mRect);
        int top = getListPaddingTop();
        int delta = Math.min(mRect.top - top, Math.max(0, mRect.bottom - getHeight() + getListPaddingBottom()));
        if (delta != 0) {
            scrollListBy(delta);
        }
        int position = getPositionForView(child);
        if (position != INVALID_POSITION && position != getSelectedItemPosition()) {
            setSelectionFromTop(position, child.getTop() - top);
        }
    }

    /** An arrow key that a focused view in a row leaves goes to the window's focus search, not to the rows' selection. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean arrow = keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT;
        return !(arrow && hasFocus() && !isFocused()) && super.onKeyDown(keyCode, event);
    }

    /** Up or down, rows not shown yet are scrolled in (the focused view staying in sight) until a view in them is found. */
    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        int way = direction == FOCUS_DOWN ? 1 : direction == FOCUS_UP ? -1 : 0;
        if (way == 0 || holds(next) || !holds(focused)) {
            return next;
        }
        focused.getDrawingRect(mRect);
        offsetDescendantRectToMyCoords(focused, mRect);
        int room = way > 0 ? mRect.bottom - getListPaddingTop() : getHeight() - getListPaddingBottom() - mRect.top;
        for (int step; canScrollList(way) && (step = Math.min(getHeight() / 2, room - 1)) > 0; room -= step) {
            scrollListBy(way * step);
            mRect.offset(0, -way * step);
            View found = FocusFinder.getInstance().findNextFocusFromRect(this, mRect, direction);
            if (found != null) {
                return found;
            }
        }
        return next;
    }

    private boolean holds(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() != MotionEvent.ACTION_MOVE && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragged |= Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    // A drag is not a tap on the row it ends on.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
