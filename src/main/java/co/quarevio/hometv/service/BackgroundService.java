/*
 * Base for unbound services that do periodic work. Each start command runs the subclass's
 * run(true) at once, then schedules a RepeatingTask that calls run(false) every getRepeatDelay()
 * milliseconds on the Handler until onDestroy removes it.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public abstract class BackgroundService extends Service
{
    private final static String TAG = "BackgroundService";

    private RepeatingTask repeatingTask;
    /**
     * Built along with the service instance, so it posts to the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate()
    {
        Log.d(TAG, "(1) Service created");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Not bindable
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "(2) Service started");

        run(true);

        handler.postDelayed(repeatingTask = new RepeatingTask(handler, getRepeatDelay())
        {
            @Override
            public void run()
            {
                BackgroundService.this.run(false);
                // Calling super.run() after the work re-posts this task, which keeps the cycle
                // going.
                super.run();
            }
        }, getRepeatDelay());

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(repeatingTask);
        handler = null;

        Log.d(TAG, "(0) Service destroyed");

        super.onDestroy();
    }

    protected abstract long getRepeatDelay();
    protected abstract void run(boolean firstRun);
}
