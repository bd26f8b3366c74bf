/*
 * End-to-end VOD and AOD tests driven through the Vod helper. Each test logs in, opens a catalogue
 * and walks through categories, details, credits, search or playback. Each checks the breadcrumb
 * trail, the tiles by video id and the stream handed to the player. One test reaches a trailer
 * with key events alone. The Host is made per test instance and stopped afterwards. Most waits
 * allow 300 seconds, and readiness to play is given 5.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.AODActivity;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.base.VODItemView;
import co.quarevio.hometv.widget.base.VODListingPagerView;

/** VOD and AOD browsing, details, credits, search, trailer and full screen; movie vs preview. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest {
    private final Host host = new Host();
    private Vod vod;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void browseVideoDetailsTrailerAndSearch() {
        vod = Vod.open(host, "vod_btn");
        assertEquals("Video library", vod.crumbs());
        // Waits until a listing pager view is visible somewhere in the tree before a category is
        // opened.
        assertTrue(host.waitFor(300000, () -> vod.views().stream().anyMatch(v -> v instanceof VODListingPagerView)));
        vod.openCategory("Drama"); // a tap on its tile
        assertEquals("Video library > Drama", vod.crumbs());
        // The category tap must reach the server as a request ending in category_id 2.
        assertTrue(Host.server.requests().stream().anyMatch(r -> r.endsWith("/category_id/2")));
        assertFalse(vod.shown("alternativesList")); // the listing's variants open on a tap of their label
        vod.host.click("alternativeName");
        assertTrue(vod.shown("alternativesList"));

        vod.openVideo(101);
        assertTrue(vod.host.describe(), vod.waitDetails("Ljeto u Zagorju (2014)"));
        assertEquals("Video library > Drama > Ljeto u Zagorju", vod.crumbs());
        assertEquals("105min (12+)", vod.text("videoDuration"));
        assertNotNull(vod.labelled("Family"));
        // An unbought title offers buy and not play; boughtTitlePlaysTheMovieOthersOnlyThePreview
        // checks the reverse for 104.
        assertTrue(vod.shown("videoBuyImage") && !vod.shown("videoPlayImage"));

        // Clicking a credited name opens that person's titles: 101 and 103 must show, 102 must
        // not.
        vod.labelled("Ivan Horvat").performClick();
        assertTrue(vod.host.waitFor(300000, () -> vod.crumbs().endsWith("> Ivan Horvat")));
        assertTrue(vod.host.waitFor(300000, () -> vod.tile(101) != null && vod.tile(103) != null && vod.tile(102) == null));
        // Back returns from the person's listing to the same details.
        vod.host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(vod.waitDetails("Ljeto u Zagorju (2014)"));

        vod.host.click("watchTrailerBtn");
        // The trailer URL is checked first. served() then also needs its GET in the log and the
        // READY state.
        assertTrue(vod.playing(), vod.playing().endsWith("/vod/101/trailer.m3u8"));
        assertTrue(vod.host.waitFor(5000, vod::served));
        List<View> buttons = vod.views();
        buttons.removeIf(v -> !(v instanceof ImageButton));
        buttons.get(buttons.size() - 1).performClick(); // the controller's full-screen button
        // Full screen hides the menu wrapper, and back restores it without changing the trail.
        assertFalse(vod.shown("menu_wrapper"));
        vod.host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(vod.shown("menu_wrapper"));
        assertEquals("Video library > Drama > Ljeto u Zagorju", vod.crumbs());

        vod.host.click("search_button");
        vod.host.type("search_text", "vlak");
        vod.host.click("search_icon");
        // A search adds its query as the last crumb and lists only matching titles.
        assertTrue(vod.host.waitFor(300000, () -> vod.crumbs().endsWith("> vlak")));
        assertTrue(vod.host.waitFor(300000, () -> vod.tile(102) != null && vod.tile(101) == null));
    }

    @Test
    public void audioCatalogueThroughTheVodScreen() {
        vod = Vod.open(host, "aod_btn");
        assertEquals(AODActivity.class, vod.host.top().getClass());
        // AODActivity passed Vod.open's VODActivity check, so it is a VODActivity, with Music as
        // the root crumb.
        assertEquals("Music", vod.crumbs());
        vod.openCategory("Pop");
        assertEquals("Music > Pop", vod.crumbs());
        // Back between the two categories, so Jazz is opened from the Music level.
        vod.host.key(KeyEvent.KEYCODE_BACK);
        vod.openCategory("Jazz");
        assertEquals("Music > Jazz", vod.crumbs());
        vod.openVideo(202);
        assertTrue(vod.host.describe(), vod.waitDetails("Noćni jazz (2019)"));
        vod.host.click("watchTrailerBtn");
        // Audio titles hand the player a preview path rather than a trailer.
        assertTrue(vod.playing(), vod.playing().endsWith("/aod/202/preview.m3u8"));
        assertTrue(vod.host.waitFor(5000, vod::served));
    }

    /** Keys alone: a category tile, a video tile and the Trailer button, each chosen with DPAD_CENTER; Comedy's header listing shows each video once. */
    @Test
    public void remoteControlOpensACategoryAVideoAndItsTrailer() {
        vod = Vod.open(host, "vod_btn");
        // Up to four DOWN presses, stopping once focus is on a child of the header strip. The loop
        // itself never fails; a miss shows up in the asserts below.
        for (int i = 0; i < 4 && !(host.top().getCurrentFocus() != null && host.top().getCurrentFocus().getParent() instanceof VODHeader); i++) {
            keys(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT); // the strip's second tile
        keys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.waitFor(300000, () -> vod.crumbs().equals("Video library > Comedy") && vod.tile(104) != null));
        for (int id : new int[] {103, 104}) {
            // Each of 103 and 104 must appear as exactly one item view, so the listing has no
            // duplicates.
            assertEquals(1, vod.views().stream().filter(v -> v instanceof VODItemView && ((VODVideoItem) v.getTag()).getId() == id).count());
        }
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // DOWN then RIGHT must put focus on the 104 tile.
        assertEquals(vod.tile(104), host.top().getCurrentFocus());
        keys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(vod.waitDetails("Susjedi & prijatelji (2018)"));
        // At most eight DOWN presses to reach the trailer button.
        for (int i = 0; i < 8 && host.top().getCurrentFocus() != host.find("watchTrailerBtn"); i++) keys(KeyEvent.KEYCODE_DPAD_DOWN);
        keys(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(vod.playing(), vod.playing().endsWith("/vod/104/trailer.m3u8"));
    }

    /**
     * A 500 ms wait after each key lets focus and screen changes settle before the next key.
     */
    private void keys(int... codes) {
        for (int code : codes) {
            host.key(code);
            host.waitMs(500);
        }
    }

    /** A bought title (104, in the account) offers Play, which plays the movie with the streaming token. */
    @Test
    public void boughtTitlePlaysTheMovieOthersOnlyThePreview() {
        vod = Vod.open(host, "vod_btn");
        vod.openCategory("Comedy");
        vod.openVideo(104); // in Comedy's header listing, second of two
        assertTrue(vod.waitDetails("Susjedi & prijatelji (2018)"));
        // Bought: play is shown and buy is hidden.
        assertTrue(vod.shown("videoPlayImage") && !vod.shown("videoBuyImage"));
        vod.host.click("videoPlayImage");
        // The movie URL carries the session's streaming token as a path segment between the title
        // id and index.m3u8.
        assertTrue(vod.playing(), vod.playing().contains("/vod/104/" + AppData.streamingToken + "/index.m3u8"));
        assertTrue(vod.host.waitFor(5000, vod::served));
    }
}
