/*
 * One long test of the background updaters. After login, the three updater services run and six
 * endpoints have each been polled at least once. Advancing the main looper by fifteen minutes, the
 * stored favorite-list interval, must poll each endpoint exactly once more. Then, with the app
 * sent to the background, 61 idle minutes must close every activity and stop all three services.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.epg.EPGData;

/** The background updaters poll at the server's intervals; an hour without focus shuts the app down. */
@RunWith(RobolectricTestRunner.class)
public class UpdatersTest {
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The action must sit between /client_api.php/ and a slash, so "user/profile" does not also
     * count a path such as user/profile_x.
     */
    private long count(String action) {
        return host.server.requests().stream().filter(r -> r.contains("/client_api.php/" + action + "/")).count();
    }

    @Test
    public void updatersPollAtTheServersIntervalsAndStopAfterAnHourWithoutFocus() {
        host = new Host().launch();
        assertTrue(host.login());
        host.waitMs(5000);
        assertNotNull(host.service(FavoriteListUpdater.class));
        assertNotNull(host.service(UserDataUpdater.class));
        assertNotNull(host.service(SpectarDataService.class));
        assertEquals(15, App.getStorage().readInteger("favorite-list-refresh-interval", 0));
        assertTrue(EPGData.favoriteList != null);
        String[] polled = {"favorite_channel/list", "user/profile", "purchase/list", "vod_rating/list", "purchase/transaction_log", "channel/home"};
        long[] before = new long[polled.length];
        for (int i = 0; i < polled.length; i++) {
            // Baselines are taken after the login polls, so only the timed polls are counted next.
            before[i] = count(polled[i]);
            assertTrue(polled[i] + " " + host.server.requests(), before[i] > 0);
        }

        // Runs the main looper's tasks that fall due within 15 minutes. The pause after it gives
        // their requests time to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        host.waitMs(3000);
        for (int i = 0; i < polled.length; i++) {
            // Exactly one more request each, so a missing poll or a second poll inside the window
            // both fail.
            assertEquals(polled[i], before[i] + 1, count(polled[i]));
        }

        host.background();
        // One minute past the hour, so the time-out without focus has surely passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        host.waitMs(1000);
        assertNull(host.top());
        assertNull(host.service(FavoriteListUpdater.class));
        assertNull(host.service(UserDataUpdater.class));
        assertNull(host.service(SpectarDataService.class));
    }
}
