package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.notifications.PushNotifications;

/** Job 12: registration token in identify; a push shows the Watch popup or, with no screen, a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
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
        assertTrue(host.server.pushTokens().toString(), host.server.pushTokens().contains(token));

        host.push(Map.of("chid", "102", "body", "Film starts"));
        assertTrue(host.describe(), host.popup() != null && host.popup().endsWith(": Film starts"));
        host.click("popup_enter");
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof MainActivity && MainActivity.getChannelId() == 2));

        host.push(Map.of("chid", "103", "body", "Match"));
        host.click("popup_enter");
        host.waitMs(2000);
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(3, MainActivity.getChannelId());
    }

    @Test
    public void withNoScreenOpenTheNotificationOpensTheApp() throws Exception {
        host.key(KeyEvent.KEYCODE_BACK); // Home is the root screen: the app ends
        assertNull(host.top());
        host.push(Map.of("chid", "102", "body", "Film starts"));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Film starts", shadowOf(n).getContentText().toString());
        n.contentIntent.send();
        host.pump();
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof LoginActivity));
        assertNotNull(App.getCurrentActivity());
    }
}
