package co.quarevio.hometv.activity;

/**
 * Lifecycle state of a BaseActivity, as set in its onCreate/onStart/onPause/onStop.
 */
public enum State {
    CREATED, RUNNING, PAUSED, STOPPED
}
