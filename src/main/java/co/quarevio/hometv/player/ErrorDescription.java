package co.quarevio.hometv.player;

/**
 * Human-readable text for a playback error code (see PlaybackError).
 */
public class ErrorDescription {

    public String description;

    public ErrorDescription(String description) {
        this.description = description;
    }
}
