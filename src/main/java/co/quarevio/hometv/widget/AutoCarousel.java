/*
 * A list that ignores touch and advances by one row every ten seconds while it is attached to a
 * window. A Timer is created on attach and cancelled on detach. Each tick moves the scroll work
 * onto the UI thread.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

public class AutoCarousel extends ListView {
    Timer timer;
    /**
     * Index of the row last scrolled to; the only change in this class is an increment on each
     * tick.
     */
    int current = 0;
    
    public AutoCarousel(Context context) {
        super(context);
    }
    
    public AutoCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AutoCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every touch stops the user from scrolling, so only the timer moves the list.
        return true;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer = new Timer();
        // Initial delay 0 and period 10000 ms, so the first step runs as soon as the view is
        // attached.
        timer.scheduleAtFixedRate(new TimerTask() {
            
            @Override
            public void run() {
                if (getAdapter() != null) {
                    // The TimerTask runs on the timer's own thread, so post hands the scroll to
                    // the UI thread.
                    post(new Runnable() {
                        public void run() {
                            current++;
                            smoothScrollToPositionFromTop(current, 0, 250);
                            // Runs 300 ms later, just after the 250 ms smooth scroll, and
                            // setSelection snaps the list exactly onto the same row.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setSelection(current);
                                }
                            }, 300);
                        }
                    });
                }
                
            }
        }, 0l, 10000l);
        
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Cancelling stops further ticks, but runnables already posted may still run.
            timer.cancel();
        }
    }
}
