/*
 * Robolectric tests for the login screen's secondary buttons. One test checks that forgot-password
 * and register each load their hash route into the screen's web view. The other checks that legal
 * and help put the server's text into the info popup, with back closing it in between.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;

/** Forgot password and register open the portal in the login screen; legal and help the info popup. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host().launch();
        // Waits for both the session id and the legal data. The wait's result is not asserted, so
        // a timeout only surfaces through the later assertions.
        host.waitFor(10000, () -> AppData.sessionId != null && AppData.legalData != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void portalPagesOpenInTheWebView() {
        WebView web = (WebView) host.find("webView");
        host.click("btn_forgot_password");
        assertEquals(View.VISIBLE, web.getVisibility());
        // Only the fragment of the last loaded URL is checked, so the portal's base address does
        // not matter here.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("#/password-recovery"));
        host.click("btnRegister");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("#/register"));
    }

    @Test
    public void legalAndHelpShowTheServersTextInTheInfoPopup() {
        host.click("btnLegal");
        // The popup string is also the failure message, so a wrong text is printed in full.
        assertTrue(host.popup(), host.popup().startsWith("info: <p>Terms of use"));
        host.key(android.view.KeyEvent.KEYCODE_BACK);
        // Back must close the first popup before help is clicked, so the next check cannot read
        // the legal text again.
        assertEquals(null, host.popup());
        host.click("btnHelp");
        assertTrue(host.popup(), host.popup().startsWith("info: <p>Help: choose a channel"));
    }
}
