package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.rest.xml.weather.TownWeather;
import co.quarevio.hometv.widget.AutoCarousel;

/** Jobs 6 and 19: the other home opened by its class after login; the weather feed on its carousel. */
@RunWith(RobolectricTestRunner.class)
public class OtherHomeTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        host.waitFor(15000, () -> host.top() instanceof HomeActivity);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void weatherIsFetchedAndShownOnTheCarousel() {
        assertTrue(host.server.requests().toString(), host.waitFor(5000, WeatherData::containsData));
        host.open(HRTHomeActivity.class);
        AutoCarousel carousel = host.top().findViewById(R.id.carousel);
        assertTrue(host.describe(), host.waitFor(15000, () -> carousel.getAdapter() != null));
        TownWeather first = (TownWeather) carousel.getAdapter().getItem(0);
        System.out.println("TOWN " + first.townName + " " + first.data.temperature + " " + first.data.weather);
    }
}
