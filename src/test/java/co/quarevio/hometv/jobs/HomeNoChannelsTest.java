/*
 * Before the class runs, the channel data served is changed so no channel is marked for home, and
 * the test checks the warning popup, the error overlay and that channel 1 becomes the stream to
 * play.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;

/** Home without recommended channels: the error overlay, and the first channel made the stream to play. */
@RunWith(RobolectricTestRunner.class)
public class HomeNoChannelsTest {
    private Host host;

    @BeforeClass
    public static void noHomeChannels() throws Exception {
        // Every "home": true in channels.json becomes "home": false, leaving no recommended
        // channel.
        Host.data("channels.json", "\"home\": true", "\"home\": false");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void emptyChannelHomeShowsTheErrorOverlay() {
        host = new Host().launch();
        assertTrue(host.login());
        assertTrue(host.waitFor(30000, () -> host.top() instanceof HomeActivity && host.popup() != null));
        assertEquals("Warning: Recommended channels could not be loaded and will not be shown!", host.popup());
        host.click("popup_enter"); // continue
        assertTrue(host.describe(), host.waitFor(10000, () -> host.find("error_overlay").getVisibility() == View.VISIBLE));
        // The stream address is the server base without "client_api.php/" plus
        // live/1/index.m3u8?dm=hls.
        assertEquals(host.server.baseUrl().replace("client_api.php/", "") + "live/1/index.m3u8?dm=hls", MainActivity.getStreamUrl());
    }
}
