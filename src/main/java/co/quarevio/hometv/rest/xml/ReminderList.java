/*
 * Simple XML reads the reminders wrapper's entries into Reminder objects; strict=false skips
 * elements not named here.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * {@code <response><reminders><reminder>..</reminder></reminders></response>}; no reminders leaves the list null.
 */
@Root(name = "response", strict = false)
public class ReminderList implements Response<Reminder> {

    @ElementList(name = "reminders", entry = "reminder", required = false)
    public List<Reminder> reminders;

    @Override
    public List<Reminder> getData() {
        // Returned as parsed, not copied, so callers must check for null before iterating.
        return reminders;
    }
}
