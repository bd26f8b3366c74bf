/*
 * Keeps static registries of filters by id (a concurrent map) and of genres by id, and uses the
 * filters' stored on/off state to decide which programmes and channels are shown. Filters are
 * registered with addFilter and are toggled in bulk or from a comma-separated id string. They are
 * read back as id strings, name strings or sorted menu options. filterOutProgrammes combines each
 * programme's parental state, its category filter and the shared searchTerm to set show/hide flags
 * for one day, and reports whether anything is left to show.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiltersHelper {

    /**
     * Genres are tried in argument order, and each is capitalised with
     * Utilities.capitilizeFirstLetter before being compared with filter names; the first match
     * returns its icon URL. Returns null for null input or when nothing matches. Among filters
     * with the same name, the one met first in map iteration wins.
     */
    public static String getFilterIcon(String... genres) {
        String icon = null;

        if(genres != null ) {
            Collection<Filter> filters = allFilters.values();

            for(String genre : genres) {

                String genreName = Utilities.capitilizeFirstLetter(genre);

                for(Filter elem : filters) {

                    if(elem.getName().equals(genreName)) {
                        return elem.getFullIconURL();
                    }
                }
            }
        }
        return icon;
    }

    /**
     * Joins the ids of active filters with commas in map iteration order; for example, active 3
     * and 7 give "3,7". With none active it returns "". setupFilters accepts this format.
     */
    public static String getActiveFilters()
    {
        String returnString = "";

        for(Map.Entry<Integer, Filter> map: allFilters.entrySet())
        {
            if(map.getValue().isActive())
            {
                returnString += map.getValue().getId() + ",";
            }
        }

        if(returnString.endsWith(",")) {
            returnString = returnString.substring(0, returnString.length()-1);
        }

        return returnString;
    }

    /**
     * Every registered filter is stored as inactive first, so ids left out of the string end up
     * off. Each part is parsed with Integer.parseInt, so an empty or non-numeric part, such as "
     * 3", throws NumberFormatException. Ids with no registered filter are skipped, and null or ""
     * leaves all filters inactive.
     */
    public static void setupFilters(String strIds)
    {
        // first we set all filters inactive
        for(Filter f: allFilters.values())
        {
            f.setInactive();
        }

        // then we activate only those that are captured in call

        if(strIds!=null && !"".equals(strIds))
        {
            String[] arrIds = strIds.split(",");

            for(String id: arrIds)
            {
                if(allFilters.get(Integer.parseInt(id))!=null)
                    allFilters.get(Integer.parseInt(id)).setActive();
            }
        }
    }

    /**
     * Filter registry keyed by id. The active state itself is not kept here but in App storage,
     * through each Filter.
     */
    private static java.util.concurrent.ConcurrentHashMap<Integer, Filter> allFilters = new java.util.concurrent.ConcurrentHashMap<Integer, Filter>();
    /**
     * Genre names by id, filled by addGenre and read by getGenreNamesString and getGenreById.
     */
    private static HashMap<Integer, Genre> mGenres = new HashMap<>();

    public static class Genre {
        private int id;
        private String name;

        public Genre(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Builds a thumbnail URL from the image-processing base, the genre id and the requested
         * height.
         */
        public String getIcon(int size) {
            return SpectarRestClient.getImageProcessingUrl() + "genre_id/" + id + "/tasks/thumbnail_h/height/" + size;
        }

        public String getName() { return name; }
    }

    public static void addGenre(int id, String name) {
        mGenres.put(id, new Genre(id, name));
    }

    /**
     * A null or empty list gives ""; otherwise the list is turned into an array and handled by the
     * varargs form.
     */
    public static String getGenreNamesString(List<Integer> IDs) {
        return IDs == null || IDs.size() == 0 ? "" : getGenreNamesString(Utilities.spreadList(IDs, Integer.class));
    }

    /**
     * An id of 0 is skipped only in the first position; every other id, including a later 0, must
     * have been added with addGenre. The separator is added only once text exists, so ids [0, 5,
     * 8] give the names of 5 and 8 joined by ", " with no leading comma.
     */
    public static String getGenreNamesString(Integer... IDs) {
        String genreNames = "";

        for(int i = 0; i < IDs.length; i++) {
            int id = IDs[i];
            if(i == 0) {
                if(id != 0) {
                    genreNames += Utilities.capitilizeFirstLetter(mGenres.get(id).getName());
                }
            } else {

                genreNames += (genreNames.isEmpty() ? "" : ", ") + Utilities.capitilizeFirstLetter(mGenres.get(id).getName());
            }
        }

        return genreNames;
    }

    /**
     * The name is capitalised before it is stored. A filter with no saved state is switched on,
     * while a saved on or off state is kept. Adding the same id again replaces the object in the
     * map.
     */
    public static void addFilter(int Id, String Name, String iconUrl)
    {
        Filter newFilter = new Filter(Id, Utilities.capitilizeFirstLetter(Name), iconUrl);

        //if there is no saved state for this filter, activate it
        if(newFilter.isActiveInt() == Filter.STATE_NOT_SAVED)
        {
            newFilter.setActive();
        }

        allFilters.put(Id, newFilter);
    }

    /**
     * A programme with no genres is always shown. Otherwise it is shown if any of its genres is
     * active, and genres without a registered filter count as active through isFilterActiveById.
     */
    public static boolean shouldWeDisplayThisProgramme(ProgrammeItem program)
    {
        if(program.genres.size() == 0) {
            return true;
        } else {
            for (Integer filterID : program.genres) {
                if (isFilterActiveById(filterID)) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Ids with no registered filter are skipped, and commas go only between found names. For
     * example, ids [3, 99, 7] with 99 unknown give the names of 3 and 7 joined by ", ".
     */
    public static String getFilterNamesString(ArrayList<Integer> filters)
    {
        String retStr = "";

        for(int i=0; i<filters.size(); i++)
        {
            Filter filter = FiltersHelper.getFilterById(filters.get(i));

            if(filter!=null)
            {
                if(!retStr.isEmpty())retStr+=", ";
                retStr += filter.getName();
            }
        }

        return retStr;
    }

    /**
     * Shared search text read by filterOutProgrammes, which lowercases it in place.
     */
    public static String searchTerm = "";

    /**
     * Only the map entry equal to targetDay is processed, and each programme's show and hide flags
     * are reset. A HIDDEN parental state hides the programme. LOCKED sets hide but lets the other
     * checks decide show. categoryID -1 bypasses the category filter, while an inactive category
     * hides the programme. Finally, the title must contain the lowercase search term. channel.show
     * for that day is true if any programme stays shown, and a channel with no entry for targetDay
     * keeps its earlier channel.show value.
     */
    public static boolean filterOutProgrammes(ChannelMap currentChannelMap, Day targetDay)
    {
        searchTerm = searchTerm.toLowerCase();

        boolean anyChannelShowed = false;

        try {
            for (Channel channel : currentChannelMap.values()) {
                boolean showChannel = false;

                for (Map.Entry<Day, SafeList<ProgrammeItem>> entry : channel.programmesMap.entrySet()) {
                    if (entry.getKey() == targetDay) {
                        for (ProgrammeItem programmeItem : entry.getValue()) {
                            programmeItem.show = true;
                            programmeItem.hide = false;

                            if (programmeItem.getParentState() == ParentState.HIDDEN) {
                                programmeItem.show = false;
                                continue;
                            } else if (programmeItem.getParentState() == ParentState.LOCKED) {
                                programmeItem.hide = true;
                            }


                            if (programmeItem.categoryID == -1) {
                                programmeItem.show = true;
                            } else if (!isFilterActiveById(programmeItem.categoryID)) {
                                programmeItem.show = false;
                                continue;
                            }

                            if (programmeItem.show && (searchTerm == "" || programmeItem.title.toLowerCase().contains(searchTerm))) {
                                programmeItem.show = true;
                            } else
                                programmeItem.show = false;

                            if(programmeItem.show) {
                                showChannel = true;
                                anyChannelShowed = true;
                            }
                        }
                        channel.show.put(entry.getKey(), showChannel);
                    }
                }
            }
        } catch(Exception ex) { /*Purely exception prevention routine*/ }
        // Any exception ends the loop silently. The result then reflects only the programmes
        // processed before it, and the remaining flags keep their old values.
        return anyChannelShowed;
    }

    /**
     * Ids with no registered filter are treated as active, so unknown genres never hide a
     * programme.
     */
    public static boolean isFilterActiveById(Integer id)
    {
        Filter filter = allFilters.get(id);

        if(filter == null || allFilters.get(id).isActive())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static Filter getFilterById(int id){
        return allFilters.get(id);
    }

    public static Genre getGenreById(int id) {
        return mGenres.get(id);
    }

    /**
     * Both bulk setters write the stored state of every filter registered at the time; filters
     * added later are unaffected.
     */
    public static void setAllActive() {
        // CHECKING ALL EXISTING FILTERS
        for(Filter filter: allFilters.values())
        {
            filter.setActive();
        }
    }

    public static void setAllInActive() {
        // UNCHECKING ALL EXISTING FILTERS
        for(Filter filter: allFilters.values())
        {
            filter.setInactive();
        }
    }

    /**
     * True when the registry is empty, since no filter is found inactive.
     */
    public static boolean isAllActive() {
        for(Filter filter: allFilters.values())
        {
            if(filter.isActive()==false)
                return false;
        }
        return true;
    }

    /**
     * Each option carries the filter's name, icon URL, current stored state and id. The list is
     * sorted by id in ascending order, so the menu order does not depend on map iteration.
     */
    public static ArrayList<FiltersMenu.Option> getFiltersMenuOptions() {
        ArrayList<FiltersMenu.Option> retOptionsArray = new ArrayList<FiltersMenu.Option>();

        for(Filter oneFilter : allFilters.values()) {

            retOptionsArray.add(new FiltersMenu.Option(oneFilter.getName(), oneFilter.getFullIconURL(), oneFilter.isActive(), oneFilter.getId()));

        }

        Collections.sort(retOptionsArray, new Comparator<FiltersMenu.Option>() {
            @Override
            public int compare(FiltersMenu.Option option1, FiltersMenu.Option option2) {
                return option1.genreID == option2.genreID ? 0 : option1.genreID > option2.genreID ? 1 : -1;
            }
        });

        return retOptionsArray;
    }
}
