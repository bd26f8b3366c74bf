/*
 * The server fails login, and also report sending at first; reports are counted by the text "Error
 * during login". The first failed login's report cannot be delivered, so none arrive; once
 * reporting works again, three more failures bring the count to four, the held report sent once
 * alongside the three new ones. Login is then let through to show the app still reaches
 * HomeActivity.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HomeActivity;

/** The reports the code makes reach the server; one that failed to send is sent again once. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private Host host;

    @After
    public void tearDown() {
        // Host.server is shared, so both failure switches are reset for later tests.
        host.server.fail("user/login", false);
        host.server.fail("error/report_exception", false);
        host.stop();
    }

    private void failedLogin() {
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.click("btn_login");
        // Each failed login opens a popup; cancelling it frees the form for the next attempt.
        assertTrue(host.describe(), host.waitFor(15000, () -> host.popup() != null));
        host.click("popup_cancel");
    }

    private long reports() {
        return host.server.errorReports().stream().filter(r -> r.contains("Error during login")).count();
    }

    @Test
    public void failedLoginIsReportedAndAnUnsentReportIsSentOnce() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("subscriber_id", "1001");
        host.server.fail("user/login", true);
        host.server.fail("error/report_exception", true);
        failedLogin(); // its report cannot be sent
        assertEquals(0, reports());
        host.server.fail("error/report_exception", false);
        failedLogin();
        failedLogin();
        failedLogin();
        host.waitMs(2000);
        assertEquals(4, reports());
        host.server.fail("user/login", false);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.click("btn_login");
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
    }
}
