package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.AutoCarousel;
import org.lucasr.twowayview.TwoWayView;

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

    private static View videoTile(View v) {
        if (v.getTag() instanceof VODVideoItem && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = videoTile(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void otherHomeShowsTilesVodListingClockAndOpensAVideo() {
        host.open(HRTHomeActivity.class);
        HRTHomeActivity home = (HRTHomeActivity) host.top();
        TwoWayView tiles = home.findViewById(R.id.home_channel_table);
        FrameLayout vod = home.findViewById(R.id.home_vod_table);
        assertTrue(host.describe(), host.waitFor(15000, () -> tiles.getAdapter() != null && vod.getChildCount() == 1));
        assertEquals(EPGData.recommendedChannelsMap.size(), tiles.getAdapter().getCount());
        assertEquals(Utilities.getCurrentTime("dd.MM.yyyy"), ((TextView) home.findViewById(R.id.current_date)).getText().toString());
        assertEquals(Utilities.getCurrentTime("HH:mm"), ((TextView) home.findViewById(R.id.current_time)).getText().toString());

        home.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        home.getWindow().getDecorView().layout(0, 0, 1280, 720);
        View tile = videoTile(vod);
        assertNotNull(tile);
        VODVideoItem video = (VODVideoItem) tile.getTag();
        tile.performClick();
        host.pump();
        if (host.popup() != null) { // a rated video asks for the PIN first
            host.type("popup_pin", "1234");
            host.click("popup_enter");
        }
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof VODActivity));
        assertEquals(video.getName(), ((VODVideoItem) host.top().getIntent().getSerializableExtra("video")).getName());
    }

    @Test
    public void weatherIsFetchedAtTheIntervalAndShownOnTheCarousel() {
        assertTrue(host.waitFor(5000, WeatherData::containsData));
        assertEquals(1, host.server.requests().stream().filter(r -> r.startsWith("GET /weather/")).count());
        host.open(HRTHomeActivity.class);
        AutoCarousel carousel = host.top().findViewById(R.id.carousel);
        assertTrue(host.describe(), host.waitFor(15000, () -> carousel.getAdapter() != null));
        View row = carousel.getAdapter().getView(0, null, carousel);
        String town = ((TextView) row.findViewById(R.id.town_name)).getText().toString();
        assertEquals(WeatherData.getList().get(0).data.temperature + "\u00b0", ((TextView) row.findViewById(R.id.temperature)).getText().toString());
        assertTrue(town, town.length() > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        host.waitMs(2000);
        assertEquals(2, host.server.requests().stream().filter(r -> r.startsWith("GET /weather/")).count());
    }
}
