/*
 * Enumerates fourteen selectable days for a programme guide: seven past-day slots numbered -6 to
 * 0, then the weekdays with Calendar-style numbers (Sunday 1 to Saturday 7). Lookups map numbers
 * or names to constants, with MONDAY as the fallback, and label() picks the display text.
 * getNextDaysCatchup walks forward through a map of per-day programme lists, sorts the days that
 * have programmes by their first start time and keeps them up to today's day.
 */
package co.quarevio.hometv.utilities;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.model.ProgrammeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public enum Day
{
    /**
     SUNDAY = 1;
     MONDAY = 2;
     TUESDAY = 3;
     WEDNESDAY = 4;
     THURSDAY = 5;
     FRIDAY = 6;
     SATURDAY = 7;
     */

    PASTDAY7("", "", -6),
    PASTDAY6("", "", -5),
    PASTDAY5("", "", -4),
    PASTDAY4("", "", -3),
    PASTDAY3("", "", -2),
    PASTDAY2("", "", -1),
    PASTDAY1("", "", 0),
    MONDAY("culture/lbl_monday", "Ponedjeljak", 2),
    TUESDAY("culture/lbl_tuesday", "Utorak", 3),
    WEDNESDAY("culture/lbl_wednesday", "Srijeda", 4),
    THURSDAY("culture/lbl_thursday", "Četvrtak", 5),
    FRIDAY("culture/lbl_friday", "Petak", 6),
    SATURDAY("culture/lbl_saturday", "Subota", 7),
    SUNDAY("culture/lbl_sunday", "Nedjelja", 1);
    /**
     * Resolved once when the enum loads, whereas today() queries L10N again on every call.
     */
    public static final String TODAY = L10N.getTarget("culture/lbl_today", "Danas");
    private final String localizationPath;
    private final String defaultLabel;
    private final int dayNumber;

    Day(String localizationPath, String defaultLabel, int dayNumber)
    {
        this.localizationPath = localizationPath;
        this.defaultLabel = defaultLabel;
        this.dayNumber = dayNumber;
    }

    /**
     * Returns the first constant with that number: PASTDAY1 holds 0 and the weekdays 1 to 7, so 4
     * gives WEDNESDAY, while 9 or -7 falls back to MONDAY.
     */
    public static Day byDayNumber(int dayNumber)
    {
        for(Day day : Day.values())
        {
            if(day.getDayNumber() == dayNumber)
            {
                return day;
            }
        }
        return Day.MONDAY;
    }

    public static String today()
    {
        return L10N.getTarget("culture/lbl_today", "Danas");
    }

    public static Day byDayString(String weekday)
    {
        for(Day day : Day.values())
        {
            // Case-insensitive match on the constant name, so "friday" gives FRIDAY; a null
            // weekday throws NullPointerException.
            if(weekday.toLowerCase().equals(day.name().toLowerCase()))
            {
                return day;
            }
        }
        return Day.MONDAY;
    }

    public int getDayNumber()
    {
        return dayNumber;
    }

    public String label()
    {
        // Past slots (number 0 or below) take their label from Utilities.getDayLabelInPast;
        // weekdays use the localized label, with defaultLabel as the fallback.
        return dayNumber <= 0 ? Utilities.getDayLabelInPast(dayNumber) : L10N.getTarget(localizationPath, defaultLabel);
    }

    public Day getNextDay()
    {
        // The weekdays run from today on, so SUNDAY (ordinal 13) is followed by MONDAY, not PASTDAY7.
        int next = this == SUNDAY ? MONDAY.ordinal() : this.ordinal() + 1;
        return values()[next];
    }

    public ArrayList<Day> getNextDaysCatchup(final LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap)
    {
        ArrayList<Day> daysWithProgrammes = new ArrayList<Day>();
        ArrayList<Day> orderedList = new ArrayList<Day>();

        int i = this.ordinal() % values().length;

        // iterate until end day
        for(int j = 0; j < 14 - this.ordinal(); j++)
        {
            // Example: from MONDAY (ordinal 7), j runs 0..6, which visits ordinals 7..13. Every
            // visited day needs an entry in programmesMap, or size() throws.
            int next = (this.ordinal() + j) % values().length;
            // Because the ordinal plus j stays below 14, the modulo never wraps.
            SafeList<ProgrammeItem> dayProgrammes = programmesMap.get(values()[next]);
            if(dayProgrammes.size() != 0)
            {
                daysWithProgrammes.add(values()[next]);
            }
        }

        // Orders the collected days by the start value of each day's first programme, earliest
        // first.
        Collections.sort(daysWithProgrammes, new Comparator<Day>()
        {
            @Override
            public int compare(Day entry1, Day entry2)
            {
                SafeList<ProgrammeItem> programmes1 = programmesMap.get(entry1);
                SafeList<ProgrammeItem> programmes2 = programmesMap.get(entry2);

                ProgrammeItem firstProgramme1 = null;
                ProgrammeItem firstProgramme2 = null;
                long result = 0;

                // Any exception while reading the first items leaves result at 0, so that pair
                // compares as equal.
                try
                {
                    firstProgramme1 = programmes1.get(0);
                    firstProgramme2 = programmes2.get(0);

                    result = firstProgramme1.start - firstProgramme2.start;
                }
                catch(Exception e)
                {

                }

                return (int) result;
            }
        });

        // Copies the sorted days up to and including the one matching Utilities.getTodaysDay(); if
        // that day is not among them, every sorted day is kept.
        for(Day day : daysWithProgrammes)
        {
            orderedList.add(day);
            if(day.ordinal() == Utilities.getTodaysDay().ordinal())
            {
                break;
            }
        }//for

        return orderedList;
    }
}
