/*
 * Keeps the PIN popup overlay sized to the screen area left visible by the soft keyboard. reset
 * clears the saved state and looks for a child of the content frame tagged "pin" under
 * R.id.popup_type. If one is found, it registers a global layout listener on it. On each layout
 * pass the listener compares the visible display frame height with the last one it handled. On a
 * change it sets the popup height from that height and requests a new layout.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.widget.base.OverlayLayout;

public class AndroidBug5497Workaround {

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private OverlayLayout mPinPopup;
    private FrameLayout content;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        reset(activity);
    }

    public void reset(Activity activity) {
        mPinPopup = null;
        usableHeightPrevious = 0;

        content = (FrameLayout) activity.findViewById(android.R.id.content);

        // Every child is checked, so if several are tagged "pin" the last one wins.
        for(int i = 0; i < content.getChildCount(); i++) {
            if ("pin".equals(content.getChildAt(i).getTag(R.id.popup_type)))
                mPinPopup = (OverlayLayout)content.getChildAt(i);
        }

        if (mPinPopup != null) {
            mPinPopup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
    }

    private void possiblyResizeChildOfContent() {
        if (mPinPopup != null) {
            int usableHeightNow = computeUsableHeight();

            // Acts only on a change. reset sets usableHeightPrevious to 0, so the first layout pass
            // after each reset always acts.
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mPinPopup.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;

                Log.d("testingPopup", "usableHeightNow: " + usableHeightNow + ", usableHeightSansKeyboard: " + usableHeightSansKeyboard + ", heightDifference" + heightDifference);

                // Example with root height 1920: a visible height of 1000 gives a difference of
                // 920, which is more than 480. The popup becomes 1000 plus 10dp tall. A visible
                // height of 1800 gives a difference of 120, so the popup gets the full 1920.
                if (heightDifference > (usableHeightSansKeyboard/4)) {
                    ((FrameLayout.LayoutParams)mPinPopup.getLayoutParams()).height = (usableHeightSansKeyboard - heightDifference) + UnitConverter.withContext(content.getContext()).dp2px(10.0f).intValue();
                } else {
                    // keyboard probably just became hidden
                    ((FrameLayout.LayoutParams)mPinPopup.getLayoutParams()).height = usableHeightSansKeyboard;
                }

                Log.d("testingPopup", "final height: " + ((FrameLayout.LayoutParams)mPinPopup.getLayoutParams()).height + ", top: " + mPinPopup.getTop() + ", bottom: " + mPinPopup.getBottom());

                mPinPopup.requestLayout();

                Rect r = new Rect();
                mPinPopup.getWindowVisibleDisplayFrame(r);
                Log.d("testingPopup", "rect top: " + r.top + ", rect bottom: " + r.bottom);
                // Saved only after acting, so later passes with the same visible height do
                // nothing.
                usableHeightPrevious = usableHeightNow;
            }
        }
    }

    /**
     * Visible frame height in pixels, that is its bottom minus its top.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mPinPopup.getWindowVisibleDisplayFrame(r);

        return (r.bottom - r.top);
    }
}
