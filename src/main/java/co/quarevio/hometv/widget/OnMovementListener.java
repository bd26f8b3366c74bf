/*
 * Touch listener that measures how far a gesture has moved vertically from its down point; once
 * that passes the touch slop, it sets the scrolling flag so the disallow request is made only once
 * per gesture, and clears it again on up or cancel.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

import org.lucasr.twowayview.TwoWayView;

/**
 * After a vertical drag passes the touch slop, it stops the table's parents from intercepting
 * touches until the finger lifts or the gesture is cancelled.
 */
public class OnMovementListener implements View.OnTouchListener {

    private static String TAG = "Movement Listener";
    private int mTouchSlop;
    private float firstY;
    private TwoWayView mTable;
    private Adapter mAdapter;
    private boolean scrolling = false;

    public OnMovementListener(Context ctx, TwoWayView table) {
        // The slop is read from the system configuration scaled for screen density, so the
        // threshold is in pixels.
        mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        mTable = table;
        mAdapter = table.getAdapter();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                firstY = event.getY();
                break;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                scrolling = false;
                mTable.requestDisallowInterceptTouchEvent(false);
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    // Only vertical distance counts; horizontal movement alone never starts
                    // scrolling.
                    float deltaY = Math.abs(event.getY() - firstY);
                    if (deltaY > mTouchSlop) {
                        scrolling = true;
                        mTable.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view still handles it normally.
        return false;
    }

}
