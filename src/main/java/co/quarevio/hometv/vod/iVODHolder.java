package co.quarevio.hometv.vod;

import java.io.Serializable;

/**
 * Anything the VOD screen can open (category, video, genre, credit, search): has a URL and
 * caches the VOD content loaded from it.
 */
public abstract class iVODHolder implements Serializable {

    /** Loaded content; not serialized with the holder. */
    public transient VOD vod;

    public abstract String getUrl();

    public abstract VODType getType();

    public abstract String getName();

    public VOD getVOD() {
        return vod;
    }

    /**
     * Stores the content and makes this holder the parent of its listings.
     */
    public void setVOD(VOD v) {
        vod = v;
        if (v != null) {
            v.setParentCategory(this);
        }
    }

    /**
     * Drops the cached content, so it is loaded again next time.
     */
    public void resetData() {
        vod = null;
    }
}
