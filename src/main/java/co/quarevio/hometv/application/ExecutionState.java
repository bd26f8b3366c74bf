package co.quarevio.hometv.application;

/**
 * Execution state of the application as derived by ApplicationObserver.
 */
enum ExecutionState {
    NOT_RUNNING, RUNNING, BACKGROUND_STOPPED, FOREGROUND_STOPPED
}
