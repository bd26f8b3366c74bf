package co.quarevio.hometv.application;

/**
 * Focus state of the current activity as derived by ApplicationObserver.
 */
enum FocusState {
    FOCUSED, UNFOCUSED, BACKGROUND_UNFOCUSED, LOCK_UNFOCUSED
}
