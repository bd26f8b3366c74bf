package co.quarevio.hometv.epg;

import android.database.Cursor;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SafeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Static EPG state shared across screens; every field except favoriteList starts null.
 */
public class EPGData {
    public static ChannelMap channelMap;
    public static ChannelMap recommendedChannelsMap;
    public static List<Long> favoriteList = new ArrayList<>();
    public static ReminderMap reminderMap;
    public static ReminderMap recordedMap;

    /**
     * Calculates for how many days we have catchup data
     *
     * @return Integer representing how many days we have catchup data
     */
    public static int getCatchupDuration() {
        // No channels loaded yet means no catchup.
        if (channelMap == null)
            return 0;

        // Longest duration among channels whose unit is "days"; other units are ignored. E.g. 3
        // days, 7 days and 48 hours give 7.
        int duration = 0;
        for (Channel channel : channelMap.values()) {
            if ("days".equals(channel.durationUnit)) {
                if (channel.duration > duration) {
                    duration = channel.duration;
                }
            }
        }

        return duration;
    }

    /**
     * Removes programmes data for specific day
     *
     * @param day Day enum representing week day for which we need to remove programme data
     */
    public static void removeDataForDay(Day day) {
        // Requires channelMap to be set and every channel to hold a list for the day; otherwise a
        // NullPointerException is thrown.
        for (Channel channel : channelMap.values()) {
            channel.programmesMap.get(day).clear();
        }
    }

    public static void attachReminders() {
        Channel[] channelMap_array = channelMap.toArray();
        for (Channel channel : channelMap_array) {
            // Each channel's programmesMap is locked while its programmes are linked to reminders.
            synchronized (channel.programmesMap) {
                for (Map.Entry<Day, SafeList<ProgrammeItem>> data : channel.programmesMap.entrySet()) {
                    for (ProgrammeItem programme : data.getValue()) {
                        // Reminders are keyed by the programme's database id, so reminderMap must
                        // be set before this runs.
                        Reminder reminder = reminderMap.get(programme.dbId);

                        // Clear the flag so a programme whose reminder was removed stops showing
                        // it.
                        if (reminder == null) {
                            programme.hasReminder = false;
                            continue;
                        }

                        // Credits and genres load asynchronously, only for programmes that have a
                        // reminder.
                        programme.hasReminder = true;
                        new LoadCredits().execute(programme, null);
                        new LoadGenres().execute(programme, null);

                        // Link both ways so either side can reach the other.
                        programme.reminder = reminder;
                        reminder.programme = programme;

                        // HTML entities in the reminder description are decoded.
                        reminder.description = StringEscapeUtils.unescapeHtml(reminder.description);
                    }
                }
            }
        }
    }

    /**
     * This method is meant for getting data per column name
     *
     * @param cursor     Cursor used for data extraction
     * @param valueClass Class of desired data
     * @param column     String indicating name of the column from which data should be retrieved
     * @param <T>        Generic definition of expected value
     * @return Value of type T or null
     */
    @SuppressWarnings("unchecked")
    protected static <T> T getValue(Cursor cursor, Class<T> valueClass, String column) {
        T value = null;              // We first assign null so we wouldn't have to do it everywhere
        int columnIndex = 0;

        // As in DatabaseAsyncTask, "id" is always read from column 0.
        if (!column.equals("id")) {
            columnIndex = cursor.getColumnIndex(column);
        }

        // Unlike DatabaseAsyncTask.getValue, read errors are not caught here; unsupported classes
        // give null.
        if (valueClass == String.class) {
            value = ((T) cursor.getString(columnIndex));
        } else if (valueClass == Integer.class) {
            value = ((T) (Integer) cursor.getInt(columnIndex));
        } else if (valueClass == Long.class) {
            value = ((T) (Long) cursor.getLong(columnIndex));
        }

        return value;
    }
}
