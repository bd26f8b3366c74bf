package co.quarevio.hometv.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the player's source for one HLS stream; only http and https URLs can be played.
 */
public class HlsRendererBuilder implements ExoPlayerImpl.RendererBuilder {

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void buildRenderers(ExoPlayerImpl player) {
        String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            player.onRenderers();
        } else {
            player.onRenderersError(new IllegalArgumentException("Not an HTTP(S) stream URL: " + url));
        }
    }
}
