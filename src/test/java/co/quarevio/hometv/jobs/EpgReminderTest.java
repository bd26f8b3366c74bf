package co.quarevio.hometv.jobs;

import static co.quarevio.hometv.jobs.EpgScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.ProgrammeRow;

/** Reminders from the guide's buttons, refreshed by ReminderListUpdater. */
@RunWith(RobolectricTestRunner.class)
public class EpgReminderTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** A reminder set from a programme's details, shown in the reminders panel, refreshed and removed. */
    @Test
    public void reminderIsSetListedRefreshedAndRemoved() {
        host = openGuide();
        pickDay(host, tomorrow(host));
        ProgrammeRow future = row(host, p -> p.start > now() && p.channel.id == 1);
        ProgrammeItem programme = item(future);
        future.performClick();
        host.waitMs(500);
        host.click("epg_reminder_btn");
        assertTrue(host.waitFor(5000, () -> programme.hasReminder));
        assertEquals(List.of(programme.dbId), Host.server.reminderProgrammeIds());

        host.click("epg_btn_reminders");
        host.waitMs(1000);
        android.widget.AdapterView<?> panel = (android.widget.AdapterView<?>) host.find("epg_reminders_table");
        assertEquals(1, panel.getAdapter().getCount());

        // The updater fetches the list again (every 5 minutes here) and links it to the programme.
        long lists = Host.server.requests().stream().filter(r -> r.startsWith("GET /client_api.php/reminder/list")).count();
        assertTrue(host.waitFor(6 * 60 * 1000, () -> Host.server.requests().stream().filter(r -> r.startsWith("GET /client_api.php/reminder/list")).count() > lists));
        host.waitMs(500);
        assertTrue(EPGData.reminderMap.get(programme.dbId).programme == programme);

        // Removed from the panel: gone on the server and from the programme.
        View remove = ((ViewGroup) panel.getChildAt(0)).findViewById(R.id.epg_reminder_btn);
        remove.performClick();
        assertTrue(host.waitFor(5000, () -> Host.server.reminderProgrammeIds().isEmpty()));
        assertTrue(host.waitFor(5000, () -> !programme.hasReminder));
    }
}
