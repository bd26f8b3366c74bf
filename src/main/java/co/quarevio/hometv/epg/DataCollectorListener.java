package co.quarevio.hometv.epg;

/**
 * Told when an EPGDataCollector has finished filling its channel map.
 */
public interface DataCollectorListener {
    void onDataCollected(ChannelMap channelMap);
}
