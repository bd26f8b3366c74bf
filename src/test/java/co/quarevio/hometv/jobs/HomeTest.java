/*
 * Each test launches and logs in afresh, waiting until a home tile's programme_title view exists.
 * The tile test uses focusTile() to move the focus with arrow keys, reading channel numbers out of
 * the stream URLs tagged on the tiles, then checks the player's channel and URL through the
 * private player field, and the channel list's observer and adapter. The menu test walks screens
 * and back, then logs out through the confirm popup.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.ExoPlayerImpl;
import co.quarevio.hometv.activity.HlsRendererBuilder;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.davor.Item;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.epg.EPGData;

/** Home tiles, a tile plays its channel, and the menu, keys and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Host host;

    @Before
    public void setUp() {
        AppData.sessionId = null; // a new process: the session of the class's previous test is gone
        host = new Host().launch();
        assertTrue(host.login());
        assertTrue(host.waitFor(30000, () -> host.find("programme_title") != null));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The player screen's player, or null while it has none. */
    static ExoPlayerImpl player(Host host) throws Exception {
        // The player field is private, so it is read by reflection from the activity on top.
        Field f = MainActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (ExoPlayerImpl) f.get(host.top());
    }

    static String playerUrl(Host host) throws Exception {
        // Throws NullPointerException when the player is not yet set.
        return ((HlsRendererBuilder) player(host).getRendererBuilder()).getUrl();
    }

    /** Moves the focus by arrow keys to the tile of the channel: column one holds channels 1 to 3, column two channel 4. */
    static void focusTile(Host host, int channel) {
        // At most ten moves before giving up.
        for (int i = 0; i < 10; i++) {
            View f = host.top().getWindow().getDecorView().findFocus();
            Object stream = f == null ? null : f.getTag(R.id.attached_item);
            // A focused view without a String tag, such as a menu button, is not a tile, so the
            // focus is moved down into the tiles.
            if (!(stream instanceof String)) {
                host.key(KeyEvent.KEYCODE_DPAD_DOWN); // from the menu into the tiles
                continue;
            }
            // The channel number comes from the stream URL, so ".../live/3/index.m3u8?dm=hls"
            // gives 3.
            int at = Integer.parseInt(((String) stream).replaceAll(".*/(\\d+)/index.*", "$1"));
            if (at == channel) return;
            // From channel 4 it goes left into column one; to reach 4 it goes right; otherwise up
            // or down the column, so from 1 to 3 takes two DOWN presses.
            host.key(at == 4 ? KeyEvent.KEYCODE_DPAD_LEFT : channel == 4 ? KeyEvent.KEYCODE_DPAD_RIGHT
                    : at < channel ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        throw new AssertionError("no tile of channel " + channel + " in focus");
    }

    @Test
    public void tilesShowTheChannelsAndATilePlaysItsChannel() throws Exception {
        assertEquals(4, EPGData.recommendedChannelsMap.size());
        View title = host.find("programme_title");
        assertTrue(((TextView) title).getText().length() > 0);
        assertEquals(View.GONE, host.find("error_overlay").getVisibility());

        focusTile(host, 2);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitFor(5000, () -> host.top() instanceof MainActivity));
        assertEquals(2, MainActivity.getChannelId());
        assertEquals(host.server.baseUrl().replace("client_api.php/", "") + "live/2/index.m3u8?dm=hls", playerUrl(host));

        // the player's channel list: a later observer gets the channels, and a refresh with another list counts that list
        Item channels = new Item(host.top(), null);
        Object[] delivered = new Object[1];
        // The callback must receive the very same list object that getItems() returns.
        channels.getRealItems(items -> delivered[0] = items);
        assertSame(channels.getItems(), delivered[0]);
        MyListAdapter adapter = new MyListAdapter(host.top(), new ArrayList());
        adapter.refreshItems(channels.getItems());
        assertTrue(channels.getNumberOfItems() > 0);
        assertEquals(channels.getNumberOfItems(), adapter.getCount());
        assertSame(channels.getItems().get(0), adapter.getItem(0));
    }

    @Test
    public void menuOpensScreensBackReturnsAndLogoutOpensLogin() {
        host.click("menu_user_btn");
        assertEquals(co.quarevio.hometv.davor.settings.MainActivity.class, host.top().getClass());
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(HomeActivity.class, host.top().getClass());
        host.click("vod_btn");
        assertEquals(VODActivity.class, host.top().getClass());
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(HomeActivity.class, host.top().getClass());

        host.click("menu_logout_btn");
        assertEquals("Warning: Do you really want to log out?", host.popup());
        host.click("popup_enter");
        assertTrue(host.waitFor(10000, () -> host.top() instanceof LoginActivity));
        assertTrue(host.server.requests().toString(), host.server.requests().stream().anyMatch(r -> r.contains("/user/logout")));
        // Passes when no session id is left, or when one is left but its token has been cleared.
        assertEquals(null, AppData.sessionId == null ? null : AppData.sessionToken);
    }
}
