/*
 * Wraps a view so its touch events pass through a GestureDetector. The detector reports confirmed
 * single taps and double taps to one listener, and the listener's return values decide whether
 * each event is consumed. captureTouchEvents swaps in a listener that consumes every event, and
 * after that no gestures reach the listener.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchEnabledView {

    private Context mContext;
    private View mTarget;
    private GestureDetector mGestureDetector;
    private TouchEventsHelper.OnTouchListener mListener;

    TouchEnabledView(View v) {
        mTarget = v;
        mContext = v.getContext();
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout passes, so a double
                // tap does not also trigger onTap.
                return mListener.onTap();
            }

            public boolean onDoubleTap(MotionEvent e) {
                return mListener.onDoubleTap();
            }
        });

        mTarget.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setTouchListener(TouchEventsHelper.OnTouchListener listener) {
        mListener = listener;
    }

    public void captureTouchEvents() {
        // consume every touch event on the target
        mTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
