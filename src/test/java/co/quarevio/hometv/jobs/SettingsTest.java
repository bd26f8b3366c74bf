package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;

/** Job 17: the settings screen, opened from the main menu after login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        host.server.addReminders(2);
        host.launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        assertTrue(host.describe(), host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        host.waitMs(3000);
        host.click("menu_user_btn");
        assertTrue(host.describe(), host.waitFor(5000, () -> host.top() instanceof co.quarevio.hometv.davor.settings.MainActivity));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static void dump(View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = "" + v.getId(); }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " sel=" + v.isSelected() + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " text=" + ((TextView) v).getText() : "") + " tag=" + v.getTag());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() {
        System.out.println("requests " + host.server.requests());
        System.out.println("reminders " + (EPGData.reminderMap == null ? null : EPGData.reminderMap.size()) + " active=" + FiltersHelper.getActiveFilters());
        host.click("epg");
        host.waitMs(500);
        host.click("filter");
        host.waitMs(1000);
        dump(host.find("holder"), "");
        ViewGroup menu = (ViewGroup) host.find("epg_setting_filters_menu");
        menu.getChildAt(0).performClick();
        host.waitMs(1000);
        dump(host.find("holder"), "");
        System.out.println("updates " + host.server.userUpdates() + " active=" + FiltersHelper.getActiveFilters());
        host.click("selectAll");
        host.waitMs(1000);
        System.out.println("updates " + host.server.userUpdates() + " active=" + FiltersHelper.getActiveFilters());
        host.click("back");
        host.waitMs(500);
        host.click("reminder");
        host.waitMs(1000);
        dump(host.find("holder"), "");
        System.out.println("reminders " + EPGData.reminderMap.size()+ host.server.reminderProgrammeIds());
        host.click("selectAll");
        host.waitMs(2000);
        System.out.println("reminders " + EPGData.reminderMap.size()+ host.server.reminderProgrammeIds());
        host.click("back");
        host.waitMs(500);
        host.click("system");
        host.waitMs(1000);
        dump(host.find("inflate"), "");
        host.click("transaction");
        host.waitMs(1000);
        dump(host.find("inflate"), "");
    }
}
