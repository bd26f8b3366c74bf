package co.quarevio.hometv.activity;

/**
 * Hardware key hooks; each returns true when the key was consumed.
 */
public interface HardwareKeysListener {
    boolean onMenuKeyPressed();

    boolean onBackKeyPressed();

    boolean onBackKeyHold();

    boolean onSearchKeyPressed();
}
