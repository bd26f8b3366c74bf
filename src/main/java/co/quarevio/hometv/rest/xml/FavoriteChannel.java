package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One entry of the favorite channel list; only the channel id is read.
 */
@Root(name = "favorite_channel", strict = false)
public class FavoriteChannel {

    @Element
    public long id;
}
