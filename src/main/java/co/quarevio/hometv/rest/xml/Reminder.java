/*
 * Reads a reminder for a programme. Simple XML passes the start and stop text into the
 * constructor, which turns them into epoch seconds and keeps them in start and stop.
 * channelLogoUrl and programme are not mapped from the XML and are left for callers to fill.
 */
package co.quarevio.hometv.rest.xml;

import android.util.Log;

import co.quarevio.hometv.model.ProgrammeItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Reminder {

	@Element
	public long id;

	@Element(name = "channel_id", required = false)
	public Long channelId = 0L;

	/**
	 * Not mapped from the XML; only the constructor sets these values.
	 */
	public long start, stop;

	@Element(required = false)
	public String title;
	@Element(required = false)
	public String description;
	@Element(required = false)
	public String category;
	@Element(name = "icon")
	public String coverImageUrl;

	@Element(name = "programe_id", required = false)
	public long programmeId;

	@Element(name = "start")
	private String startTimestamp;
	@Element(name = "stop")
	private String stopTimestamp;

	public String channelLogoUrl;
	public ProgrammeItem programme;

	/**
	 * A value that cannot be parsed leaves -1 in the matching field, so callers should check for
	 * it.
	 */
	public Reminder(@Element(name = "start") String start,
			@Element(name = "stop") String stop) {
		this.start = parsePhpDate(start);
		this.stop = parsePhpDate(stop);
	}

	private long parsePhpDate(String timestamp) {
		// Parsed in the device's default time zone; failures are logged and give -1.
		DateFormat phpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long epoch = -1;
		try {
			epoch = phpDate.parse(timestamp).getTime() / 1000;
		} catch (Exception e) {
			Log.d("DateParser", "Error parsing reminder timestamp: "
					+ e.toString());
		}
		return epoch;
	}

}
