/*
 * Screen helper for the VOD tests. open() logs in and reaches a VOD or AOD screen, and the other
 * methods read the current top activity's view tree. views() flattens the visible views
 * depth-first. tile, crumbs, labelled and categoryTile search that list, telling breadcrumb
 * entries from content by whether they sit under the breadcrumbs view. playing() and served() read
 * the VODActivity's player. Every wait here allows 300 seconds, and open and openCategory throw
 * AssertionError with the screen description when a step does not arrive.
 */
package co.quarevio.hometv.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HlsRendererBuilder;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;

/** What the VOD tests read off the screen, and the steps a user takes to get there. */
final class Vod {
    final Host host;

    Vod(Host host) {
        this.host = host;
    }

    /** Launch, log in as the README's account, open the menu item (vod_btn or aod_btn). */
    static Vod open(Host host, String menuButton) {
        host.launch();
        // The session wait's result is ignored, so a failed identify shows up at the login wait
        // below.
        host.waitFor(300000, () -> AppData.sessionId != null);
        host.waitMs(2000);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        if (!host.waitFor(300000, () -> host.top() instanceof HomeActivity)) throw new AssertionError("login: " + host.describe());
        host.click(menuButton);
        Vod vod = new Vod(host);
        // Ready once a VODActivity is on top and its breadcrumb trail has at least one entry. A
        // failure prints the screen and the server's request log.
        if (!host.waitFor(300000, () -> host.top() instanceof VODActivity && !vod.crumbs().isEmpty())) throw new AssertionError(host.describe() + " " + Host.server.requests());
        return vod;
    }

    List<View> views() {
        List<View> out = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, even if a child is itself
        // VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The shown tile of a video (not its breadcrumb), or null. */
    View tile(int videoId) {
        View crumbs = host.find("breadcrumbs");
        for (View v : views()) {
            // A VODVideoItem tag with the wanted id marks the tile, and any such view under the
            // breadcrumbs is excluded.
            if (v.getTag() instanceof VODVideoItem && ((VODVideoItem) v.getTag()).getId() == videoId && !inside(v, crumbs)) return v;
        }
        return null;
    }

    void openVideo(int videoId) {
        // The wait's result is not checked, so a tile that never appears fails at performClick
        // with a NullPointerException.
        host.waitFor(300000, () -> tile(videoId) != null);
        tile(videoId).performClick();
        host.pump();
    }

    /** A tap on a category's tile in the header strip; it opens once its crumb is on and its first listing replaced the old list. */
    void openCategory(String name) {
        if (!host.waitFor(300000, () -> categoryTile(name) != null)) throw new AssertionError("no category " + name + " on screen");
        host.tap(categoryTile(name));
        if (!host.waitFor(300000, () -> crumbs().endsWith(name) && name.equals(text("listingName")))) {
            throw new AssertionError("category " + name + ": " + host.describe());
        }
    }

    private View categoryTile(String name) {
        for (View v : views()) {
            if (v instanceof VODHeader) {
                VODHeader strip = (VODHeader) v;
                for (int i = 0; i < strip.getChildCount(); i++) {
                    // Child i of the strip shows adapter item firstVisible + i. For example, with
                    // first visible position 3, child 1 is item 4, so only tiles on screen are
                    // matched.
                    if (name.equals(((iVODHolder) strip.getAdapter().getItem(strip.getFirstVisiblePosition() + i)).getName())) return strip.getChildAt(i);
                }
            }
        }
        return null;
    }

    boolean waitDetails(String title) {
        return host.waitFor(300000, () -> host.find("videoTitle") != null && title.equals(text("videoTitle")));
    }

    View labelled(String text) {
        for (View v : views()) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        return null;
    }

    String text(String id) {
        View v = host.find(id);
        // Null both for a missing view and for one that is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    boolean shown(String id) {
        View v = host.find(id);
        return v != null && v.isShown();
    }

    /** Breadcrumb names, " > " between. */
    String crumbs() {
        StringBuilder b = new StringBuilder();
        View crumbs = host.find("breadcrumbs");
        if (crumbs == null) return "";
        for (View v : views()) {
            if (v instanceof TextView && v.getTag() instanceof iVODHolder && inside(v, crumbs)) {
                // Entries are joined in view-tree order, for example "Video library > Drama".
                b.append(b.length() > 0 ? " > " : "").append(((TextView) v).getText());
            }
        }
        return b.toString();
    }

    /** The stream the player was given, or null with no player. */
    String playing() {
        // Needs a VODActivity on top; the cast fails for any other screen.
        co.quarevio.hometv.activity.ExoPlayerImpl p = ((VODActivity) host.top()).getPlayer();
        return p == null ? null : ((HlsRendererBuilder) p.getRendererBuilder()).getUrl();
    }

    /** The player's stream was fetched (a GET in the server's log) and the player is READY. */
    boolean served() {
        String url = playing();
        // Only the URL's path is compared with the log entry, so host, port and query are ignored.
        // A URL ending in /vod/101/trailer.m3u8 must appear as "GET /vod/101/trailer.m3u8".
        return url != null && Host.server.requests().contains("GET " + java.net.URI.create(url).getPath())
                && ((VODActivity) host.top()).getPlayer().getPlaybackState() == com.google.android.exoplayer.ExoPlayer.STATE_READY;
    }

    private static boolean inside(View v, View parent) {
        // Walks up the parents until one is not a View, which ends the loop. The view itself does
        // not count as inside.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) if (p == parent) return true;
        return false;
    }
}
