package co.quarevio.hometv.activity;

/**
 * Told when a BaseActivity's window gains or loses focus.
 */
public interface FocusChangeListener {
    void onFocused(BaseActivity activity);

    void onFocusLost(BaseActivity activity);
}
