package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.ExoPlayerImpl;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.widget.base.Drawer;

/** The live player's connection rules and popups: a wired connection, mobile data the subscriber does not allow, a stream the player cannot play, a rating lowered while a channel plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFaultsTest {
    private Host host;

    /** A subscriber without mobile data, channel 2 without a guide, and channel 3 handed out as a stream that the server does not serve. */
    @BeforeClass
    public static void data() throws Exception {
        Host.data("account.json", "\"use_mobile_networks\": \"1\"", "\"use_mobile_networks\": \"0\"");
        Host.data("channels.json", "{server}live/3/index.m3u8?dm=hls", "{server}gone/3/index.m3u8");
        Host.data("channels.json", "live/2/index.m3u8?dm=hls\",\n     \"schedule\"", "live/2/index.m3u8?dm=hls\",\n     \"no_schedule\""); // channel 2 has nothing in the guide
    }

    @After
    public void tearDown() {
        host.stop();
        Host.server.rating("18+"); // the class's tests share one server
    }

    private void openTile(int channel) {
        HomeTest.focusTile(host, channel);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitFor(5000, () -> host.top() instanceof MainActivity));
        host.waitMs(2000);
    }

    private void home() {
        AppData.sessionId = null; // a new process: the session of the class's previous test is gone
        host = new Host().launch();
        assertTrue(host.login());
        assertTrue(host.waitFor(30000, () -> host.find("programme_title") != null));
    }

    private boolean playing() throws Exception {
        ExoPlayerImpl player = HomeTest.player(host);
        return player != null && player.getPlayWhenReady();
    }

    @Test
    public void mobileDataStopsPlaybackTheSubscriberDoesNotAllow() throws Exception {
        home();
        openTile(1);
        assertTrue(playing()); // on Wi-Fi
        String disabled = L10N.getTarget("messages/lbl_popup_3g_disabled", "");
        host.network(true, ConnectivityManager.TYPE_MOBILE);
        assertTrue(host.describe(), host.waitFor(5000, () -> String.valueOf(host.popup()).endsWith(disabled)));
        host.click("popup_cancel");
        assertTrue(host.waitFor(5000, () -> host.top() instanceof HomeActivity));

        openTile(1); // on mobile data the player does not start
        assertTrue(host.describe(), String.valueOf(host.popup()).endsWith(disabled));
        assertTrue(!playing());
    }

    @Test
    public void wiredConnectionPlaysWithoutPopup() throws Exception {
        AppData.sessionId = null;
        host = new Host();
        host.network(true, ConnectivityManager.TYPE_ETHERNET); // a TV box on a cable
        host.launch();
        assertTrue(host.login());
        assertTrue(host.waitFor(30000, () -> host.find("programme_title") != null));
        openTile(1);
        assertEquals(null, host.popup());
        assertTrue(playing());
    }

    @Test
    public void unplayableStreamOffersRetryAndCancelOpensTheChannelList() {
        home();
        openTile(3);
        String error = L10N.getTarget("messages/lbl_player_error_content", "");
        assertTrue(host.describe(), host.waitFor(5000, () -> String.valueOf(host.popup()).endsWith(error)));
        assertTrue(host.server.requests().contains("GET /gone/3/index.m3u8")); // answered 404
        host.click("popup_enter"); // retry: the same stream fails again
        host.waitMs(2000);
        assertTrue(host.describe(), host.waitFor(5000, () -> String.valueOf(host.popup()).endsWith(error)));
        host.click("popup_cancel");
        assertEquals(null, host.popup());
        assertTrue(host.waitFor(3000, () -> ((Drawer) host.find("left_drawer")).getState() == Drawer.State.OPEN));
    }

    @Test
    public void ratingLoweredWhilePlayingAsksThePinAndPlaysOnAfterIt() throws Exception {
        home();
        openTile(2); // rated 12+, the subscriber 18+
        assertTrue(playing());
        host.server.rating("0+"); // lowered on the operator's side
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15)); // the profile is polled every 15 minutes, the rating checked every 2
        host.waitFor(3 * 60 * 1000L, () -> host.popup() != null);
        assertTrue(host.describe(), String.valueOf(host.popup()).startsWith("Please enter"));
        assertTrue(!playing());
        host.type("popup_pin", "1234");
        host.click("popup_enter");
        assertEquals(null, host.popup());
        assertTrue(host.waitFor(5000, () -> { try { return playing(); } catch (Exception e) { return false; } }));
    }

    @Test
    public void playerButtonAsksThePinForARatedChannelWithNothingInTheGuide() {
        home();
        openTile(2); // rated 12+, the subscriber 18+: no PIN
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitFor(5000, () -> host.top() instanceof HomeActivity));
        host.server.rating("0+"); // lowered on the operator's side
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15)); // the profile is polled every 15 minutes
        assertTrue(host.waitFor(60000, () -> co.quarevio.hometv.JustData.getRatingInt() == 0));
        host.click("menu_player_button"); // nothing on channel 2: its 12+ asks the PIN
        assertTrue(host.describe(), String.valueOf(host.popup()).startsWith("Please enter"));
        assertTrue(host.top() instanceof HomeActivity);
    }
}
