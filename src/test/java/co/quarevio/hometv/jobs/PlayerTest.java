/*
 * Drives the live player after logging in and opening the first home tile. The tests cover the
 * stream URL, the drawers opened by tap and swipe, and a PIN-guarded channel switch. They also
 * build time-shift URLs for start over, pause and back to live, and play a catch-up from earlier
 * days pulled into the up-next list. Offsets are in seconds and checked against the wall clock
 * with a small tolerance. delayOf reads the offset at the end of a URL, and ready() reports
 * whether the player has reached STATE_READY.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.widget.base.Drawer;

/** The live player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Null in tests that never open the player, which is why tearDown checks it.
     */
    private Host host;

    private void openPlayer() {
        AppData.sessionId = null; // a new process: the session of the class's previous test is gone
        host = new Host().launch();
        assertTrue(host.login());
        // The programme title shows that Home has its guide, so the tiles can be focused.
        assertTrue(host.describe(), host.waitFor(30000, () -> host.find("programme_title") != null));
        HomeTest.focusTile(host, 1);
        host.key(KeyEvent.KEYCODE_ENTER); // the first tile: HomeTV 1
        assertTrue(host.waitFor(5000, () -> host.top() instanceof MainActivity));
        host.waitMs(2000);
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    private Drawer.State state(String id) {
        return ((Drawer) host.find(id)).getState();
    }

    /**
     * Any exception, for example when no player exists yet, counts as not ready.
     */
    private boolean ready() {
        try {
            return HomeTest.player(host).getPlaybackState() == com.google.android.exoplayer.ExoPlayer.STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    private String text(String id) {
        return String.valueOf(((android.widget.TextView) host.find(id)).getText());
    }

    @Test
    public void playsSwitchesWithPinAndShowsNowPlaying() throws Exception {
        openPlayer();
        // Streams are served from the server root, so the API script's path segment is dropped
        // from the base URL.
        String base = host.server.baseUrl().replace("client_api.php/", "");
        assertEquals(base + "live/1/index.m3u8?dm=hls", HomeTest.playerUrl(host));
        assertTrue(ready() && host.server.requests().contains("GET /live/1/index.m3u8")); // the playlist fetched and served
        assertEquals(Drawer.State.OPEN, state("bottom_drawer")); // now-playing panel
        assertTrue(text("pl_current_programme_title").length() > 0);
        host.tap(640, 300); // a tap closes the open drawer, the next opens the panel again
        assertTrue(host.waitFor(3000, () -> state("bottom_drawer") == Drawer.State.CLOSED));
        host.tap(640, 300);
        assertTrue(host.waitFor(3000, () -> state("bottom_drawer") == Drawer.State.OPEN));

        host.swipe(200, 0); // the channel list drawer
        assertTrue(host.waitFor(3000, () -> state("left_drawer") == Drawer.State.OPEN));
        for (int i = 0; i < 6; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN); // to the fourth channel, rated 18+ with a forced PIN
        host.key(KeyEvent.KEYCODE_ENTER);
        // Choosing the 18+ channel raises a PIN prompt before anything switches.
        assertTrue(host.popup(), host.popup().startsWith("Please enter"));
        host.type("popup_pin", "0000");
        host.click("popup_enter");
        // A wrong PIN keeps the prompt with a "Wrong" message and leaves channel 1 playing.
        assertTrue(host.popup(), host.popup().startsWith("Wrong"));
        assertEquals(1, MainActivity.getChannelId());
        host.type("popup_pin", "1234");
        host.click("popup_enter");
        assertEquals(null, host.popup());
        // The right PIN closes the prompt, and the switch to channel 4 follows.
        assertTrue(host.waitFor(5000, () -> MainActivity.getChannelId() == 4));
        assertEquals(base + "live/4/index.m3u8?dm=hls", HomeTest.playerUrl(host));
    }

    /**
     * Parses everything after "&delay=" (7 characters long) as a number, so delay must be the last
     * parameter. Example: "...&delay=1200" gives 1200.
     */
    private static long delayOf(String url) {
        return Long.parseLong(url.substring(url.indexOf("&delay=") + 7));
    }

    @Test
    public void startOverPauseAndBackToLiveBuildTimeShiftUrls() throws Exception {
        openPlayer();
        String live = host.server.baseUrl().replace("client_api.php/", "") + "live/1/index.m3u8?dm=hls";
        // Recomputed on each call, so it sees the guide once it arrives.
        java.util.function.Supplier<ProgrammeItem> now = () -> co.quarevio.hometv.utilities.Utilities.getFirstProgrammeItem(
                co.quarevio.hometv.epg.EPGData.channelMap.get(1L).todayProgrammes);
        assertTrue(host.waitFor(30000, () -> now.get() != null)); // today's guide is in
        long start = now.get().start;

        host.click("start_over");
        String url = HomeTest.playerUrl(host);
        assertTrue(url, url.startsWith(live + "&chunk_time="));
        long delay = delayOf(url);
        // The start-over offset equals the seconds since the current programme began, within 2 s.
        // Example: a programme that started 1200 s ago gives a delay of about 1200.
        assertTrue(url, Math.abs(System.currentTimeMillis() / 1000 - start - delay) <= 2);
        assertTrue(host.waitFor(5000, this::ready)); // the server serves the start-over stream

        // Read just before the pause, so the measured pause covers the whole 30-second wait.
        long pausedAt = System.currentTimeMillis() / 1000;
        host.click("pause");
        host.waitMs(30000);
        host.click("pause"); // resumes as far behind live as it was paused
        long paused = System.currentTimeMillis() / 1000 - pausedAt;
        long later = delayOf(HomeTest.playerUrl(host));
        // Resuming adds the pause length to the offset, within 1 s. Example: delay 1200 plus a 30
        // s pause gives 1230.
        assertTrue(delay + " -> " + later + " after " + paused, paused > 0 && Math.abs(later - delay - paused) <= 1);

        host.click("live");
        // Going back to live drops the time-shift parameters and restores the plain live URL.
        assertEquals(live, HomeTest.playerUrl(host));
    }

    @Test
    public void upNextTomorrowFollowsTodayAcrossTheWeekEnd() {
        // the up-next list takes "tomorrow" as the day after today; the weekdays run from today on
        assertEquals(Day.MONDAY, Day.SUNDAY.getNextDay());
        // The day after PASTDAY7 is PASTDAY6.
        assertEquals(Day.PASTDAY6, Day.PASTDAY7.getNextDay());
    }

    @Test
    public void upNextPullsEarlierDaysAndPlaysACatchUpWithGenresAndCredits() throws Exception {
        openPlayer();
        host.swipe(-200, 0); // the up-next drawer
        assertTrue(host.waitFor(3000, () -> state("right_drawer") == Drawer.State.OPEN));
        android.widget.ListView list = (android.widget.ListView) host.find("next_programmes");
        host.key(KeyEvent.KEYCODE_DPAD_DOWN); // into the list
        // The list size before any pulling, used to measure how many programmes the UP presses
        // add.
        int upNext = list.getCount();
        // at the top, each further UP pulls: today's earlier programmes, then yesterday (how many today has depends on the hour)
        for (int i = 0; i < 8 && list.getCount() <= upNext + 20; i++) host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(upNext + " -> " + list.getCount(), list.getCount() > upNext + 20);

        // Moves down until the catch-up drama is selected, trying at most 20 times.
        for (int i = 0; i < 20 && !isDrama(list.getSelectedItem()); i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        ProgrammeItem drama = (ProgrammeItem) list.getSelectedItem();
        // The seconds field is zeroed but the milliseconds are not; dividing by 1000 below drops
        // them anyway.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        // Ends by today's midnight, so the programme comes from an earlier day.
        assertTrue(drama.stop <= midnight.getTimeInMillis() / 1000); // yesterday's
        host.key(KeyEvent.KEYCODE_ENTER);
        String url = HomeTest.playerUrl(host);
        // A catch-up uses the same offset rule as start over: the seconds since that programme's
        // start.
        assertTrue(url, Math.abs(System.currentTimeMillis() / 1000 - drama.start - delayOf(url)) <= 2);
        assertTrue(host.waitFor(5000, () -> text("pl_current_programme_title").equals("Kuća na brijegu")));
        // Genres are shown joined with ", ".
        assertTrue(text("programme_type_label"), host.waitFor(5000, () -> text("programme_type_label").equals("Serija, Drama")));
        assertTrue(host.waitFor(5000, () -> ((android.view.ViewGroup) host.find("credits_layout")).getChildCount() > 0));
        StringBuilder credits = new StringBuilder();
        android.view.ViewGroup box = (android.view.ViewGroup) host.find("credits_layout");
        // Joins the credit texts with '|' so that one string can be searched for both names.
        for (int i = 0; i < box.getChildCount(); i++) credits.append(((android.widget.TextView) box.getChildAt(i)).getText()).append('|');
        assertTrue(credits.toString(), credits.toString().contains("Ivana Marić") && credits.toString().contains("Lana Kos"));
    }

    private static boolean isDrama(Object item) {
        // A null or non-programme item fails the instanceof check, so it counts as not the drama.
        return item instanceof ProgrammeItem && "Kuća na brijegu".equals(((ProgrammeItem) item).title);
    }
}
