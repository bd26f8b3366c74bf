/*
 * Maps the login reply: session and streaming tokens, the user's name, id, parental settings, the
 * mobile-data setting and an optional services block. first_name, last_name, id and
 * use_mobile_networks must be present, or the parse fails. hidePrograms reads
 * parental_control_mode. MobileDataBlock turns "1" flag text into booleans when it is built.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "response", strict = false)
public class LoginResponse {

	@Element(name = "session_token", required = false)
	public String sessionToken;
	@Element(name = "secure_streaming_token", required = false)
	public String streamingToken;
	@Element(name = "first_name")
	public String firstName;
	@Element(name = "last_name")
	public String lastName;
	@Element(name = "parental_control_mode", required = false)
	public String parentalControl;
	@Element(required = false)
	public String rating;
	@Element(required = false)
	public String pin;
	@Element
	public long id;
	@Element(name = "rating_type", required = false)
	public String ratingType;
	@Element(required = false)
	public String email;
	/**
	 * Required; parsed into a MobileDataBlock from the element's text and its read-only attribute.
	 */
	@Element(name = "use_mobile_networks")
	public MobileDataBlock use3g;

	/**
	 * True when parental_control_mode is "hide" in any letter case. The comparison does not depend
	 * on the default locale.
	 */
	public boolean hidePrograms() {
		return !TextUtils.isEmpty(parentalControl)
				&& "hide".equalsIgnoreCase(parentalControl);
	}

	/**
	 * Holds the element text and its read-only attribute. The constructor converts both into the
	 * boolean fields value and isReadOnly.
	 */
	public static class MobileDataBlock {

		public boolean value;
		public boolean isReadOnly;

		boolean booleanFromString(String val) {
			// Only the exact text "1" is true, so "0", "true" and null are all false.
			return "1".equals(val);
		}

		/**
		 * The read-only attribute has no required=false, so a use_mobile_networks element without
		 * it fails the parse.
		 */
		@Attribute(name = "read-only")
		String readOnly;
		@Text
		String val;

		/**
		 * Simple XML injects the text and the attribute here by matching the annotations on the
		 * fields above.
		 */
		MobileDataBlock(@Text String val,
				@Attribute(name = "read-only") String readOnly) {
			value = booleanFromString(val);
			isReadOnly = booleanFromString(readOnly);
		}

	}

	/**
	 * Children of the services element, all optional. Some Java names differ from their XML names,
	 * such as advertisement mapping to adds.
	 */
	public static class LoginServices {

		@Element(required = false, name = "vod")
		public String vod;
		@Element(required = false, name = "vod_catalog")
		public String vodCatalog;
		@Element(required = false, name = "epg")
		public String epg;
		@Element(required = false, name = "cms")
		public String cms;
		@Element(required = false, name = "notifications")
		public String notifications;
		@Element(required = false, name = "statistics")
		public String statistics;
		@Element(required = false, name = "self_care_portal")
		public String selfCarePortal;
		@Element(required = false, name = "client_api")
		public String clientApi;
		@Element(required = false, name = "secure_streaming")
		public String secureStreaming;
		@Element(required = false, name = "parental_control")
		public String parentalControll;
		@Element(required = false, name = "subscribers")
		public String subscribers;
		@Element(required = false, name = "advertisement")
		public String adds;
		@Element(required = false, name = "catchup_tv")
		public String catchupTV;
		@Element(required = false, name = "linear_channel")
		public String linearChannel;
		@Element(required = false, name = "affiliates")
		public String affiliates;
		@Element(required = false, name = "geo_lock")
		public String geoLock;
		@Element(required = false, name = "webcast")
		public String webcast;
		@Element(required = false, name = "dailymotion_sync")
		public String dailymotionSync;
		@Element(required = false, name = "playlist")
		public String playlist;
		@Element(required = false, name = "youtube_sync")
		public String youtube_sync;
		@Element(required = false, name = "localization")
		public String localization;
		@Element(required = false, name = "watch_folder")
		public String watchFolder;
		@Element(required = false, name = "push_notifications")
		public String pushNotifications;
	}

	@Element(name = "services", required = false)
	public LoginServices services;

}
