package co.quarevio.hometv.application;

/**
 * Told when the application's execution state changes.
 */
interface ApplicationStateListener {
    void onStateChanged(ExecutionState oldState, ExecutionState newState);
}
