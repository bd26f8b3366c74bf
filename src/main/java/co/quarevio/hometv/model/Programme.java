/*
 * Holds the shared data of one guide programme entry (times, text, ratings, credits, genres) and
 * derives display values from it. Progress compares start and stop with the app's current local
 * time, which can be shifted by an offset. Icons come from the category field or from the first
 * genre through FiltersHelper. The rating string is parsed into a fraction, and the image URI is
 * built from the app's images base URL and dbId.
 */
package co.quarevio.hometv.model;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

abstract class Programme {
    public String id;
    public String title;
    public String subtitle;
    public String description;
    public String categoryName;
    public String categoryIcon;
    public long start;
    public long stop;
    public long dbId;
    public co.quarevio.hometv.rest.xml.Channel channel;
    public ProgrammeType type;
    public int progress;
    /**
     * -1 means no rating, because setRating keeps this value for null or non-positive input.
     */
    public float rating = -1;
    public String ageRating = "";
    public int ageRatingInt = 0;
    public int categoryID = -1;
    public String imageUri;
    public String resizableImageUri;
    public int year;
    public ArrayList<String> actors = new ArrayList<String>();
    public ArrayList<String> directors = new ArrayList<String>();
    public ArrayList<String> writers = new ArrayList<String>();
    public HashMap<String, String> credits = new HashMap<String, String>();
    public ArrayList<Integer> genres = new ArrayList<Integer>();



    /**
     * Returns the percent elapsed (0–100) and stores it in progress. Outside the start..stop
     * window it returns 0 and leaves progress as it was. Example: start 1000, stop 3000, now 1500
     * gives 500*100/2000 = 25.
     */
    public int calculateProgress() {
        int retProg = 0;
        final long duration = this.stop - this.start;
        final long current = Utilities.getCurrentLocalTime() - this.start;

        if(current >= 0 && current <= duration) {
            retProg = (int)(current * 100f / duration);

            this.progress = retProg;
        }

        return retProg;
    }

    /**
     * Works like calculateProgress with now moved back by milisOffset, and stores nothing. With
     * the numbers above, an offset of 500 gives current 0, so the result is 0.
     */
    public int getProgressWithOffset(long milisOffset) {
        final long duration = this.stop - this.start;
        final long current = Utilities.getCurrentLocalTime() - milisOffset - this.start;
        if(current >= 0 && current <= duration) {
            final int retProg = (int)(current * 100f / duration);
            return retProg;
        }
        return 0;
    }

    public String getCategoryIconUrl() {
        if(this.categoryIcon == null)
            return "";
        return this.categoryIcon;
    }

    /**
     * Only the first genre id picks the icon. An empty list or an id FiltersHelper does not know
     * gives "".
     */
    public String getGenreIconUrl() {
        if(genres.size() == 0) return "";
        FiltersHelper.Genre genre = FiltersHelper.getGenreById(genres.get(0));
        if(genre == null) return "";
        return genre.getIcon(64);
    }

    /**
     * Expects "value/scale" and accepts a comma decimal in the value, so "7,5/10" gives 0.75. A
     * value of zero or below returns early and keeps the previous rating.
     */
    public void setRating(String rt) {
        if(rt != null) {
            String[] splits = rt.split("/");
            float first = Float.parseFloat(splits[0].replaceAll(",", "."));
            float second = Float.parseFloat(splits[1]);
            if(first <= 0) return;
            this.rating = first / second;
        }
    }

    /**
     * Rebuilt from dbId on every call and independent of the imageUri field, e.g. base +
     * "/epg_program_id/42".
     */
    public String getImageUri() {
        return new StringBuilder().append(AppData.getImagesBaseUrl()).append("/epg_program_id/").append(this.dbId).toString();
    }



}
