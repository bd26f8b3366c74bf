/*
 * Covers the push path when no activity is on screen. After login, the back key ends the task, and
 * a push delivered through Host must post exactly one system notification with the push body as
 * its text, read through Robolectric's notification manager shadow. Opening that notification must
 * bring LoginActivity to the top and set the app's current activity.
 */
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

import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.App;

/** With no screen open, a push posts the system notification, which opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushNoScreenTest {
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
    public void withNoScreenOpenTheNotificationOpensTheApp() throws Exception {
        host.key(KeyEvent.KEYCODE_BACK); // Home is the root screen: the app ends
        // A null top confirms no activity is left, which is the case this test is about.
        assertNull(host.top());
        host.push(Map.of("chid", "102", "body", "Film starts"));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so no post or a second post fails here before its
        // text is read.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Film starts", shadowOf(n).getContentText().toString());
        assertTrue(host.openNotification());
        // The app comes back at LoginActivity, not at a player. Host.describe() is the failure
        // message when the wait times out.
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof LoginActivity));
        assertNotNull(App.getCurrentActivity());
    }
}
