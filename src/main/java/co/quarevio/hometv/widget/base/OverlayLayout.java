/*
 * A RelativeLayout whose touch handling depends on the current activity: inside MainActivity it
 * lets touches pass through, and elsewhere it consumes them. When it is attached inside
 * MainActivity, a view tagged "loader" is made fully opaque and its background is removed.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;

public class OverlayLayout extends RelativeLayout {
    private boolean allowTouch = false;

    public OverlayLayout(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);
    }

    public OverlayLayout(final Context ctx, final AttributeSet attrs, final int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public void allowTouch(final boolean allow) {
        allowTouch = allow;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any exception here is printed and swallowed, so attaching the view never fails.
        try {
            if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
                if ((this.getTag() != null) && (this.getTag().toString().equals("loader"))) {
                    this.setAlpha(1.0f);
                    this.setBackgroundResource(0);
                }
            }
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning true consumes the event, so views beneath the overlay get no touches except in
        // MainActivity.
        return !App.getCurrentActivity().getClass().equals(MainActivity.class);
    }
}
