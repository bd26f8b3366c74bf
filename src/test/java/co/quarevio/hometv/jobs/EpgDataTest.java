package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.epg.EPGCleaner;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDataCollectorManager;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

/** Channel and reminder lists, the EPG database (HEAD, then GET) and the programmes of each day. */
@RunWith(RobolectricTestRunner.class)
public class EpgDataTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    static void login(Host host) {
        assertTrue(host.describe(), host.login());
    }

    private static List<String> titles(Channel channel, Day day) {
        List<String> titles = new ArrayList<>();
        for (ProgrammeItem p : channel.programmesMap.get(day)) titles.add(Utilities.formatTime(p.start, "HH:mm") + " " + p.title);
        return titles;
    }

    @Test
    public void loginLoadsTheGuideDayByDay() {
        host = new Host().launch();
        login(host);
        assertTrue(host.waitFor(30000, () -> host.service(EPGCleaner.class) != null));

        List<String> requests = host.server.requests();
        int head = requests.indexOf("HEAD /files/epg.db");
        assertTrue(requests.toString(), head >= 0 && requests.indexOf("GET /files/epg.db") > head);
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /client_api.php/reminder/list")));
        assertEquals(5, EPGData.channelMap.size());
        assertNotNull(EPGData.reminderMap);

        // Channel 1 (EPG id 101): today's schedule from the database, in order of start.
        Channel one = EPGData.channelMap.get(1L);
        List<String> today = titles(one, Utilities.getTodaysDay());
        assertTrue(today.toString(), today.contains("19:30 Dnevnik") && today.indexOf("19:30 Dnevnik") < today.lastIndexOf("22:00 Kasne vijesti"));
        // With catch-up every one of the 14 days (7 past, today, 6 ahead) is collected, after today.
        assertTrue(host.waitFor(30000, () -> java.util.Arrays.stream(Day.values()).allMatch(
                d -> EPGDataCollectorManager.getDataCollector(d).getStatus() == android.os.AsyncTask.Status.FINISHED)));
        for (Day d : Day.values()) assertTrue(d + " " + titles(one, d), titles(one, d).contains("20:15 Zadnji vlak"));
    }

    /** A failed download still lets the collectors run (on the copy already there) and the cleaner start; the next run reads the file it downloads. */
    @Test
    public void failedDownloadStillReleasesTheGuide() {
        host = new Host();
        Host.server.failEpgDownloads(1);
        host.launch();
        login(host);
        assertTrue(host.waitFor(120000, () -> host.service(EPGCleaner.class) != null));
        assertTrue(host.server.requests().contains("GET /files/epg.db"));
        assertEquals(5, EPGData.channelMap.size());
        // The next run, 90 minutes on, downloads the file, and the guide reads the new copy
        host.waitMs(91 * 60 * 1000);
        assertTrue(host.waitFor(60000, () -> {
            try {
                return titles(EPGData.channelMap.get(1L), Utilities.getTodaysDay()).contains("19:30 Dnevnik");
            } catch (RuntimeException stillLoading) {
                return false;
            }
        }));
    }

    /** The days after a catch-up day stop at SUNDAY and never wrap into the oldest past day. */
    @Test
    public void daysAfterACatchupDayEndAtSunday() {
        LinkedHashMap<Day, SafeList<ProgrammeItem>> map = new LinkedHashMap<>();
        long start = 1000000;
        for (Day d : Day.values()) {
            SafeList<ProgrammeItem> list = new SafeList<>();
            ProgrammeItem p = new ProgrammeItem();
            p.start = start += 86400;
            list.add(p);
            map.put(d, list);
        }
        List<Day> next = Day.PASTDAY3.getNextDaysCatchup(map);
        assertEquals(Day.PASTDAY3, next.get(0));
        assertTrue(next.toString(), !next.contains(Day.PASTDAY7));
    }
}
