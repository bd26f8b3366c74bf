/*
 * SeekBar used as a 0 to 100 progress bar with a custom progress drawable, whose value changes
 * through a short animation. setPercent posts the animation to the view's message queue. enable
 * and disable decide whether touches reach the SeekBar.
 */
package co.quarevio.hometv.davor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import co.quarevio.hometv.R;

public class ProgressIndicator extends SeekBar{

    private boolean enabled = true;

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init(){
        setMax(0);
        setMax(100);

        setProgressDrawable(getResources().getDrawable(R.drawable.progress_bkg));

        refreshDrawableState();
    }

    /**
     * The percent is truncated to an int, e.g. 42.9 animates to 42, over 200 ms with deceleration
     * from the current progress.
     */
    public void setPercent(float percent){
        final float p = percent;

        // post runs the update on the UI thread, so setPercent may be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {

                Log.d("progressUpdate", "current: " + getProgress() + ", set to: " + p);

                ObjectAnimator animation = ObjectAnimator.ofInt(ProgressIndicator.this, "progress", (int)p);
                animation.setDuration(200);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();

                ProgressIndicator.this.requestLayout();
                ProgressIndicator.this.refreshDrawableState();
            }
        });
    }


    public void animatePercent(float percent, long milis){
        setPercent(percent);
    }

    public void enable(){
        this.enabled = true;
    }

    public void disable(){
        this.enabled = false;
    }

    public boolean enabled(){
        return this.enabled;
    }

    /**
     * When disabled, returning true consumes the touch without passing it to the SeekBar, so the
     * user cannot drag the thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !enabled || super.onTouchEvent(event);
    }
}
