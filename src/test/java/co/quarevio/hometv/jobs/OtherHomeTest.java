/*
 * After login, the test opens the alternative home screen by its class. It waits until the channel
 * tiles have an adapter and the VOD area holds one listing. Then it checks the recommended
 * channels, the date, and a clock that may lag by one minute. Finally it lays the window out at
 * 1280×720 and clicks the first clickable video tile, entering the PIN if a popup asks for it. The
 * player must then open with the same video.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODVideoItem;
import org.lucasr.twowayview.TwoWayView;

/** The other home, opened by its class after login: tiles, first VOD listing, clock; a video opens. */
@RunWith(RobolectricTestRunner.class)
public class OtherHomeTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host().launch();
        host.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Searches depth-first, in child order, and returns the first view tagged with a VODVideoItem
     * that also has a click listener, or null if there is none.
     */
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
        // The VOD area counts as loaded once it holds exactly one child, its listing.
        assertTrue(host.describe(), host.waitFor(15000, () -> tiles.getAdapter() != null && vod.getChildCount() == 1));
        assertEquals(4, EPGData.recommendedChannelsMap.size()); // the stand-in's home channels
        assertTrue(tiles.getAdapter().getCount() > 0);
        // The first tile's channel id must be one of the recommended channels.
        assertNotNull(EPGData.recommendedChannelsMap.get(((Channel) tiles.getAdapter().getItem(0)).id));
        assertEquals(Utilities.getCurrentTime("dd.MM.yyyy"), ((TextView) home.findViewById(R.id.current_date)).getText().toString());
        String shown = ((TextView) home.findViewById(R.id.current_time)).getText().toString();
        // The minute may roll over between drawing the clock and this check, so the previous
        // minute is also accepted.
        String minuteAgo = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() - 60000));
        assertTrue(shown, shown.equals(Utilities.getCurrentTime("HH:mm")) || shown.equals(minuteAgo));

        // Forces a measure and layout pass so the VOD listing lays out its children before the
        // search; without it, the search could return null.
        home.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        home.getWindow().getDecorView().layout(0, 0, 1280, 720);
        View tile = videoTile(vod);
        assertNotNull(tile);
        VODVideoItem video = (VODVideoItem) tile.getTag();
        tile.performClick();
        // Runs pending main-thread work, so any PIN popup the click raised is visible.
        host.pump();
        if (host.popup() != null) { // a rated video asks for the PIN first
            host.type("popup_pin", "1234");
            host.click("popup_enter");
        }
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof VODActivity));
        // The player's "video" extra must carry the clicked item, compared by name.
        assertEquals(video.getName(), ((VODVideoItem) host.top().getIntent().getSerializableExtra("video")).getName());
    }
}
