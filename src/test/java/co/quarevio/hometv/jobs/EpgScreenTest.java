/*
 * Logs in, opens the programme guide and checks its grid by walking the live view tree. rows()
 * lays the top window out at 1280x720 and collects each shown ProgrammeRow tagged with a
 * ProgrammeItem; item(), shown() and row() read those tags. pickDay() and tomorrow() act on the
 * day selector's children through their R.id.day tags and selected state. The filter and reminder
 * tests import these static helpers, so openGuide() has to return with EPGActivity on top.
 */
package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.epg.EPGCleaner;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ProgrammeRow;

/** The guide screen and reminders, from login through the guide's own views. */
@RunWith(RobolectricTestRunner.class)
public class EpgScreenTest {
    private Host host;

    @After
    public void tearDown() {
        // The host stays null when openGuide() fails before returning.
        if (host != null) host.stop();
    }

    static Host openGuide() {
        Host host = new Host().launch();
        EpgDataTest.login(host);
        // Opening the guide waits for the EPGCleaner service, the same sign the data tests use
        // that guide data has been loaded.
        assertTrue(host.waitFor(30000, () -> host.service(EPGCleaner.class) != null));
        host.click("menu_epg_btn");
        assertTrue(host.describe(), host.waitFor(5000, () -> host.top() instanceof EPGActivity));
        host.waitMs(1000);
        return host;
    }

    private static void collect(View v, List<ProgrammeRow> rows) {
        // isShown() requires the view and all its ancestors to be visible, so hidden rows and rows
        // with no programme tag are left out.
        if (v instanceof ProgrammeRow && v.getTag(R.id.attached_item) instanceof ProgrammeItem && v.isShown()) rows.add((ProgrammeRow) v);
        // Depth-first, so rows come in view-tree order, which shown() and row() keep.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), rows);
    }

    /** The programme rows on screen. */
    static List<ProgrammeRow> rows(Host host) {
        View root = host.top().getWindow().getDecorView();
        // A forced measure and layout at a fixed 1280x720 makes the tree reflect the latest data
        // before it is walked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        List<ProgrammeRow> rows = new ArrayList<>();
        collect(root, rows);
        return rows;
    }

    static ProgrammeItem item(ProgrammeRow row) {
        return (ProgrammeItem) row.getTag(R.id.attached_item);
    }

    static List<String> shown(Host host) {
        List<String> out = new ArrayList<>();
        // Each entry is the start as day.month hours:minutes plus the title; the filter test
        // matches entries by their ending.
        for (ProgrammeRow r : rows(host)) out.add(Utilities.formatTime(item(r).start, "dd.MM HH:mm") + " " + item(r).title);
        return out;
    }

    /** Clicks the day selector's cell for that day. */
    static void pickDay(Host host, Day day) {
        ViewGroup days = (ViewGroup) host.find("epg_days_selector");
        for (int i = 0; i < days.getChildCount(); i++) {
            // Day values are enum constants, so identity comparison works; if no cell matches,
            // nothing is clicked and only the wait runs.
            if (days.getChildAt(i).getTag(R.id.day) == day) days.getChildAt(i).performClick();
        }
        host.waitMs(1000);
    }

    static Day tomorrow(Host host) {
        ViewGroup days = (ViewGroup) host.find("epg_days_selector");
        // The loop stops one short of the end so the next cell exists; a selected last cell ends
        // in the AssertionError.
        for (int i = 0; i < days.getChildCount() - 1; i++) {
            if (days.getChildAt(i).isSelected()) return (Day) days.getChildAt(i + 1).getTag(R.id.day);
        }
        throw new AssertionError("no day selected");
    }

    static ProgrammeRow row(Host host, java.util.function.Predicate<ProgrammeItem> which) {
        for (ProgrammeRow r : rows(host)) if (which.test(item(r))) return r;
        throw new AssertionError("no such row in " + shown(host));
    }

    static long now() {
        // Seconds, the unit of ProgrammeItem start and stop.
        return System.currentTimeMillis() / 1000;
    }

    /** Today's grid, another day on demand, a programme's details and catch-up play. */
    @Test
    public void guideShowsDaysDetailsAndPlaysCatchup() {
        host = openGuide();
        // Today: the channel columns, with nothing that has already ended.
        assertTrue(shown(host).toString(), !rows(host).isEmpty());
        // Today's grid must leave out programmes that have already ended.
        for (ProgrammeRow r : rows(host)) assertTrue(shown(host).toString(), item(r).stop > now());

        Day next = tomorrow(host);
        pickDay(host, next);
        // A programme on tomorrow's grid must start or stop on tomorrow's date, so one running
        // across midnight passes too.
        String date = Utilities.formatTime(now() + 86400, "dd.MM.");
        for (ProgrammeRow r : rows(host)) {
            ProgrammeItem p = item(r);
            assertTrue(shown(host).toString(), Utilities.formatTime(p.start, "dd.MM.").equals(date) || Utilities.formatTime(p.stop, "dd.MM.").equals(date));
        }
        ProgrammeRow future = row(host, p -> p.start > now() && p.channel.id == 2);
        future.performClick();
        host.waitMs(1000);
        assertEquals(item(future).title, ((TextView) host.find("epg_details_title")).getText().toString());
        // A programme that has not yet aired has no catch-up button.
        assertEquals(View.GONE, host.find("epg_play_catchup_btn").getVisibility());

        // Two days ago: a programme that has been on can be played from the details.
        pickDay(host, Day.PASTDAY2);
        ProgrammeRow past = row(host, p -> p.channel.id == 1 && p.title.equals("Vijesti"));
        past.performClick();
        host.waitMs(1000);
        assertEquals(View.VISIBLE, host.find("epg_play_catchup_btn").getVisibility());
        host.click("epg_play_catchup_btn");
        assertTrue(host.describe(), host.waitFor(5000, () -> host.top() instanceof MainActivity));
    }
}
