package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.application.App;

/** A ticked login is remembered; the next start logs in by itself and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class RememberMeTest {
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void nextStartLogsInWithTheStoredCredentials() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("cbRememberMe");
        host.click("btn_login");
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        assertTrue(App.getStorage().readBoolean("remember_me", false));

        // The user leaves the app and starts it again from the launcher.
        int logins = count("/user/login/");
        host.newProcess().launch();
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        assertEquals(logins + 1, count("/user/login/"));

        // Stored credentials the server no longer takes: its refusal is shown, not "no internet"
        App.getStorage().storeString("password", "changed-elsewhere");
        host.newProcess().launch();
        assertTrue(host.describe(), host.waitFor(15000, () -> host.popup() != null));
        assertTrue(host.popup(), host.popup().contains("Wrong username or password"));
    }

    private int count(String path) {
        return (int) host.server.requests().stream().filter(r -> r.contains(path)).count();
    }
}
