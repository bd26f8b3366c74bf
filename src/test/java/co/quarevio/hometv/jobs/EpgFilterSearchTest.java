package co.quarevio.hometv.jobs;

import static co.quarevio.hometv.jobs.EpgScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.widget.ProgrammeRow;
import co.quarevio.hometv.utilities.Utilities;

/** The rules the guide rests on: text search kept across days and a genre filter saved and sent. */
@RunWith(RobolectricTestRunner.class)
public class EpgFilterSearchTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    @Test
    public void searchStaysAcrossDaysAndFilterHidesItsGenre() {
        host = openGuide();
        host.click("search_icon");
        host.text("vijesti");
        host.click("search_icon");
        host.waitMs(500);
        List<String> found = shown(host);
        assertTrue(found.toString(), found.stream().anyMatch(t -> t.endsWith(" 09:00 Vijesti")));
        // The listed programmes all match (a column's on-air header row stays as it is).
        for (ProgrammeRow r : rows(host)) assertTrue(found.toString(), !item(r).show || item(r).title.toLowerCase().contains("vijesti"));

        // Another day and back: still the search results, earlier programmes of the day included.
        pickDay(host, tomorrow(host));
        pickDay(host, Utilities.getTodaysDay());
        assertEquals(found, shown(host));

        // Clear the search, then switch the news filter (category 4) off.
        host.click("search_clear");
        host.click("epg_btn_filters");
        ViewGroup filters = (ViewGroup) host.find("epg_filters_menu");
        for (int i = 0; i < filters.getChildCount(); i++) {
            if (Integer.valueOf(4).equals(filters.getChildAt(i).getTag(R.id.genre_id))) filters.getChildAt(i).performClick();
        }
        host.waitMs(1000);
        assertFalse(FiltersHelper.getFilterById(4).isActive());
        for (ProgrammeRow r : rows(host)) assertTrue(shown(host).toString(), !item(r).show || item(r).categoryID != 4);
        List<String> updates = Host.server.userUpdates();
        String body = updates.get(updates.size() - 1);
        String sent = body.replaceAll("(?s).*<active_filters>(.*)</active_filters>.*", "$1");
        assertEquals(body, Arrays.asList("1", "2", "3", "5", "6", "7"), Arrays.stream(sent.split(",")).sorted().collect(java.util.stream.Collectors.toList()));
    }
}
