/*
 * An AsyncTask that loads one timespan's programmes from the EPG SQLite database into a shared
 * ChannelMap. onPreExecute notifies the optional observer. doInBackground first loads the category
 * and genre tables, each at most once per process through static flags on EPGDataCollectorManager.
 * It then queries epg_program for the given EPG channel ids within the window, replaces that day's
 * programme lists, and applies FiltersHelper. Rows are turned into ProgrammeItems and attached to
 * every video channel mapped to the row's EPG channel id, with progress published per row.
 * onPostExecute notifies the observer, then the listener, then the optional onEnd callback, which
 * lets callers chain the next day's collection.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The IDsMap varargs pair each EPG channel id with a video channel id; the result is the same
 * ChannelMap passed to the constructor.
 */
public class EPGDataCollector extends DatabaseAsyncTask<EPGService.IDsMap, Float, ChannelMap> {
    private static final String TAG = "EPGDataCollector";

    /**
     * Database read by every query in this task.
     */
    private SQLiteDatabase mDB;
    /**
     * Shared map that this task mutates in place: the day's lists are cleared and refilled, then
     * filtered.
     */
    private ChannelMap mChannelMap;
    private DataCollectorListener mListener;
    private Day mDay;
    private String mStartTime;
    private String mEndTime;
    /**
     * Optional callback run last in onPostExecute; it is set by startNextDay and cleared by
     * resetNextDays.
     */
    private onEnd nextDays;
    /**
     * Kept for getTimespan. The day and the bounds are copied out of it in the constructor, so
     * later reassigning its fields does not change this task.
     */
    private Utilities.Timespan timespan;

    /**
     * Optional; every callback checks it for null.
     */
    private AsyncTaskObserver mTaskObserver;

    public Utilities.Timespan getTimespan() {
        return timespan;
    }

    /**
     * @return A ChannelMap object instance that this class works with.
     */
    public ChannelMap getChannelMap() {
        // Returns the live map, not a copy, so its contents change while the task runs.
        return mChannelMap;
    }

    /**
     * timespan must not be null, because its day, start and end are read immediately.
     */
    public EPGDataCollector(SQLiteDatabase db, ChannelMap channels, DataCollectorListener listener, Utilities.Timespan timespan, AsyncTaskObserver taskObserver) {
        this.timespan = timespan;
        mDB = db;
        mChannelMap = channels;
        mListener = listener;
        mDay = timespan.day;
        mStartTime = timespan.start;
        mEndTime = timespan.end;
        mTaskObserver = taskObserver;
    }

    /**
     * Builds a task without an observer. One can be added with setTaskObserver before execution,
     * because onPreExecute reads the field.
     */
    public EPGDataCollector(SQLiteDatabase db, ChannelMap channels, DataCollectorListener listener, Utilities.Timespan timespan) {
        this(db, channels, listener, timespan, null);
    }

    /**
     * Only stores the callback; it runs after this task's onPostExecute.
     */
    public void startNextDay(onEnd day) {
        nextDays = day;
    }

    public void resetNextDays() {
        nextDays = null;
    }

    public void setTaskObserver(AsyncTaskObserver taskObserver) {
        mTaskObserver = taskObserver;
    }

    @Override
    protected void onPreExecute() {
        if (mTaskObserver != null) {
            mTaskObserver.onPreExecute();
        }
    }

    // Collect all desired table columns from epg_program table
    private void collectAllProgramsData(EPGService.IDsMap... ids) {

        Log.d(TAG, "[" + mDay + "] Collecting programmes between: " + mStartTime + " - " + mEndTime);
        Log.d("Testing", "EPGDataCollector / Started collectAllProgramsData for " + mDay);
        // With no ids, no query runs and the day's existing programmes are left as they were.
        if(ids.length!=0) {
            String table = "epg_program";
            String parametre = "";
            int epgID = 0;

            // Builds one placeholder per id, separated by commas; for example, 3 ids give "?, ?,
            // ?".
            for (EPGService.IDsMap id : ids) {
                ++epgID;
                parametre = parametre + "?";
                if (epgID < ids.length) {
                    parametre = parametre + ", ";
                }
            }

            // Matches programmes whose start or stop lies within the window, bounds included, or
            // that span the whole window.
            String selection = "epg_channel_id IN (" + parametre + ") AND " +
                    "( (start >= ? AND start <= ?) OR (stop >= ? AND stop <= ?) OR (start <= ? AND stop >= ?) )";
            // Channel ids come first, then start, end, start, end, start, end, in placeholder
            // order; e.g. 2 ids give 8 arguments.
            String[] selectionArgs = new String[6 + ids.length];

            int i = 0;
            for (EPGService.IDsMap id : ids) {
                selectionArgs[i] = String.valueOf(id.channelID);
                ++i;
            }

            selectionArgs[i] = mStartTime;
            i++;
            selectionArgs[i] = mEndTime;
            i++;
            selectionArgs[i] = mStartTime;
            i++;
            selectionArgs[i] = mEndTime;
            i++;
            selectionArgs[i] = mStartTime;
            i++;
            selectionArgs[i] = mEndTime;

            String groupBy = null;
            String having = null;
            // Ordering by start makes each channel's list for the day fill in chronological order.
            String orderBy = "start";

            Log.d("Testing", "EPGDataCollector / Creating SQLiteQueryBuilder, setting tables");
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(table);

            Log.d("Testing", "EPGDataCollector / Querying database");
            Cursor c = null;
            try{
                // A failed query returns before the day is cleared, so its existing programmes
                // stay.
                c = qb.query(mDB, null, selection, selectionArgs, groupBy, having, orderBy);
            }catch (Exception e){
                Log.e(TAG, "error: "+e);
                return;
            }

            Log.d("Testing", "EPGDataCollector / Finished database query");

            // Reset all previous data
            for (Channel channel : mChannelMap.values()) {
                // The day is cleared for every channel in the map, including channels not among
                // the ids, and each channel must already hold a list for mDay.
                channel.programmesMap.get(mDay).clear();
            }
            Log.d("Testing", "EPGDataCollector / Got count");
            // Group video channel IDs by their EPG channel ID
            HashMap<Long, List<Long>> groupsIds = new HashMap<>();
            // Several video channels can share one EPG channel. For example, pairs (7, 1) and (7,
            // 2) give 7 -> [1, 2], so a single row feeds both channels.
            for (EPGService.IDsMap map : ids) {
                Long epgchannelid = map.channelID;
                Long videochannelid = map.videoID;
                List<Long> vids = groupsIds.get(epgchannelid);
                if (vids == null) {
                    vids = new ArrayList<>();
                    vids.add(videochannelid);
                    groupsIds.put(epgchannelid, vids);
                } else {
                    vids.add(videochannelid);
                }
            }
            Log.d(TAG, "[" + mDay + "] queried database");

            // The column indexes start at -1 and are resolved from the first row only, then reused
            // for every later row.
            if (c != null) {
                int count = c.getCount();

                int col_index_epg_channel_id = -1;              // Channel ID (ALT ID)
                int col_index_program_id = -1;                  // Programme ID (EPG ID)
                int col_index_id = -1;                          // Temporary ID (DB ID)
                int col_index_start = -1;
                int col_index_stop = -1;
                int col_index_title = -1;

                int col_index_age_rating = -1;                  // Age rating
                int col_index_epg_program_category_id = -1;     // Category ID
                int col_index_description = -1;                 // Description

                Log.d("Testing", "EPGDataCollector / starting while loop");
                while (c.moveToNext()) {
                    if (col_index_epg_channel_id == -1) {
                        col_index_epg_channel_id = c.getColumnIndex("epg_channel_id");
                        col_index_program_id = c.getColumnIndex("program_id");
                        col_index_id = c.getColumnIndex("id");
                        col_index_start = c.getColumnIndex("start");
                        col_index_stop = c.getColumnIndex("stop");

                        col_index_title = c.getColumnIndex("title");
                        col_index_age_rating = c.getColumnIndex("rating");
                        col_index_epg_program_category_id = c.getColumnIndex("epg_program_category_id");
                        col_index_description = c.getColumnIndex("description");
                    }

                    // Every obtained event is passed to every channel having the same ID
                    Long epgchannelid = getValue(c, Long.class, col_index_epg_channel_id);
                    // The IN clause limits the rows to the requested EPG ids, so each row's id
                    // should have a group here.
                    List<Long> videosIDS = groupsIds.get(epgchannelid);
                    ProgrammeItem item = new ProgrammeItem();

                    // dbId is the key that EPGData.attachReminders later uses to look up
                    // reminders.
                    item.dbId = getValue(c, Long.class, col_index_id);
                    item.id = getValue(c, String.class, col_index_program_id);
                    // getUTCTime returns epoch seconds, or -1 when the text does not parse as
                    // "yyyy-MM-dd HH:mm:ss".
                    long start = getUTCTime(getValue(c, String.class, col_index_start));
                    item.start = start;
                    item.stop = getUTCTime(getValue(c, String.class, col_index_stop));
                    item.title = getValue(c, String.class, col_index_title);

                    // Parsing age rating such as "12+"
                    String age_rating_string = getValue(c, String.class, col_index_age_rating);
                    item.ageRating = age_rating_string;
                    // For example, "12+" parses to 12. A value without "+", or a non-numeric one
                    // such as "A+", leaves ageRatingInt untouched, because the
                    // NumberFormatException is swallowed.
                    if (age_rating_string != null) {
                        try {
                            if (age_rating_string.endsWith("+")) {
                                int age_rating_int = Integer.parseInt(age_rating_string.substring(0, age_rating_string.length() - 1));
                                item.ageRatingInt = age_rating_int;
                            }
                        } catch (Exception ignored) {  }
                    }

                    // Categories are taken directly from the database
                    item.categoryID = getValue(c, Integer.class, col_index_epg_program_category_id);
                    // Name and icon come from the Categories registry, which collectCategories
                    // fills on the first run.
                    item.categoryName = Categories.getCategoryNameById(item.categoryID);
                    item.categoryIcon = Categories.getCategoryIconById(item.categoryID);

                    item.description = getValue(c, String.class, col_index_description);

                    // The same ProgrammeItem instance is added to every video channel in the
                    // group, so item.channel ends up pointing at the last one. A video id absent
                    // from the map throws inside the try, and that channel is skipped.
                    for (Long videoID : videosIDS) {
                        try {
                            item.channel = mChannelMap.get(videoID);
                            mChannelMap.get(videoID).programmesMap.get(mDay).add(item);
                        } catch (Exception ignored) {
                        }
                    }

                    // The position is cast to float before dividing. For example, row 49 of 200
                    // gives 49 / 200 * 100 = 24.5, and the last row reports just under 100.
                    publishProgress((float) c.getPosition() / count * 100);
                }
                c.close();
            }
            Log.d("Testing", "EPGDataCollector / Finished parsing programs for " + mDay);
        }
    }

    private void collectCategories() {
        // Runs once per process. The flag is set only after the query and the loop succeed, so a
        // failure is retried by the next task.
        if (!EPGDataCollectorManager.filtersCollected) {
            SQLiteQueryBuilder qbCategory = new SQLiteQueryBuilder();
            qbCategory.setTables("epg_program_category_set");
            try {
                Cursor categcursor = qbCategory.query(mDB, null, null, null, null, null, null);
                if (categcursor != null && categcursor.getCount() != 0) {
                    while (categcursor.moveToNext()) {
                        Integer useAsFilter = getValue(categcursor, Integer.class, "use_as_filter");
                        Integer categoryID = getValue(categcursor, Integer.class, "id");
                        String categoryName = getValue(categcursor, String.class, "name");
                        String categoryIcon = getValue(categcursor, String.class, "icon");

                        Categories.Category category = Categories.addCategory(categoryID, categoryName, categoryIcon);
                        // A null use_as_filter value throws on unboxing, and the catch below logs
                        // it, leaving the flag unset.
                        if (useAsFilter == 1) {
                            FiltersHelper.addFilter(categoryID, categoryName, category.getIcon());
                        }
                    }
                }
                if (categcursor != null) {
                    categcursor.close();
                }
                EPGDataCollectorManager.filtersCollected = true;
            }catch (Exception e){
                Log.e(TAG, "Error collecting category for given programme!", e);
            }
        }
    }

    private void collectGenres() {
        // This has no try of its own, so a query failure propagates to doInBackground's catch
        // before the flag is set. The flag is still set when the cursor is null.
        if (!EPGDataCollectorManager.genresCollected) {
            // Getting genre
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("genre");
            Cursor c = qb.query(mDB, null, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = getValue(c, Integer.class, "id");
                    String name = getValue(c, String.class, "name");
                    FiltersHelper.addGenre(id, name);
                }
                c.close();
            }
            EPGDataCollectorManager.genresCollected = true;
            Log.d(TAG, "Genres collected!");
        }
    }

    @Override
    protected ChannelMap doInBackground(EPGService.IDsMap... ids) {
        // We run this inside a try block because of possible null pointer exceptions when fetching resources
        try {
            // A failure here is only logged, and programme collection still runs.
            collectCategories();
            collectGenres();
        } catch (Exception e) {
            Log.e(TAG, "Error while collecting data from EPG db!", e);
        }

        collectAllProgramsData(ids);
        // Filtering runs after the lists are filled and touches only mDay.
        FiltersHelper.filterOutProgrammes(mChannelMap, mDay);

        Log.d(TAG, "[" + mDay + "] Programmes between: " + mStartTime + " - " + mEndTime + " collected!");

        return mChannelMap;
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
        // Only the first published value is forwarded to the observer.
        if (mTaskObserver != null && progress.length >= 1) {
            mTaskObserver.onProgressUpdate(progress[0]);
        }
    }

    // We just notify the listener that we are done
    @Override
    protected void onPostExecute(ChannelMap channels) {
        // The order matters: observer, then listener, then nextDays, so a chained next day starts
        // only after the listener has received this day's map.
        if (mTaskObserver != null) {
            mTaskObserver.onPostExecute();
        }
        if (mListener != null) {
            mListener.onDataCollected(channels);
        }

        if (nextDays != null) {
            nextDays.nextDays();
        }
    }

    /**
     * Callback used to chain collection of the following days.
     */
    public interface onEnd {
        void nextDays();
    }
}
