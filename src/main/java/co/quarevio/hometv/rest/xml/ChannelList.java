/*
 * Simple XML reads each channel entry of the channels wrapper into a Channel; strict=false makes
 * elements not named here be skipped instead of failing the parse.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * {@code <response><channels><channel>..</channel></channels></response>}; no channels leaves the list null.
 */
@Root(name = "response", strict = false)
public class ChannelList implements Response<Channel> {

    @ElementList(name = "channels", entry = "channel", required = false)
    public List<Channel> channels;

    @Override
    public List<Channel> getData() {
        // Returned as parsed, not copied, so callers must check for null.
        return channels;
    }
}
