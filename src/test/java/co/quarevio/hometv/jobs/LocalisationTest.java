/*
 * Checks that the app downloads one translations file at launch, that tagged views show the chosen
 * language, and that they follow a switch made in settings. The tests also cover how a stored
 * language is applied, how lookups fall back, and how units are keyed. Each test builds its own
 * Host, may prepare storage, and then calls start(). start() points the localisation manager at
 * this run's file, records the download count, launches, and waits for a session and a stored
 * localization id. downloads() then counts only the translation fetches made after that point.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.settings.MainActivity;
import co.quarevio.xliff.LocalizationManager;
import co.quarevio.xliff.XliffUtils;

/** The translations file named by identify, texts of tagged views in the chosen language, switching language. */
@RunWith(RobolectricTestRunner.class)
public class LocalisationTest {
    /**
     * Built inside each test rather than in a setup method, so a test can write to storage between
     * constructing the Host and launching it (see the stored-language test).
     */
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    private long before;

    private void start() throws ReflectiveOperationException {
        // A new process: the class's file path belongs to this run's application (the last test's files are gone).
        java.lang.reflect.Field file = LocalizationManager.class.getDeclaredField("sTranslations");
        // setAccessible lets the reflective write reach the field even if it is not public;
        // passing null to set works only because the field is static.
        file.setAccessible(true);
        file.set(null, App.getContext().getFileStreamPath("translations.xlf"));
        // The field starts at 0 in each new test instance, so this first call yields the raw count
        // of /lang/ requests already made, and later calls count from here.
        before = downloads();
        host.launch();
        // The session must exist before the localization id can be fetched, and the tests below
        // read that id, so both waits have to pass before any assertion.
        assertTrue(host.waitFor(10000, () -> AppData.sessionId != null));
        assertTrue(host.waitFor(10000, () -> App.getStorage().readString("localization-id", null) != null));
    }

    private String text(String id) {
        // String.valueOf keeps a null text from throwing here, so an empty view shows up as a
        // failed comparison.
        return String.valueOf(((TextView) host.find(id)).getText());
    }

    private long downloads() {
        // Example: if three /lang/ requests were recorded before launch and four after it, before
        // is 3 and this returns 1.
        return host.server.requests().stream().filter(r -> r.startsWith("GET /lang/")).count() - before;
    }

    @Test
    public void taggedViewsShowTheChosenLanguageAndFollowASwitch() throws Exception {
        host = new Host();
        start();
        // Launching with no stored language fetches the translations file exactly once.
        assertEquals(1, downloads());
        assertEquals("Log in", text("btn_login"));
        assertEquals("Username", ((TextView) host.find("username")).getHint().toString());

        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        host.waitMs(2000);
        host.click("menu_user_btn");
        assertTrue(host.waitFor(5000, () -> host.top() instanceof MainActivity));
        assertEquals("Settings", text("menu_user_btn"));
        assertEquals("User", text("user"));

        // Opens the system tab, then the language selector, then the "hr" entry; the views already
        // on screen must change without the screen being reopened.
        host.click("system");
        host.click("lang_selector");
        host.click("hr");
        assertEquals("Postavke", text("menu_user_btn"));
        assertEquals("Korisnik", text("user"));
        // Lookups in code follow the switch as well, not only the tagged views.
        assertEquals("Jezik", L10N.getTarget("settings_system/lbl_language", "?"));
        // Moving to another tab must keep the language that was chosen.
        host.click("user");
        assertEquals("Korisnik", text("user"));
    }

    /** A language kept from an earlier run: the downloaded file re-localises the open login screen. */
    @Test
    public void storedLanguageAppliesToTheOpenScreenOnceTheFileArrives() throws Exception {
        host = new Host();
        // Stored before launch, as if kept from an earlier run, so the app starts with "hr" before
        // it has any file to apply it from.
        App.getStorage().storeString("app-lang", "hr");
        start();
        // Waits because the file arrives in the background after the screen is shown; if the wait
        // fails, the message gives the text that was seen.
        assertTrue(text("btn_login"), host.waitFor(3000, () -> text("btn_login").equals("Prijava")));
        assertEquals("Lozinka", ((TextView) host.find("password")).getHint().toString());
    }

    @Test
    public void fallbacks() throws Exception {
        host = new Host();
        start();
        // the download, on a background thread, applies the stored language after it stores the file's id: let it end first
        assertTrue(host.waitFor(10000, () -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        L10N.selectLanguage("hr");
        // Keys take the form "block/label"; a known pair in the selected language gives its
        // target.
        assertEquals("Ime", L10N.getTarget("settings_user/lbl_name", "x"));
        // An unknown label, an unknown block and a key with no "/" all return the caller's
        // default.
        assertEquals("x", L10N.getTarget("settings_user/lbl_no_such_label", "x"));
        assertEquals("x", L10N.getTarget("no_such_block/lbl_name", "x"));
        assertEquals("x", L10N.getTarget("no delimiter", "x"));
        // A language that has no targets also falls back to the default, while selecting "en"
        // gives the source text.
        L10N.selectLanguage("de");
        assertEquals("x", L10N.getTarget("settings_user/lbl_name", "x"));
        L10N.selectLanguage("en");
        assertEquals("Name", L10N.getTarget("settings_user/lbl_name", "x"));
    }

    @Test
    public void unitsByResnameOrByIdAndTheCachedFileReused() throws Exception {
        host = new Host();
        start();
        String id = App.getStorage().readString("localization-id", null);
        LocalizationManager.updateLocalization(host.server.baseUrl() + "lang/" + id + ".xml");
        // Gives any background download time to run before the count is checked, so a second fetch
        // would be seen.
        host.waitMs(500);
        // Asking again with the same id reuses the cached file, so the count stays at one.
        assertEquals(1, downloads());
        assertEquals("User", L10N.getTarget("settings/lbl_tab_user", "x"));

        // Builds a small XLIFF file with two units: one that has only an id, and one that also has
        // a resname.
        File f = File.createTempFile("units", ".xlf");
        Files.write(f.toPath(), ("<xliff version=\"1.2\"><file original=\"t\"><body>"
                + "<trans-unit id=\"5\"><source xml:lang=\"en\">Five</source><target xml:lang=\"hr\">Pet</target></trans-unit>"
                + "<trans-unit id=\"6\" resname=\"lbl_six\"><source xml:lang=\"en\">Six</source><target xml:lang=\"hr\">Šest</target></trans-unit>"
                + "</body></file></xliff>").getBytes(StandardCharsets.UTF_8));
        // Loads the temporary file's units beside the downloaded ones; the settings lookup
        // afterwards shows that the earlier translations are still there.
        assertNotNull(XliffUtils.getTranslationsFrom(f));
        L10N.selectLanguage("hr");
        assertEquals("Pet", L10N.getTarget("t/5", "x"));
        assertEquals("Šest", L10N.getTarget("t/lbl_six", "x"));
        // When a unit has a resname, it is reachable only by that resname and not by its id, so
        // "t/6" falls back.
        assertEquals("x", L10N.getTarget("t/6", "x"));
        assertEquals("Korisnik", L10N.getTarget("settings/lbl_tab_user", "x"));
        f.delete();
    }
}
