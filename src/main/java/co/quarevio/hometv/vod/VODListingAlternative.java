package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

/**
 * One named view of a listing: the ids (into the "videos" array) it shows.
 */
public class VODListingAlternative {

    @SerializedName("name")
    private String name;

    @SerializedName("list")
    private int[] list;

    public String getName() {
        return name;
    }

    public int[] getList() {
        return list != null ? list : new int[0];
    }
}
