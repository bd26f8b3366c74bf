/*
 * After login, checks that the push registration token reached the stub server. It also checks
 * that a push shows a popup whose enter button makes MainActivity play the pushed channel. The
 * second push arrives while MainActivity is already on top, so it covers switching inside the
 * player.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.notifications.PushNotifications;

/** Registration token in identify; a push shows the Watch popup, and Watch switches the player. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host().launch();
        host.login();
        host.waitMs(3000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tokenInIdentifyAndWatchSwitchesThePlayer() {
        String token = PushNotifications.getInstance(host.app).getRegistarationID();
        assertNotNull(token);
        // pushTokens() is the stub server's record of received tokens, printed when the token is
        // missing.
        assertTrue(host.server.pushTokens().toString(), host.server.pushTokens().contains(token));

        host.push(Map.of("chid", "102", "body", "Film starts"));
        assertTrue(host.describe(), host.popup() != null && host.popup().endsWith(": Film starts"));
        host.click("popup_enter");
        // The test expects chid "102" to give channel id 2, and "103" below to give 3.
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof MainActivity && MainActivity.getChannelId() == 2));

        host.push(Map.of("chid", "103", "body", "Match"));
        host.click("popup_enter");
        // There is no condition to wait on here, so a fixed pause lets the switch finish before
        // MainActivity must still be on top with channel 3.
        host.waitMs(2000);
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(3, MainActivity.getChannelId());
    }
}
