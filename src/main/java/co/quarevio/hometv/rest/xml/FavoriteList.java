/*
 * Simple XML fills favoriteChannels from the wrapper's favorite_channel entries, each read as a
 * FavoriteChannel holding only its id; with strict=false, other elements are skipped.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * {@code <response><favorite_channels><favorite_channel><id>1</id></favorite_channel></favorite_channels></response>}.
 */
@Root(name = "response", strict = false)
public class FavoriteList implements Response<FavoriteChannel> {

    /**
     * With required=false, a response without favorite_channels still parses and leaves the list
     * null.
     */
    @ElementList(name = "favorite_channels", entry = "favorite_channel", required = false)
    public List<FavoriteChannel> favoriteChannels;

    @Override
    public List<FavoriteChannel> getData() {
        // Returned as parsed; callers check for null.
        return favoriteChannels;
    }
}
