package co.quarevio.hometv.epg;

import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.List;

// LinkedHashMap is used for storing channels so the ordering of channels is maintained
public class ChannelMap extends LinkedHashMap<Long, Channel> {
    /**
     * A duplicate channel id replaces the earlier channel but keeps the first one's position in
     * the order.
     */
    public ChannelMap(List<Channel> channels) {
        for (Channel channel : channels) {
            this.put(channel.id, channel);
        }
    }

    public Channel[] toArray() {
        return Utilities.linkedHashMap2Array(this, Channel.class);
    }
}
