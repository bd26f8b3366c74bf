/*
 * Mutable per-channel row data that Item.populateData fills and MyListAdapter reads; all fields
 * are public and it has no logic.
 */
package co.quarevio.hometv.davor;

public class MyListItem {

    public int weight;
    public boolean isRadio, hide;
    public int ratingInt;
    public int channelRatingInt;
    public String icon, channelName, streamUrl, title = null, start, end, rating, channelRating;
    public long channelId;
    public float aspectRatio;
}
