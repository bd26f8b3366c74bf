/*
 * Follows lifecycle and focus events of BaseActivity instances to track the current and previous
 * activity, a focus state and an execution state, and reports changes to an optional
 * ApplicationStateListener and FocusObserver. Each created BaseActivity gets this object as its
 * focus listener. When a new activity is created while one is current, the older one is finished
 * once the new one starts. Losing focus schedules a shutdown an hour later that stops the
 * background services and finishes the activity, unless focus, creation or start has set keepAlive
 * again first.
 */
package co.quarevio.hometv.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.WeatherUpdater;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.FocusChangeListener;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.epg.EPGCleaner;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.service.ServiceManager;

class ApplicationObserver implements Application.ActivityLifecycleCallbacks, FocusChangeListener {
    private static final String TAG = "ApplicationObserver";
    private ExecutionState mState = ExecutionState.NOT_RUNNING;
    private FocusState mFocusState;
    private FocusObserver mFocusObserver;
    private ApplicationStateListener mApplicationStateListener;
    private BaseActivity mPrevActivity = null;
    private BaseActivity mCurrentActivity = null;
    private boolean finishPreviousActivity = false;
    /**
     * Static, so every observer shares it; the delayed shutdown checks it when it fires, not when
     * it is scheduled.
     */
    private static boolean keepAlive = true;
    private Handler handler;
    private Runnable runnable;

    public BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public BaseActivity getPreviousActivity() {
        return mPrevActivity;
    }

    public void setApplicationStateListener(ApplicationStateListener listener) {
        mApplicationStateListener = listener;
    }

    public void removeApplicationStateListener(ApplicationStateListener listener) {
        // Clears the listener whichever listener is passed.
        mApplicationStateListener = null;
    }

    public void setFocusObserver(FocusObserver observer) {
        mFocusObserver = observer;
    }

    public void removeFocusObserver() {
        mFocusObserver = null;
    }

    @Override
    public void onFocused(final BaseActivity activity) {
        keepAlive = true;
        // Focus events from any activity other than the current one are ignored.
        if (activity == mCurrentActivity) {
            FocusState oldState = mFocusState;
            mFocusState = FocusState.FOCUSED;
            Log.i(TAG, "Application focused");
            // The observer hears about regained focus only after a plain focus loss; a return from
            // background or lock, or the first focus with no earlier state, does not call it.
            if (mFocusObserver != null && FocusState.UNFOCUSED.equals(oldState))
                mFocusObserver.onFocused(activity);
        }
    }

    @Override
    public void onFocusLost(final BaseActivity activity) {
        if (activity == mCurrentActivity) {
            keepAlive = false;
            // The Handler binds to the calling thread's looper and is reused; removing the earlier
            // runnable means only the latest focus loss has a shutdown pending.
            if (handler == null) handler = new Handler();
            handler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (!keepAlive) {
                        ServiceManager.stopService(EPGService.class);
                        ServiceManager.stopService(SpectarDataService.class);
                        ServiceManager.stopService(UserDataUpdater.class);
                        ServiceManager.stopService(ReminderListUpdater.class);
                        ServiceManager.stopService(FavoriteListUpdater.class);
                        ServiceManager.stopService(EPGCleaner.class);
                        ServiceManager.stopService(WeatherUpdater.class);
                        activity.finish();
                    }
                }
            };
            // Shut down if focus is not regained within an hour
            handler.postDelayed(runnable, 3600000l);
            // The activity's own state tells why focus went: PAUSED means backgrounded, STOPPED
            // means screen lock, and RUNNING means focus left while it kept running; any other
            // state leaves mFocusState unchanged.
            switch (mCurrentActivity.getState()) {
                case PAUSED:
                    mFocusState = FocusState.BACKGROUND_UNFOCUSED;
                    Log.i(TAG, "Application sent to background");
                    notifyExecState(ExecutionState.BACKGROUND_STOPPED);
                    break;
                case STOPPED:
                    mFocusState = FocusState.LOCK_UNFOCUSED;
                    Log.i(TAG, "Application stopped due to screen lock");
                    notifyExecState(ExecutionState.FOREGROUND_STOPPED);
                    break;
                case RUNNING:
                    mFocusState = FocusState.UNFOCUSED;
                    Log.i(TAG, "Application lost focus");
                    if (mFocusObserver != null)
                        mFocusObserver.onFocusLost(activity);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof BaseActivity) {
            keepAlive = true;
            // A newly created activity cancels any pending shutdown outright.
            if (handler != null)
                handler.removeCallbacks(runnable);
            runnable = null;
            SpectarRestClient.reinitClients();
            if (mCurrentActivity == null)
                Log.i(TAG, "Application started");
            // The old current activity becomes previous and is marked for finishing;
            // mCurrentActivity itself only switches in onActivityStarted.
            mPrevActivity = mCurrentActivity;
            if (mPrevActivity != null)
                finishPreviousActivity = true;
            Log.i(TAG, "Created activity: " + activity);
            ((BaseActivity) activity).setFocusChangeListener(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(activity instanceof BaseActivity) {
            keepAlive = true;
            Log.i(TAG, "Started activity: " + activity);
            mCurrentActivity = (BaseActivity) activity;
            switch (mState) {
                case BACKGROUND_STOPPED:
                    Log.i(TAG, "Application brought to front");
                    // Only a return from background restores AppData; a screen wake-up does not.
                    AppData.restore(false);
                    break;
                case FOREGROUND_STOPPED:
                    Log.i(TAG, "Application resumed due to screen wake-up");
                    break;
                case NOT_RUNNING:
                    break;
            }
            notifyExecState(ExecutionState.RUNNING);
            // Finishing here, after the new activity is current, means the old activity's later
            // destroy does not match mCurrentActivity and so does not trigger App.onDestroy.
            if (finishPreviousActivity) {
                Log.i(TAG, "Finished previous activity: " + mPrevActivity);
                mPrevActivity.finish();
                mPrevActivity = null;
                finishPreviousActivity = false;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity's destruction counts as the app ending: it reports NOT_RUNNING
        // and runs App.onDestroy, which stops services and may log out.
        if (activity == mCurrentActivity) {
            Log.i(TAG, "Application terminated");
            notifyExecState(ExecutionState.NOT_RUNNING);
            mCurrentActivity = null;
            App.getSelf().onDestroy();
        }
    }

    private void notifyExecState(ExecutionState execState) {
        // The listener gets the old and new state even when they are equal, such as RUNNING to
        // RUNNING on each activity start.
        ExecutionState oldState = mState;
        mState = execState;
        if (mApplicationStateListener != null)
            mApplicationStateListener.onStateChanged(oldState, mState);
    }

}
