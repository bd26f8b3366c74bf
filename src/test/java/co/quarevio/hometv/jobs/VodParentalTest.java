package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;

/** The VOD parental check: for a subscriber rated 12+ a 16+ video opens only with the parental PIN. */
@RunWith(RobolectricTestRunner.class)
public class VodParentalTest {
    private Host host;

    /** The stand-in data with the account's rating lowered to 12+. */
    @BeforeClass
    public static void twelvePlusAccount() throws Exception {
        Host.data("account.json", "\"rating\": \"18+\"", "\"rating\": \"12+\"");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void lockedVideoOpensOnlyWithTheParentalPin() {
        host = new Host();
        Vod vod = Vod.open(host, "vod_btn");
        host.click("search_button");
        host.type("search_text", "Sjene");
        host.click("search_icon");
        vod.openVideo(105); // 16+
        assertEquals(L10N.getTarget("messages/lbl_parental_control_title", ""), vod.text("popup_name"));
        host.type("popup_pin", "4321"); // the purchase PIN, not the parental one
        host.click("popup_enter");
        assertEquals(L10N.getTarget("messages/lbl_parental_control_wrong_pin", ""), vod.text("popup_name"));
        host.waitMs(2000);
        assertFalse(vod.crumbs(), vod.crumbs().endsWith("Sjene grada"));
        host.type("popup_pin", "1234");
        host.click("popup_enter");
        assertTrue(host.describe(), vod.waitDetails("Sjene grada (2019)"));
    }
}
