/*
 * Holds one catalog category exactly as Gson fills it from the serialized names, and plugs it into
 * iVODHolder so the VOD screen can open it by URL and cache what it loads.
 */
package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

/**
 * A VOD catalog category, from the "categories" array. parent_id 0 marks a root; uriid
 * "video"/"audio" marks the VOD/AOD top category.
 */
public class VODCategory extends iVODHolder {

    @SerializedName("id")
    private int id;

    @SerializedName("parent_id")
    private int parentId;

    @SerializedName("uriid")
    private String uriid;

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnail")
    private String thumbnail;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getUriid() {
        return uriid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Always CATEGORY, whatever parent_id or uriid hold, so only those two getters tell a root or
     * a VOD/AOD top category apart.
     */
    @Override
    public VODType getType() {
        return VODType.CATEGORY;
    }
}
