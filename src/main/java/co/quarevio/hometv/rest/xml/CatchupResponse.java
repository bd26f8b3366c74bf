/*
 * Maps an XML catchup reply with Simple XML. The reply holds an optional catchup element: its
 * attributes carry the channel, the programme and the start and stop times as "yyyy-MM-dd
 * HH:mm:ss" text, and its child elements carry the title, description and streaming URL. Getters
 * turn the time text into a Date or into epoch seconds only when they are called, and every call
 * builds a new formatter.
 */
package co.quarevio.hometv.rest.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CatchupResponse {

	@Element(required = false, name = "catchup")
	public Catchup catchup;

	/**
	 * Returns null when the catchup element or its streaming_url child is absent, so callers must
	 * check the result.
	 */
	public String getStreamingUrl() {
		if (catchup != null) {
			if (catchup.streamingUrl != null) {
				return catchup.streamingUrl;
			}
		}
		return null;
	}

	public static class Catchup {

		@Attribute(name = "channel_id")
		public String channel_id;
		@Element(name = "description", required = false)
		public String description;
		@Attribute(name = "epg_program_id")
		public String epg_program_id;
		@Attribute(name = "start")
		public String start;
		@Attribute(name = "stop")
		public String stop;
		@Element(name = "streaming_url", required = false)
		public String streamingUrl;
		@Element(name = "title", required = false)
		public String title;

		public Catchup() {
		}

		/**
		 * No time zone is set on the formatter, so the text is read in the device's default zone.
		 * Text that does not parse prints a stack trace and returns null.
		 */
		public Date getStartTime() {
			if (start != null) {
				SimpleDateFormat timeFromat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = timeFromat.parse(start);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return date;
			} else {
				return null;
			}
		}

		/**
		 * Both longs come from getUTCTime, which gives -1 when the text cannot be parsed.
		 */
		public long getStartLong() {
			return getUTCTime(start);
		}

		public long getStopLong() {
			return getUTCTime(stop);
		}

		// Seconds since the epoch, or -1 when the value cannot be parsed
		protected long getUTCTime(String sqlDatetime) {
			// The formatter uses the device's default zone, so "1970-01-01 00:01:40" gives 100
			// only where that zone is UTC.
			SimpleDateFormat utcFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			long UTCTimeStamp = -1;
			try {
				Date date = utcFormat.parse(sqlDatetime);
				// Integer division drops the milliseconds, so 1999 ms becomes 1.
				UTCTimeStamp = date.getTime() / 1000;
			} catch (ParseException e) {

			}
			return UTCTimeStamp;
		}

		public Date getStopTime() {
			if (stop != null) {
				SimpleDateFormat timeFromat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = timeFromat.parse(stop);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return date;
			} else {
				return null;
			}
		}
	}
}
