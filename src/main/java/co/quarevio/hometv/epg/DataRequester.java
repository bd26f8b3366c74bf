package co.quarevio.hometv.epg;

/**
 * Receives a channel map once it is available.
 */
public interface DataRequester {
    void onDataObtained(ChannelMap data);
}
