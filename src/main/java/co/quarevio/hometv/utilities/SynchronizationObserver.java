package co.quarevio.hometv.utilities;

/**
 * Told when a Synchronizer has received all its notifications.
 */
public interface SynchronizationObserver {
    void onSynced(Synchronizer s);
}
