/*
 * Maps the profile reply: account identity, parental and purchase PINs, language choices,
 * subscribed packages, device counts and display preferences. username, subscriber_id, first_name,
 * last_name, updated_at, active_devices and max_allowed_devices are required. Dates and counts are
 * kept as text. Two helpers turn the parental mode and the picture format into booleans.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import co.quarevio.hometv.widget.SpectarData;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "response")
public class ProfileResponse {

	@Element
	public String username;
	@Element(required = false)
	public String email;
	@Element(name = "subscriber_id")
	public String subscriberId;
	@Element(name = "first_name")
	public String firstName;
	@Element(name = "last_name")
	public String lastName;
	@Element(required = false, name = "external_id")
	public String externalId;
	@Element(required = false)
	public String rating;
	@Element(required = false, name = "pin_code")
	public String pin;
	@Element(required = false, name = "parental_control_mode")
	public String parentalControl;
	@Element(required = false, name = "rating_type")
	public String ratingType;
	@Element(required = false, name = "active_filters")
	public String activeFilters;
	@Element(required = false, name = "purchase_pin_code")
	public String purchasePin;
	@Element(required = false, name = "adult_enable")
	public String adultEnable;
	@Element(required = false, name = "application_language")
	public String activeLanuage;
	@Element(required = false, name = "audio_language")
	public String audioLanguage;
	@Element(required = false, name = "subtitle_language")
	public String subtitleLanguage;
	/**
	 * Each package entry becomes a SpectarPackage, which needs both code and name.
	 */
	@ElementList(required = false, type = SpectarPackage.class)
	public SpectarData.PackagesList packages;
	@Element(required = false, name = "subscription_expiration_date")
	public String subscriptionExpirationDate;
	@Element(name = "updated_at")
	public String profileUpdatedAt;

	public Date expirationDate;
	public Date profileUpdateDate;

	/**
	 * Device counts stay as strings, so callers must parse them before doing any arithmetic.
	 */
	@Element(name = "active_devices")
	public String activeDevices;

	@Element(name = "max_allowed_devices")
	public String maxAllowedDevices;

	/**
	 * Defaults to false when absent.
	 */
	@Element(required = false, name = "push_notifications")
	public boolean pushNotifications;

	@Element(required = false, name = "picture_format")
	public String pictureFormat;

	/**
	 * Case-insensitive match on "hide" that does not depend on the default locale, as in
	 * LoginResponse.
	 */
	public boolean hidePrograms() {
		return !TextUtils.isEmpty(parentalControl)
				&& "hide".equalsIgnoreCase(parentalControl);
	}

	public boolean forceFullscreen() {
		// Exact, case-sensitive match, unlike hidePrograms.
		return "full_screen".equals(pictureFormat);
	}

	/**
	 * Both children are required, so a package missing either one fails the whole profile parse.
	 */
	@Root(name = "package")
	public static class SpectarPackage {
		@Element
		public String code;

		@Element
		public String name;
	}

}
