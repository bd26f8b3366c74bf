/*
 * Runnable that re-posts itself to its Handler after mRepeatRate milliseconds each time it runs;
 * subclasses do their work, then call super.run() to continue.
 */
package co.quarevio.hometv.service;

import android.os.Handler;

public abstract class RepeatingTask implements Runnable
{
    private Handler mHandler;
    /** The repeat delay in milliseconds. */
    private long mRepeatRate;

    public RepeatingTask(Handler handler, long repeatRate)
    {
        mHandler = handler;
        mRepeatRate = repeatRate;
    }

    @Override
    public void run()
    {
        mHandler.postDelayed(this, mRepeatRate);
    }
}
