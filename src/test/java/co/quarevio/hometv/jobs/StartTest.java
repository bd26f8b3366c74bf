/*
 * Covers app start in three cases. From the launcher, identify is sent as a POST and then a PUT,
 * and Login opens with no popup. With the network off, Login shows the no-internet message. With a
 * refused connection, a login attempt ends in the identify-error popup. The last test stops the
 * shared stub server and restarts it on the same port in finally.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.LoginActivity;
import stubserver.StubServer;

/** Start from the launcher activity, identify, Login opens; with no network, its message. */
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
        // The PUT must come after the first POST in the server's request log, and both must be
        // present.
        assertTrue(requests.toString(), post >= 0 && requests.indexOf("PUT /client_api.php/config/identify") > post);
        assertNotNull(AppData.UUID);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals(null, host.popup());
    }

    @Test
    public void withoutNetworkLoginShowsItsMessage() {
        host = new Host();
        // The network is turned off before launch, so the very first identify already sees no
        // connection.
        host.network(false);
        host.launch();
        assertEquals(LoginActivity.class, host.top().getClass());
        // The message is matched by its ending, because popup strings carry a prefix before the
        // text.
        assertTrue(host.popup(), host.popup().endsWith(L10N.getTarget("messages/lbl_error_no_internet_connection", "")));
    }

    @Test
    public void unreachableServerOffersARetry() {
        // Clears the static session state another test may have left, so this start really has to
        // identify.
        AppData.UUID = null;
        AppData.sessionId = null;
        host = new Host();
        String base = host.server.baseUrl();
        host.server.stop(); // the connection is refused
        try {
            host.launch(); // its identify fails before Login is up
            host.type("username", "ana");
            host.type("password", "tajna123");
            host.type("subscriber_id", "1001");
            host.click("btn_login"); // no session yet: Login identifies the device again
            assertTrue(host.describe(), host.waitFor(15000, () -> host.popup() != null));
            String retry = L10N.getTarget("messages/lbl_client_identify_network_error_content", "Došlo je do greške prilikom kontaktiranja udaljenog poslužitelja!");
            assertTrue(host.popup(), host.popup().endsWith(retry));
        } finally {
            Host.server = StubServer.start(Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1")), new File(System.getProperty("stubs.data", "stubs/data")));
        }
    }
}
