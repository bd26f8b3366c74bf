/*
 * Indexes reminders by programme id in list order; a later reminder with the same id replaces the
 * earlier one but keeps its position.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.List;

public class ReminderMap extends LinkedHashMap<Long, Reminder> {

	public ReminderMap(List<Reminder> reminderList) {
		super();
		
		for (Reminder r : reminderList) {
			put(r.programmeId, r);
		}
	}
	
	public Reminder[] toArray() {
		return Utilities.linkedHashMap2Array(this, Reminder.class);
	}
	
}
