/*
 * Holds one channel parsed by Simple XML together with client-side schedule state. The parsed
 * fields cover identity, logos, the stream URL, the rating and nested catchup settings. Derived
 * getters turn 1 or "1" flags into booleans and the rating text into a number. The constructor
 * runs init, which gives every Day its own list and a show flag before any programmes are added.
 * Parental visibility depends on JustData flags and is cached after the first check.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public final class Channel {

	@Element(name = "available", required = false)
	public int available;
	@Element(required = false)
	public String description;
	@Element
	public long id;
	@Element(required = false)
	public int favorite;
	@Element(required = false)
	public int number;
	@Element(required = false)
	public String name;
	@Element(name = "img", required = false)
	public String logoUrl;
	@Element(name = "live_img", required = false)
	public String liveImageUrl;
	@Element(name = "epg_channel_id", required = false)
	public long epgChannelId;
	@Element(name = "rating", required = false)
	public String rating;
	@Element(name = "duration", required = false) @Path("catchup")
	public int duration;
	@Element(name = "duration_unit", required = false) @Path("catchup")
	public String durationUnit;
	@Element(name = "enabled", required = false) @Path("catchup")
	public int enabled;
	@Element(name = "audio_only", required = false)
	public String audioOnly;
	@Element(name = "force_pin", required = false)
	public String forcePin;
	@Element(name = "url", required = false)
	public String streamUrl;
	@Element(name = "display_aspect_width", required = false)
	public Integer displayAspectWidth;
	@Element(name = "display_aspect_height", required = false)
	public Integer displayAspectHeight;

	@Element(name = "share_url", required = false)
	public String shareUrl;

	public boolean showPrevious = false;

	public Channel() {
		init(this);
	}

	/**
	 * Returns 0 instead of null when either dimension is missing or zero, which also avoids
	 * dividing by zero. For example, 16 and 9 give about 1.778.
	 */
	public Float getAspectRatio() {
		if (displayAspectHeight == null || displayAspectWidth == null
				|| displayAspectHeight == 0 || displayAspectWidth == 0) {
			return 0f;
		}
		return (float) displayAspectWidth / displayAspectHeight;
	}

	public boolean isCatchupEnabled() {
		return enabled == 1;
	}

	/**
	 * Duration and unit read as 0 and "" unless the catchup enabled element was exactly 1.
	 */
	public int getCatchupDuration() {
		return isCatchupEnabled() ? duration : 0;
	}

	public String getCatchupDurationUnit() {
		return isCatchupEnabled() ? durationUnit : "";
	}

	public boolean isAvailable() {
		return available == 1;
	}

	/**
	 * Adult channels report "99+" whatever the rating element says.
	 */
	public String getRating() {
		if (isAdult()) {
			return "99+";
		} else {
			return rating;
		}
	}

	/**
	 * Caches the parsed rating; -1 means it has not been parsed yet.
	 */
	private int ratingInt = -1;

	public int getRatingInt() {
		if (isAdult()) {
			return 99;
		}
		if (ratingInt >= 0) {
			return ratingInt;
		}
		try {
			// The last character is dropped before parsing, so "12+" gives 12. A null, empty or
			// non-numeric rating caches 0, so later calls do not parse again.
			ratingInt = Integer.parseInt(rating.substring(0, rating.length()
					- 1));
		} catch (Exception e) {
			ratingInt = 0;
		}
		return ratingInt;
	}

	public boolean isAdult() {
		// A channel counts as adult only while JustData has adult content disabled and force_pin
		// is exactly "1".
		return !JustData.isAdultEnable() && forcePin != null
				&& "1".equals(forcePin);
	}

	public boolean isRadio() {
		return !TextUtils.isEmpty(audioOnly) && "1".equals(audioOnly);
	}

	/**
	 * Keys follow Day.values() order, because init inserts them in that order into a
	 * LinkedHashMap.
	 */
	public final LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = new LinkedHashMap<Day, SafeList<ProgrammeItem>>();
	public SafeList<ProgrammeItem> programmes = new SafeList<ProgrammeItem>();
	/**
	 * Points to the same list object as today's entry in programmesMap, so programmes added
	 * through either one show up in both.
	 */
	public SafeList<ProgrammeItem> todayProgrammes;
	public LinkedHashMap<Day, Boolean> show = new LinkedHashMap<Day, Boolean>();
	public boolean hide = false;

	public ProgrammeItem getProgramme(Day day, String programId) {
		// Scans that day's list and returns the first programme whose id equals programId, or null
		// if none does. A day with no entry, such as null, makes the loop throw.
		for (ProgrammeItem programme : programmesMap.get(day)) {
			if (programme.id.equals(programId)) {
				return programme;
			}
		}
		return null;
	}

	/**
	 * "Today" is taken once, when the channel is built. todayProgrammes keeps pointing at that
	 * day's list even after the date changes.
	 */
	public void init(Channel self) {
		Day today = Utilities.getTodaysDay();
		for (Day day : Day.values()) {
			SafeList<ProgrammeItem> list = new SafeList<ProgrammeItem>();
			self.programmesMap.put(day, list);
			self.show.put(day, true);
			if (day.equals(today)) {
				self.todayProgrammes = list;
			}
		}
	}

	/**
	 * UNKOWN marks that the state has not been worked out yet.
	 */
	private ParentState parentState = ParentState.UNKOWN;

	public ParentState getParentState() {
		// While a PIN is entered everything is visible, and the cache is neither read nor written.
		if (JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		} else {
			if (parentState != ParentState.UNKOWN) {
				return parentState;
			}
			// The state is cached, so later changes to the rating or to JustData's adult flag do
			// not change the value returned here.
			parentState = Utilities.getStateForRatingInt(getRatingInt());
			return parentState;
		}
	}

	public String getLogoUrl() {
		// Appends a thumbnail path sized by Utilities; a null logoUrl gives text that starts with
		// "null".
		return logoUrl + "/tasks/thumbnail_h/height/"
				+ Utilities.getListLogoSize();
	}

}
