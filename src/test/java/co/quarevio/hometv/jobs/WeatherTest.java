/*
 * Logs in, waits for the first weather fetch, then opens HRTHomeActivity and checks that the
 * carousel's first row shows the first town's temperature. Then it advances the main looper's
 * clock by 30 minutes and expects exactly one more request under /weather/. The request counts
 * come from host.server, so the first count of one is the baseline for the later count of two.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.widget.AutoCarousel;

/** The weather feed fetched at the updater's interval, parsed, and shown on the other home's carousel. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void weatherIsFetchedAtTheIntervalAndShownOnTheCarousel() {
        // launch must come before login, which reports success as a boolean.
        host = new Host().launch();
        assertTrue(host.login());
        assertTrue(host.waitFor(5000, WeatherData::containsData));
        // Exactly one fetch after login, which makes the later count of two mean a single refetch.
        assertEquals(1, host.server.requests().stream().filter(r -> r.startsWith("GET /weather/")).count());
        host.open(HRTHomeActivity.class);
        AutoCarousel carousel = host.top().findViewById(R.id.carousel);
        assertTrue(host.describe(), host.waitFor(15000, () -> carousel.getAdapter() != null));
        // The row is built straight from the adapter with no convertView, so the check does not
        // depend on the carousel having laid out children.
        View row = carousel.getAdapter().getView(0, null, carousel);
        String town = ((TextView) row.findViewById(R.id.town_name)).getText().toString();
        // The temperature text is the first entry's temperature followed by a degree sign, such as
        // 21 becoming "21°".
        assertEquals(WeatherData.getList().get(0).data.temperature + "\u00b0", ((TextView) row.findViewById(R.id.temperature)).getText().toString());
        assertTrue(town, town.length() > 0);

        // idleFor runs every main-looper task that falls due within 30 simulated minutes, which
        // includes the next scheduled weather update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // The fetch started by the update needs real time to reach the server before the count is
        // read.
        host.waitMs(2000);
        // Exactly two: one more fetch within the 30 simulated minutes, and no more.
        assertEquals(2, host.server.requests().stream().filter(r -> r.startsWith("GET /weather/")).count());
    }
}
