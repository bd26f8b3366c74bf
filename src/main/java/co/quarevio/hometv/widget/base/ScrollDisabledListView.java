package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that a finger's drag does not scroll: it moves only through the keys and focus (and in
 * code), while taps still reach its rows and drags still reach rows that scroll by themselves.
 */
public class ScrollDisabledListView extends ListView {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragged;

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
