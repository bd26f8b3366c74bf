package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.LoginActivity;

/** Job 1: start from the launcher activity, identify, Login opens; with no network, its message. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherIdentifiesTheDeviceAndOpensLogin() {
        host = new Host().launch();
        assertTrue(host.waitFor(10000, () -> AppData.sessionId != null));
        List<String> requests = host.server.requests();
        int post = requests.indexOf("POST /client_api.php/config/identify");
        assertTrue(requests.toString(), post >= 0 && requests.indexOf("PUT /client_api.php/config/identify") > post);
        assertNotNull(AppData.UUID);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals(null, host.popup());
    }

    @Test
    public void withoutNetworkLoginShowsItsMessage() {
        host = new Host();
        host.network(false);
        host.launch();
        assertEquals(LoginActivity.class, host.top().getClass());
        assertTrue(host.popup(), host.popup().endsWith(L10N.getTarget("messages/lbl_error_no_internet_connection", "")));
    }
}
