/*
 * Created with the number of notifications to wait for; each party calls notifySync, and the
 * caller whose call reaches the count runs the observers on its own thread.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Count-down barrier: the count-th notifySync tells every observer once; later calls are
 * ignored until recycle() starts a new round.
 */
public class Synchronizer {

    private final int mCount;
    private int mNotified;
    private boolean mFired;
    private final List<SynchronizationObserver> mObservers = new ArrayList<SynchronizationObserver>();

    public Synchronizer(int count) {
        mCount = count;
    }

    public Synchronizer(int count, SynchronizationObserver observer) {
        this(count);
        addObserver(observer);
    }

    public void notifySync() {
        List<SynchronizationObserver> observers;
        synchronized (this) {
            // With count 3, calls one and two return and the third fires; with a count of 0 or
            // less, the first call fires.
            if (mFired || ++mNotified < mCount) {
                return;
            }
            mFired = true;
            // Observers are copied under the lock and called outside it, so an observer may call
            // recycle or addObserver without deadlock.
            observers = new ArrayList<SynchronizationObserver>(mObservers);
        }
        for (SynchronizationObserver o : observers) {
            o.onSynced(this);
        }
    }

    public synchronized void recycle() {
        // Observers are kept across rounds; only removeAllObservers clears them.
        mNotified = 0;
        mFired = false;
    }

    public synchronized void addObserver(SynchronizationObserver observer) {
        mObservers.add(observer);
    }

    public synchronized void removeAllObservers() {
        mObservers.clear();
    }
}
