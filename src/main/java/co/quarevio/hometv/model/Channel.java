package co.quarevio.hometv.model;

/**
 * Base type of ChannelItem; carries no data of its own.
 */
public class Channel {
}
