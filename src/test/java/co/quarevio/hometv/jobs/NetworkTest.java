/*
 * Shows how the app reacts to connectivity changes. When the network goes down after login, the
 * app returns to Login with the no-internet message. Once the network is back, a wrong password
 * gets the server's refusal and the right one opens Home with no popup. A second test sends a
 * broadcast saying only the mobile radio dropped, and Home must stay put with nothing shown.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.LoginActivity;

/** A lost network shows the no-internet message and returns to Login; with it back, login works. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The subscriber field is left untouched: the test types it once, and later logins rely on
     * what it still holds.
     */
    private void login(String password) {
        host.type("username", "ana");
        host.type("password", password);
        host.click("btn_login");
    }

    @Test
    public void lostNetworkReturnsToLoginAndLoginWorksWhenItIsBack() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("subscriber_id", "1001");
        login("tajna123");
        assertTrue(host.waitFor(15000, () -> host.top() instanceof HomeActivity));

        host.network(false);
        // Both conditions are checked together, because the popup may appear before or after the
        // switch to Login.
        assertTrue(host.describe(), host.waitFor(5000, () -> host.top() instanceof LoginActivity && host.popup() != null));
        assertTrue(host.popup(), host.popup().endsWith(L10N.getTarget("messages/lbl_error_no_internet_connection", "")));
        host.click("popup_cancel");

        host.network(true);
        // Gives the app time to see that the network is back before the next login.
        host.waitMs(2000);
        // A refused login gives the server's message, not "no internet"
        login("wrong");
        assertTrue(host.waitFor(10000, () -> host.popup() != null));
        assertTrue(host.popup(), host.popup().contains("Wrong username or password"));
        host.click("popup_cancel");
        login("tajna123");
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        // A successful login leaves no popup behind on Home.
        assertEquals(null, host.popup());
    }

    @Test
    public void mobileDataDroppingWhileOnWifiKeepsHome() {
        // Clears the session as a new process would, so login starts from nothing.
        AppData.sessionId = null;
        host = new Host().launch();
        assertTrue(host.login());
        // Wi-Fi stays the active network; only the mobile radio reports that it is down
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // Only the mobile NetworkInfo travels in the broadcast; the app must not take it as losing
        // the whole connection.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        host.waitMs(2000);
        // After two seconds, Home must still be on top with no popup.
        assertTrue(host.describe(), host.top() instanceof HomeActivity);
        assertEquals(null, host.popup());
    }
}
