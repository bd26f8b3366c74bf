package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base for tasks that read SQLite cursors, with typed column reads and conversion of timestamp
 * strings to epoch seconds.
 */
abstract class DatabaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = "DatabaseAsyncTask";

    /**
     * This method is meant for getting data per column name
     * @param cursor Cursor used for data extraction
     * @param valueClass Class of desired data
     * @param column String indicating name of the column from which data should be retrieved
     * @param <T> Generic definition of expected value
     * @return Value of type T or null
     */
    @SuppressWarnings("unchecked")
    protected <T> T getValue(Cursor cursor, Class<T> valueClass, String column) {
        T value = null;              // We first assign null so we wouldn't have to do it everywhere
        int columnIndex = 0;

        // The column "id" is always read from index 0 without a name lookup; every other name is
        // resolved through the cursor.
        if (!column.equals("id")) {
            columnIndex = cursor.getColumnIndex(column);
        }

        // Only String, Integer and Long are handled; any other class leaves the result null.
        try {
            if (valueClass == String.class) {
                value = ((T) cursor.getString(columnIndex));
            } else if (valueClass == Integer.class) {
                value = ((T) (Integer) cursor.getInt(columnIndex));
            } else if (valueClass == Long.class) {
                value = ((T) (Long) cursor.getLong(columnIndex));
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error while trying to read <" + valueClass.getSimpleName() + "> from column: " + column + " with index: " + columnIndex);

            // If data is unavailable and we request Icon then return empty string
            if ("icon".equals(column) || "icon_url".equals(column)) {
                return (T) "";
            }
        }

        return value;
    }

    /**
     * This method is meant for getting data per column index
     * @param cursor Cursor used for data extraction
     * @param valueClass Class of desired data
     * @param columnIndex Column index from which data should be retrieved
     * @param <T> Generic definition of expected value
     * @return Value of type T or null
     */
    @SuppressWarnings("unchecked")
    protected <T> T getValue(Cursor cursor, Class<T> valueClass, int columnIndex) {
        T value = null;              // We first assign null so we wouldn't have to do it everywhere

        // A read that throws IllegalStateException yields null without logging; other exceptions
        // reach the caller.
        try {
            if (valueClass == String.class) {
                value = ((T) cursor.getString(columnIndex));
            } else if (valueClass == Integer.class) {
                value = ((T) (Integer) cursor.getInt(columnIndex));
            } else if (valueClass == Long.class) {
                value = ((T) (Long) cursor.getLong(columnIndex));
            }
        } catch (IllegalStateException ignored) {}

        return value;
    }

    /**
     * Method parses SQLite timestamp such as "2012-01-20 10:00:00" into UTC time (epoch)
     * @param sqliteTimestamp String SQLite timestamp
     * @return Long UTC time value used in System
     */
    protected long getUTCTime(String sqliteTimestamp) {
        // The string carries no zone, so it is parsed in the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = formatter.parse(sqliteTimestamp);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing SQLite timestamp: " + e.toString());
            // -1 marks an unparsable timestamp, and callers store it as is.
            return -1;
        }

        long epoch = date.getTime();

        // Milliseconds to whole seconds, e.g. 1326880800000 gives 1326880800.
        return epoch/1000;
    }
}
