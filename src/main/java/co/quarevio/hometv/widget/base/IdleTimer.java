/*
 * Runs a Runnable on the main thread once a fixed delay passes without a restart. Each start or
 * restart removes pending posts of the action before posting it again, so the deadline moves back
 * instead of a second run being queued, and stop removes the post. setAction must be called before
 * start.
 */
package co.quarevio.hometv.widget.base;

import android.os.Handler;
import android.os.Looper;

public class IdleTimer {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mAction;
    private long mDelay;

    private IdleTimer(long idleTime) {
        mDelay = idleTime;
    }

    public static IdleTimer notifyAfter(long delay) {
        return new IdleTimer(delay);
    }

    public IdleTimer setAction(Runnable action) {
        mAction = action;
        return this;
    }

    public IdleTimer start() {
        return restart();
    }

    public IdleTimer restart() {
        mHandler.removeCallbacks(mAction);
        mHandler.postDelayed(mAction, mDelay);
        return this;
    }

    public IdleTimer stop() {
        mHandler.removeCallbacks(mAction);
        return this;
    }
}
