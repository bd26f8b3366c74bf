/*
 * Builds EPG data collectors keyed by day and runs them, keeping all state in static fields. init
 * must run first: it stores the database and channel map, records today, creates collectors in
 * week order starting from today and sizes a synchronizer that each finishing collector notifies
 * once. A finishing collector also reports onFinished when it covers today, and onFinshedAll
 * follows once the synchronizer's count is reached. executeAll starts every collector at once,
 * while executeInOrder runs today's collector first and starts the rest from its end callback.
 */
package co.quarevio.hometv.epg;

import android.database.sqlite.SQLiteDatabase;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EPGDataCollectorManager
{
    public static boolean filtersCollected = false;
    public static boolean genresCollected = false;

    /**
     * Iteration follows init's walk, so today comes first; executeInOrder puts today's entry back
     * after removing it, which moves it to the end.
     */
    private static LinkedHashMap<Day, EPGDataCollector> mDataCollectors
            = new LinkedHashMap<Day, EPGDataCollector>();

    private static Day today;

    private static SQLiteDatabase mDB;
    private static ChannelMap mChannelMap;

    private static Observer mObserver;
    private static Synchronizer mCollectorSync;

    /**
     * Passes the mDB that init stored, so a collector built before init gets a null database.
     */
    public static EPGDataCollector getDataCollector4Timespan(
            final Utilities.Timespan timespan, final ChannelMap channelMap) {

        return new EPGDataCollector(mDB, channelMap, new DataCollectorListener() {
            @Override
            public void onDataCollected(ChannelMap channelMap) {

                if (timespan.day == today && mObserver != null)
                    mObserver.onFinished(channelMap);

                // init creates this synchronizer with a count of one per collector. It is
                // read when the callback fires, so it only has to exist before a collector
                // finishes.
                mCollectorSync.notifySync();
            }
        }, timespan);
    }

    public static void init(SQLiteDatabase db, final ChannelMap channelMap) {

        mDB = db;
        mChannelMap = channelMap;

        today = Utilities.getTodaysDay();
        Day[] dayArray = Day.values();

        final int len = dayArray.length;
        int i = today.ordinal();

        // Walk all days starting from today, wrapping around the week
        do {

            Day day;
            // Without catch-up, only days whose ordinal is at least 7 get a collector, so the map
            // can lack an entry for today.
            if ((App.isCatchupActive()) || (i >= 7)) {

                day = dayArray[i];
                Utilities.Timespan timespan = Utilities.getTimespan(day);
                EPGDataCollector dataCollector = getDataCollector4Timespan(timespan, channelMap);
                mDataCollectors.put(day, dataCollector);
            }

            // Example with ten days and today at ordinal 8: i goes 8, 9, 0 and on up to 7, and the
            // loop stops when it returns to 8.
            i = (i + 1) % len;

        } while (i != today.ordinal());

        // With loadOnlyOne a single notification completes the sync, which matches executeInOrder
        // running only today's collector in that mode; otherwise every collector in the map must
        // report.
        mCollectorSync = new Synchronizer(App.loadOnlyOne() ? 1 : mDataCollectors.size(), new SynchronizationObserver() {
            @Override
            public void onSynced(Synchronizer synchronizer) {

                if (mObserver != null)
                    mObserver.onFinshedAll(mChannelMap);
            }
        });
    }

    public static EPGDataCollector getDataCollector(Day day) {
        return mDataCollectors.get(day);
    }

    /**
     * Replaces the day's collector with a fresh one over the same timespan and channel map; the
     * day must already have a collector, or the get returns null and the call throws.
     */
    public static void resetDataCollector(Day day) {
        mDataCollectors.put(day, getDataCollector4Timespan(
                mDataCollectors.get(day).getTimespan(), mDataCollectors.get(day).getChannelMap()));
    }

    public static void executeAll(EPGService.IDsMap... IDs) {
        executeAll(null, IDs);
    }

    public static void executeAll(Observer observer, EPGService.IDsMap... IDs) {

        mObserver = observer;

        for (EPGDataCollector dataCollector : mDataCollectors.values()) {
            Utilities.executeTask(dataCollector, IDs);
        }
    }

    public static void executeInOrder(Observer observer, final EPGService.IDsMap... IDs) {

        mObserver = observer;

        final Day day = Utilities.getTodaysDay();

        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
        // Three core threads run the first three tasks, the next ten wait in the queue, and
        // further tasks start extra threads up to 128. Because core timeout is allowed, idle
        // threads of any kind exit after one second.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);

        final EPGDataCollector today = mDataCollectors.get(day);

        if (!App.loadOnlyOne()) {
            // Removed so the nextDays loop does not run today's collector a second time.
            mDataCollectors.remove(day);

            // Remaining days are collected only after today's collector has finished
            today.startNextDay(new EPGDataCollector.onEnd() {
                @Override
                public void nextDays() {
                    for (EPGDataCollector dataCollector : mDataCollectors.values()) {
                        dataCollector.resetNextDays();
                        dataCollector.executeOnExecutor(executor, IDs);
                    }
                    mDataCollectors.put(day, today);
                }
            });
        }

        today.executeOnExecutor(executor, IDs);
    }

    public static boolean setTaskObserver(AsyncTaskObserver taskObserver) {

        // Returns false when init created no collector for today.
        EPGDataCollector collector = mDataCollectors.get(today);

        if (collector == null)
            return false;

        collector.setTaskObserver(taskObserver);

        return true;
    }

    public static void cancelTasks() {

        for (EPGDataCollector collector : mDataCollectors.values())
            collector.cancel(true);
    }

    public interface Observer {

        public void onFinished(ChannelMap channelMap);
        public void onFinshedAll(ChannelMap channelMap);
    }
}
