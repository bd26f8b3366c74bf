/*
 * ExoPlayerImpl.prepare calls buildRenderers, which runs fetch on a new thread named
 * HlsRendererBuilder and posts the outcome back to the main looper, where the player acts on it
 * only while it is still PREPARING. Every failure, thrown or found by a check, comes back as an
 * Exception value instead of propagating, so the worker thread never ends with an uncaught error.
 * The Context passed to the constructor is not kept; only the user agent and URL are.
 */
package co.quarevio.hometv.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds the player's source for one HLS stream: it fetches the stream's playlist off the main
 * thread, and the stream can be played when an http(s) answer 200 brings a playlist (#EXTM3U).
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

    /** Answers the player on the main thread: onRenderers, or onRenderersError with the cause. */
    @Override
    public void buildRenderers(final ExoPlayerImpl player) {
        // Bound to the main looper, so the answer lands there whichever thread called
        // buildRenderers.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Exception error = fetch();
                // ExoPlayerImpl's state fields are not synchronized, so the result is handed over
                // on the main thread, like the player's own posted steps.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            player.onRenderers();
                        } else {
                            player.onRenderersError(error);
                        }
                    }
                });
            }
        }, "HlsRendererBuilder").start();
    }

    /** GETs the playlist; null when it is one, else why not. */
    private Exception fetch() {
        try {
            // A malformed URL throws here and is returned by the outer catch.
            URLConnection connection = new URL(url).openConnection();
            // A URL such as file: or ftp: opens a non-HTTP connection and is refused before any
            // request is made.
            if (!(connection instanceof HttpURLConnection)) {
                return new IllegalArgumentException("Not an HTTP(S) stream URL: " + url);
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            try {
                // Connecting and each read are each bounded to 10 seconds, so a dead server cannot
                // hold the worker thread indefinitely.
                http.setConnectTimeout(10000);
                http.setReadTimeout(10000);
                http.setRequestProperty("User-Agent", userAgent);
                // The request is sent here.
                int status = http.getResponseCode();
                // Any status other than exactly 200, even another 2xx, is reported as an
                // IOException.
                if (status != HttpURLConnection.HTTP_OK) {
                    return new IOException("HTTP " + status + " for " + url);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                String first = reader.readLine();
                reader.close();
                // An empty body makes readLine return null, which also counts as not a playlist.
                if (first == null || !first.startsWith("#EXTM3U")) {
                    return new IOException("Not an HLS playlist: " + url);
                }
                return null;
            } finally {
                // Runs on every path, including the early returns above.
                http.disconnect();
            }
        } catch (Exception e) {
            // Catches runtime exceptions as well, so they reach onRenderersError too.
            return e;
        }
    }
}
