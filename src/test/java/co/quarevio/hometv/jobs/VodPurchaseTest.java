/*
 * Drives the video details screen of a Drama title through the Host harness and checks rating, the
 * buy popup, the purchase PIN and the back key. openDramaVideo sets the shared vod field, so it
 * must run before buyFirstOffer or any vod call. buyFirstOffer leaves the PIN popup open for
 * enterPin. Each test reads host.server's recorded requests and purchases to prove what was sent,
 * and tearDown stops the Host after every test.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.vod.VODData;

/** Rating and purchase in the video details; the billing stand-in answers unpaid unless a test marks an offer paid. */
@RunWith(RobolectricTestRunner.class)
public class VodPurchaseTest {
    /**
     * Created in the field initializer, so JUnit's fresh instance per test gives each test its own
     * Host.
     */
    private final Host host = new Host();
    /**
     * Null until openDramaVideo runs; every helper and assertion on vod depends on that call
     * coming first.
     */
    private Vod vod;

    @After
    public void tearDown() {
        host.stop();
    }

    private void openDramaVideo(int id, String title) {
        vod = Vod.open(host, "vod_btn");
        vod.openCategory("Drama");
        vod.openVideo(id);
        // The Host description is the failure message, so a missing details screen shows what was
        // on screen instead.
        assertTrue(host.describe(), vod.waitDetails(title));
    }

    /** Chooses the first offer and asks to buy it: the purchase PIN popup opens. */
    private void buyFirstOffer(String buyButton) {
        host.click(buyButton);
        // Offers load before the package popup fills, so this waits up to 300000 ms for any
        // RadioButton to appear.
        assertTrue(host.waitFor(300000, () -> vod.views().stream().anyMatch(v -> v instanceof RadioButton)));
        assertTrue(vod.labelled("Rent a title") != null && vod.labelled("Drama pack") != null); // the packages
        // get() cannot throw here because the wait above proved at least one RadioButton exists.
        vod.views().stream().filter(v -> v instanceof RadioButton).findFirst().get().performClick(); // 48 h
        // The buy label carries the chosen offer's price, which shows the click above selected
        // that offer.
        assertEquals("Kupi (2.99 EUR)", vod.text("buy_popup_buy"));
        host.click("buy_popup_buy");
        // The PIN popup reuses the parental control title, so the title alone does not tell the
        // two PIN checks apart.
        assertEquals(L10N.getTarget("messages/lbl_parental_control_title", ""), vod.text("popup_name"));
    }

    private void enterPin(String pin) {
        host.type("popup_pin", pin);
        host.click("popup_enter");
    }

    @Test
    public void rateThenBuyUnpaidKeepsTheMovieLocked() {
        openDramaVideo(101, "Ljeto u Zagorju (2014)");
        host.click("videoRateBtn");
        host.click("rate4");
        host.click("popup_rate");
        assertTrue(host.waitFor(300000, () -> String.valueOf(host.popup()).endsWith("Thank you for your rating!")));
        // The rating must reach the server on a path that carries the current session id.
        assertTrue(host.server.requests().contains("POST /client_api.php/vod_rating/create/session_id/" + AppData.sessionId + "/format/json"));
        assertTrue(VODData.isVODRated(101));
        host.click("popup_cancel");
        host.click("videoRateBtn");
        assertTrue(host.popup(), host.popup().endsWith(L10N.getTarget("messages/lbl_already_rated_message", "")));
        host.click("popup_cancel");
        host.click("videoRatingHolder"); // the stars open the same popup
        assertTrue(host.describe(), host.popup() != null && host.popup().endsWith(L10N.getTarget("messages/lbl_already_rated_message", "")));
        host.click("popup_cancel");

        buyFirstOffer("videoBuyImage");
        // Counted before the wrong PIN so that the later comparison proves the wrong PIN sent no
        // purchase request.
        long purchases = host.server.requests().stream().filter(r -> r.contains("purchase/create")).count();
        enterPin("1234"); // the parental PIN, not the purchase PIN
        assertEquals(L10N.getTarget("messages/lbl_parental_control_wrong_pin", ""), vod.text("popup_name"));
        // The pause gives a late purchase request time to arrive before the count is compared.
        host.waitMs(1000);
        assertEquals(purchases, host.server.requests().stream().filter(r -> r.contains("purchase/create")).count());
        enterPin("4321");
        assertTrue(host.waitFor(300000, () -> String.valueOf(host.popup()).contains("Payment Required")));
        assertFalse(host.server.purchasedVideoIds().contains(101));
        host.click("popup_cancel");
        // Buy still shown and play hidden means the details screen still treats the movie as
        // locked.
        assertTrue(vod.shown("videoBuyImage") && !vod.shown("videoPlayImage"));
        host.click("watchTrailerBtn");
        // Only the trailer can play; its URL has no streaming token.
        assertTrue(vod.playing(), vod.playing().endsWith("/vod/101/trailer.m3u8"));
    }

    /** Bought while its trailer plays (the offer marked paid): the movie replaces the trailer. */
    @Test
    public void paidPurchaseDuringTheTrailerPlaysTheMovie() {
        // Marked before the purchase request is sent, so that request is answered paid.
        host.server.markPaid("OFF-102-48");
        openDramaVideo(102, "Zadnji vlak (2016)");
        host.click("watchTrailerBtn");
        // While the trailer plays, buying goes through a different button id than on the plain
        // details screen.
        buyFirstOffer("buyVideoWhenTrailerIsPlayBtn");
        enterPin("4321");
        assertTrue(host.waitFor(300000, () -> String.valueOf(host.popup()).endsWith("Successfully bought content!")));
        assertTrue(host.server.purchasedVideoIds().contains(102));
        host.click("popup_cancel");
        // The movie stream path includes AppData.streamingToken, which tells it apart from the
        // trailer URL.
        assertTrue(vod.playing(), vod.playing().contains("/vod/102/" + AppData.streamingToken + "/index.m3u8"));
    }

    @Test
    public void backClosesTheBuyPopupOnly() {
        openDramaVideo(101, "Ljeto u Zagorju (2014)");
        host.click("videoBuyImage");
        // The view is kept so its visibility can be checked again after the back key.
        View buy = host.find("buy_popup_buy");
        assertTrue(buy.isShown());
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(buy.isShown());
        // Breadcrumbs still end at the video, so back closed only the popup and did not leave the
        // details screen.
        assertEquals("Video library > Drama > Ljeto u Zagorju", vod.crumbs());
    }
}
