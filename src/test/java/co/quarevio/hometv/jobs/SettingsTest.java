/*
 * Robolectric tests for the settings screen reached after a login: profile fields and logout, EPG
 * filters and reminders, system toggles with bitrate and language, read-only mobile data, and the
 * purchase log. One more test checks the height growth of the two expandable frame classes. Most
 * checks pair a click with what the stub server received, through userUpdates() or requests(), and
 * with what App.getStorage() keeps. setUp only waits for the session. Each settings test calls
 * loginAndOpenSettings itself, while the frame test uses whatever activity is on top after launch.
 */
package co.quarevio.hometv.jobs;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.settings.MainActivity;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.ExpandableFrameLayout;

/** The settings screen, opened from the main menu after login; one test a tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        host.launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Logs in with the stub account and opens settings from the Home menu. Each wait is asserted
     * with Host.describe() as the message, so a stuck step fails here rather than later in the
     * caller.
     */
    private void loginAndOpenSettings() {
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        host.waitMs(2000);
        host.click("menu_user_btn");
        assertTrue(host.describe(), host.waitFor(5000, () -> host.top() instanceof MainActivity));
    }

    /**
     * String.valueOf turns a null text into the string "null" instead of throwing, so a missing
     * value fails the equality check with a readable message.
     */
    private String text(String id) {
        return String.valueOf(((TextView) host.find(id)).getText());
    }

    @Test
    public void userTabShowsTheProfileAndLogsOut() {
        loginAndOpenSettings();
        assertEquals("Ana Horvat", text("name"));
        assertEquals("ana", text("subscriber_username"));
        assertEquals("1001", text("subscriber_id"));
        assertEquals("ana.horvat@example.com", text("email"));
        assertEquals("2030-12-31 23:59:59", text("date"));
        assertEquals("Basic (BASIC), Video library (VOD)", text("packet"));

        host.click("btn_logout");
        assertTrue(host.describe(), host.waitFor(10000, () -> host.top() instanceof LoginActivity));
        assertTrue(host.server.requests().toString(), host.server.requests().stream().anyMatch(r -> r.contains("/user/logout")));
    }

    @Test
    public void epgTabSendsTheFiltersAndRemovesAllReminders() {
        // Seeds two reminders on the server before login so the EPG tab's counter starts at two.
        host.server.addReminders(2);
        loginAndOpenSettings();
        host.click("epg");
        assertEquals("(2)", text("reminderNumber"));

        host.click("filter");
        host.waitMs(500);
        // Holds the genre id of the option named Film. If no option matches, it stays 0.
        int film = 0;
        for (co.quarevio.hometv.widget.FiltersMenu.Option o : FiltersHelper.getFiltersMenuOptions()) {
            if (o.name.equals("Film")) film = o.genreID;
        }
        // The toggle is checked against its prior state, so the test holds whether Film starts
        // active or not.
        boolean wasActive = FiltersHelper.getFilterById(film).isActive();
        // Counts the updates already sent so the wait below detects the one caused by this click.
        int sent = host.server.userUpdates().size();
        assertTrue(host.click("Film"));
        assertEquals(!wasActive, FiltersHelper.getFilterById(film).isActive());
        assertTrue(host.waitFor(5000, () -> host.server.userUpdates().size() > sent));
        List<String> updates = host.server.userUpdates();
        // The last update must carry the active filter list exactly as FiltersHelper reports it
        // after the toggle.
        assertTrue(updates.toString(), updates.get(updates.size() - 1).contains("<active_filters>" + FiltersHelper.getActiveFilters() + "</active_filters>"));

        host.click("back");
        host.waitMs(500);
        host.click("reminder");
        host.waitMs(500);
        host.click("selectAll");
        // Select all must empty the server's reminders first, then the local reminder map, then
        // the shown counter.
        assertTrue(host.server.reminderProgrammeIds().toString(), host.waitFor(5000, () -> host.server.reminderProgrammeIds().isEmpty()));
        assertTrue(host.waitFor(2000, () -> EPGData.reminderMap.size() == 0));
        assertEquals("(0)", text("reminderNumber"));
    }

    @Test
    public void systemTabSavesAndSendsTheSettingsAndSwitchesTheLanguage() {
        loginAndOpenSettings();
        host.click("system");
        // Mobile data is editable by default; mobileDataIsReadOnlyWhenTheServerSaysSo covers the
        // opposite.
        assertTrue(host.find("mobiledata").isEnabled());

        // The third bitrate of identify's list: its position is stored, its value sent.
        ViewGroup chooser = (ViewGroup) host.find("chooser");
        int sent = host.server.userUpdates().size();
        chooser.getChildAt(2).performClick();
        assertTrue(host.waitFor(5000, () -> host.server.userUpdates().size() > sent));
        // Storage keeps the index, 2, while the update carries the bitrate at that index, here
        // 1500.
        assertEquals(2, App.getStorage().readInteger("bitRate", -1));
        assertTrue(host.server.userUpdates().toString(), host.server.userUpdates().get(sent).contains("<bitrate>1500</bitrate>"));

        host.click("push");
        host.click("fullscreen");
        // Records whatever the fullscreen toggle became, so the later check does not depend on its
        // default.
        boolean fullscreen = App.getStorage().readBoolean("forceFullscreen", false);

        host.click("lang_selector");
        host.click("hr");
        assertEquals("hr", App.getStorage().readString("app-lang", null));
        // The captions switch to Croatian at once, before the tab is left.
        assertEquals("Profil korisnika", text("menu_caption"));
        assertEquals("Sustav", text("system"));

        // Leaving the tab saves the toggles and sends them all.
        int before = host.server.userUpdates().size();
        host.click("user");
        assertTrue(host.waitFor(5000, () -> host.server.userUpdates().size() > before));
        String update = host.server.userUpdates().get(host.server.userUpdates().size() - 1);
        // Either a numeric or a boolean encoding of the push flag is accepted.
        assertTrue(update, update.contains("<push_notifications>1</push_notifications>") || update.contains("<push_notifications>true</push_notifications>"));
        assertTrue(update, update.contains("<application_language>hr</application_language>"));
        assertTrue(App.getStorage().readBoolean("pushNotifications", false));
        // The negated value is the default, so a missing key cannot match by chance.
        assertEquals(fullscreen, App.getStorage().readBoolean("forceFullscreen", !fullscreen));
        assertEquals("Korisnik", text("user"));
    }

    @Test
    public void framesMadeInCodeGrowTheirHeightToAWrapContentChild() {
        // ExpandableFrame opens the language list here and the VOD search box; ExpandableFrameLayout is its twin
        for (int i = 0; i < 2; i++) {
            FrameLayout frame = i == 0 ? new ExpandableFrame(host.top()) : new ExpandableFrameLayout(host.top());
            LinearLayout child = new LinearLayout(host.top());
            child.addView(new View(host.top()), new LinearLayout.LayoutParams(100, 40));
            frame.addView(child, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            ((ViewGroup) host.top().findViewById(android.R.id.content)).addView(frame, new FrameLayout.LayoutParams(MATCH_PARENT, 0));
            host.waitMs(200);
            if (frame instanceof ExpandableFrame) ((ExpandableFrame) frame).expand(); else ((ExpandableFrameLayout) frame).expand();
            host.waitMs(1000);
            // 40 is the height of the child's one 40-pixel view, measured through WRAP_CONTENT.
            // The width must stay MATCH_PARENT.
            assertEquals(40, frame.getLayoutParams().height);
            assertEquals(MATCH_PARENT, frame.getLayoutParams().width);
        }
    }

    @Test
    public void mobileDataIsReadOnlyWhenTheServerSaysSo() {
        // The flag is reset in finally even when login fails, so the stub server does not keep the
        // read-only state for other tests. The checks below rely on what the app took in during
        // login.
        host.server.mobileDataReadOnly(true);
        try {
            loginAndOpenSettings();
        } finally {
            host.server.mobileDataReadOnly(false);
        }
        host.click("system");
        android.widget.ToggleButton data = (android.widget.ToggleButton) host.find("mobiledata");
        assertFalse(data.isEnabled());
        // Though disabled, the toggle still shows the stored data3g value.
        assertEquals(App.getStorage().readBoolean("data3g", false), data.isChecked());
        // The row holding the toggle is dimmed to half alpha, within 0.01.
        assertEquals(0.5f, ((View) data.getParent()).getAlpha(), 0.01f);
    }

    @Test
    public void transactionsTabListsThePurchaseHistory() {
        loginAndOpenSettings();
        host.click("transaction");
        // The log rows appear after the tab opens, so the test waits for the first row to exist
        // before reading it.
        assertTrue(host.waitFor(3000, () -> host.find("transaction_name") != null));
        assertEquals("Susjedi & prijatelji (48 h)", text("transaction_name"));
        assertEquals("1.99 EUR", text("transaction_price"));
    }
}
