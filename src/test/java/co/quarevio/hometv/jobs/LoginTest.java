/*
 * Covers login from the login form. Empty fields give local error popups. An account the server
 * refuses gives its message, and an outage gives a retryable error. Once the server answers again,
 * the retry opens Home, the profile is fetched and the user-data service runs. setUp launches the
 * app and waits up to ten seconds for a session, but it does not assert that one arrived.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.LoginActivity;

/** The login form's own checks, the server's refusal, and a good login that opens Home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Types all three fields before the click, so an empty argument checks that field's own
     * validation.
     */
    private void login(String user, String password, String subscriber) {
        host.type("username", user);
        host.type("password", password);
        host.type("subscriber_id", subscriber);
        host.click("btn_login");
    }

    @Test
    public void emptyFieldsGiveTheirMessages() {
        login("", "x", "1001");
        // Validation messages are the localised label prefixed with "Error: ", with no server
        // request needed.
        assertEquals("Error: " + L10N.getTarget("messages/lbl_error_login_username_empty", ""), host.popup());
        // Closes the popup so the next attempt starts from a bare form.
        host.click("popup_cancel");
        login("ana", "", "1001");
        assertEquals("Error: " + L10N.getTarget("messages/lbl_error_login_password_empty", ""), host.popup());
    }

    @Test
    public void wrongAndGoodCredentials() {
        login("ana", "tajna123", ""); // the right password, but no subscriber id: "ana@" is no account
        assertTrue(host.waitFor(10000, () -> host.popup() != null));
        // A refused login leaves the login screen on top.
        assertEquals(LoginActivity.class, host.top().getClass());
        String refusal = host.popup();
        assertTrue(refusal, refusal.contains("Wrong username or password"));
        host.click("popup_cancel");

        host.server.fail("user/login", true); // an outage: the error offers a retry, which logs in once the server is back
        login("ana", "tajna123", "1001");
        assertTrue(host.waitFor(10000, () -> host.popup() != null));
        // The outage popup joins the localised title and content with ": ".
        assertEquals(L10N.getTarget("messages/lbl_error_login_title", "") + ": " + L10N.getTarget("messages/lbl_error_login_content", ""), host.popup());
        host.server.fail("user/login", false);
        // popup_enter is the retry; it runs after the failure has been switched off, so this time
        // the login succeeds.
        host.click("popup_enter");
        assertTrue(refusal + " / " + host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        // Reaching Home must also have triggered a profile request to the server.
        assertTrue(host.server.requests().toString(), host.server.requests().stream().anyMatch(r -> r.contains("/user/profile")));
        assertTrue(host.service(UserDataUpdater.class) != null);
    }
}
