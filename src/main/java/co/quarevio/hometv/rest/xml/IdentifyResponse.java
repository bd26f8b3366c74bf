/*
 * Maps the identify reply, which sets up the client session. It carries the session id, the EPG
 * database URL, branding and help text, and many service endpoints. Fields marked
 * @Path("services") or @Path("modules") are read from those nested elements. Module entries are
 * ResourcesList objects that are later looked up by resource name. Elements without required=false
 * must be present, or the whole parse fails.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.utilities.Bitrate;
import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.Language;
import co.quarevio.hometv.utilities.LanguageList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "response")
public class IdentifyResponse {

	/**
	 * Required. Simple XML matches it by name to the constructor parameter below.
	 */
	@Element(name = "epg_sqlite_url")
	String epgSqliteURL;

	public String dbUrl;

	/**
	 * dbUrl is the EPG URL with "client_api.php/" removed wherever it appears, so
	 * "a/client_api.php/b.db" becomes "a/b.db". A missing element fails the parse before this code
	 * runs.
	 */
	IdentifyResponse(@Element(name = "epg_sqlite_url") String epgSqliteURL) {
		dbUrl = epgSqliteURL.replace("client_api.php/", "");
	}

	/**
	 * Required; the parse fails without a session id.
	 */
	@Element(name = "session_id", required = true)
	public String sessionId;

	@Element(required = false, name = "subscriber_id")
	public String subscriberID;

	@Element(required = false, name = "login_required")
	public int loginRequired;

	@Element(required = false, name = "default_language")
	public String defaultLanguage;

	@Element(required = false, name = "currency")
	public String currency;

	@Element(required = false, name = "logo")
	public String logo;

	@Element(required = false, name = "logo_small")
	public String logo_small;

	@Element(required = false, name = "lock_thumbnail_url")
	public String lock_thumbnail_url;

	@Element(required = false, name = "epg_icon_template_url")
	public String epg_icon_template_url;

	@Element(required = false, name = "rating_icon_template_url")
	public String rating_icon_template_url;

	@Element(required = false, name = "help")
	public String helpData;

	@Element(required = false, name = "legal")
	public String legalData;

	@Element(required = false, name = "hide_login_subscriber_id")
	public String hideSubscriberId;

	/**
	 * True only for the exact text "1"; a missing element gives false.
	 */
	public boolean hideSubscriberId() {
		return "1".equals(hideSubscriberId);
	}

	@Element(required = false, name = "vod")
	@Path("services")
	public String vod;
	@Element(required = false, name = "vod_catalog")
	@Path("services")
	public String vod_catalog;
	@Element(required = false, name = "epg")
	@Path("services")
	public String epg;
	@Element(required = false, name = "cms")
	@Path("services")
	public String cms;
	@Element(required = false, name = "notifications")
	@Path("services")
	public String notifications;
	@Element(required = false, name = "statistics")
	@Path("services")
	public String statistics;
	@Element(required = false, name = "self_care_portal")
	@Path("services")
	public String self_care_portal;
	@Element(required = false, name = "client_api")
	@Path("services")
	public String client_api;
	@Element(required = false, name = "secure_streaming")
	@Path("services")
	public String secure_streaming;
	@Element(required = false, name = "parental_control")
	@Path("services")
	public String parental_control;
	@Element(required = false, name = "subscribers")
	@Path("services")
	public String subscribers;
	@Element(required = false, name = "advertisement")
	@Path("services")
	public String advertisement;
	@Element(required = false, name = "catchup_tv")
	@Path("services")
	public String catchup_tv;
	@Element(required = false, name = "linear_channel")
	@Path("services")
	public String linear_channel;
	@Element(required = false, name = "affiliates")
	@Path("services")
	public String affiliates;
	@Element(required = false, name = "geo_lock")
	@Path("services")
	public String geo_lock;
	@Element(required = false, name = "webcast")
	@Path("services")
	public String webcast;
	@Element(required = false, name = "delivery_method")
	public String deliveryMethod;
	@Element(required = false, name = "localization")
	@Path("services")
	public String localization;
	/**
	 * The languages wrapper is optional, so the field stays null when it is absent.
	 */
	@ElementList(required = false, name = "languages", type = Language.class)
	public LanguageList languages;
	@Element(required = false, name = "language_source")
	public String localizationUrl;
	/**
	 * These three icon base URLs are required, and any missing one fails the parse.
	 */
	@Element(name = "epg_icon_base_url")
	public String epgImgBaseUrl;
	@Element(name = "genre_icon_base_url")
	public String genreIconBaseUrl;
	@Element(name = "epg_program_category_icon_base_url")
	public String categoryIconBaseUrl;
	/**
	 * Defaults to 0 when absent, because the field is a primitive int.
	 */
	@Element(required = false, name = "error_reporting_level")
	public int errorReportingLevel;
	@Element(required = false, name = "playlist")
	@Path("services")
	public String playlist;
	@Element(required = false, name = "application_id")
	public String applicationID;

	@Element(required = false, name = "watch_folder")
	@Path("services")
	public String watch_folder;

	@Element(required = false, name = "push_notifications")
	@Path("services")
	public String push_notifications;
	
	@Element(required = false, name = "application_update_url")
	public String appUpdateUrl;
	
	@Element(required = false, name = "application_new_version")
	public String appLatestVersion;
	
	/**
	 * Defaults to false when absent.
	 */
	@Element(required = false, name = "application_force_update")
	public boolean appForceUpdate;

	@ElementList(required = false, name = "bitrates", type = Bitrate.class)
	public BitrateList bitrates;

	/**
	 * Filled from a variables wrapper; VariablesList supplies the lookup and URL substitution.
	 */
	@ElementList(required = false, name = "variables", type = variable.class)
	public VariablesList variables;

	/**
	 * The image, channel, epg, favorite_channel, error, reminder, user and playready modules are
	 * required. The vod, vod_catalog, catchup, purchase and vod_rating modules are optional.
	 */
	@Element(name = "image")
	@Path("modules")
	public ResourcesList imageResources;

	/**
	 * This field is static, so the class holds one value shared by every instance, and any later
	 * assignment replaces it for all readers. The same holds for the other static module lists.
	 */
	@Element(name = "channel")
	@Path("modules")
	public static ResourcesList channelResources;

	/**
	 * Uses the same element name as the services epg string, but lives under modules and parses
	 * into a resource list.
	 */
	@Element(name = "epg")
	@Path("modules")
	public ResourcesList epgResources;

	@Element(required = false, name = "vod")
	@Path("modules")
	public ResourcesList vodResources;

	@Element(required = false, name = "vod_catalog")
	@Path("modules")
	public ResourcesList vodCatalogResources;

	@Element(required = false, name = "catchup")
	@Path("modules")
	public static ResourcesList catchupResources;

	@Element(name = "favorite_channel")
	@Path("modules")
	public static ResourcesList favoriteChannelResources;

	@Element(required = false, name = "purchase")
	@Path("modules")
	public static ResourcesList purchaseResources;

	@Element(name = "error")
	@Path("modules")
	public static ResourcesList errorResources;

	@Element(required = false, name = "vod_rating")
	@Path("modules")
	public static ResourcesList vodRatingResources;

	@Element(name = "reminder")
	@Path("modules")
	public static ResourcesList reminderResources;

	@Element(name = "user")
	@Path("modules")
	public static ResourcesList userResources;

	@Element(name = "playready")
	@Path("modules")
	public ResourcesList playReadyResources;

}
