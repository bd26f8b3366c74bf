/*
 * Entry point for tap handling: forView wraps a view in a TouchEnabledView. SimpleTouchListener is
 * a base that consumes nothing, so subclasses override only the gestures they handle.
 */
package co.quarevio.hometv.widget.base;

import android.view.View;

public class TouchEventsHelper {

    interface OnTouchListener {
        public boolean onTap();

        public boolean onDoubleTap();
    }

    public static TouchEnabledView forView(View v) {
        return new TouchEnabledView(v);
    }

    public static class SimpleTouchListener implements OnTouchListener {

        @Override
        public boolean onTap() {
            return false;
        }

        @Override
        public boolean onDoubleTap() {
            return false;
        }

    }
}
