/*
 * Exposes the app's server calls as static methods, grouped into nested classes by server area,
 * all sending through one shared RestClient. Each method builds query parameters, an XML body
 * bound by Simple XML annotations, or both, and passes the caller's handler along for the
 * asynchronous reply. URLs come from two sources: fixed paths built as baseUrl + "/" + action, and
 * named entries looked up in the resource lists of IdentifyResponse. The looked-up calls send
 * nothing when no entry matches. Most methods need init() to have run first, while Error keeps a
 * queue of pending reports between calls and Database holds the database URL between calls.
 */
package co.quarevio.hometv.rest;

import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.response.BinaryResponseHandler;
import co.quarevio.hometv.rest.response.HeadResponseHandler;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.resource;
import co.quarevio.hometv.utilities.Utilities;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Only static members; every group that sends a request shares the single restClient set by
 * init().
 */
public final class SpectarRestClient {
    /**
     * Null until init() runs; most groups call it without a null check, so calling them before
     * init() throws a NullPointerException, while Channel and Error check for null and skip the
     * call.
     */
    private static RestClient restClient;

    /**
     * Null-safe: before init() this does nothing.
     */
    public static void reinitClients() {
        if (restClient != null)
            restClient.reinitClient();
    }

    public static void init() {
        // The base comes from the hometv.api system property, falling back to the production
        // constant, and "client_api.php" is appended directly, so an override must end with '/' or
        // the two parts run together.
        restClient = new RestClient(App.getContext(), System.getProperty("hometv.api", PRODUCTION_API_URL) + "client_api.php", 2);
    }

	private static final String PRODUCTION_API_URL = "https://api.example/";
	private static final String NEW_API_URL = "http://beta.example/";
	private static final String OLD_API_URL = "http://gamma.example/";
    private static final String HT_URL = "http://alpha.example/";

    /**
     * Returns the built-in constant even when the hometv.api property has changed the base used by
     * init().
     */
    public static String getProductionApiUrl() {
        return PRODUCTION_API_URL;
    }

    public static String getImageProcessingUrl() {
        // Needs init() first; the path is appended to whatever base the client reports.
        return restClient.getAPIUrl() + "client_api.php/image/transform/";
    }

    public static class Weather {
        /**
         * Read once when the class loads, so later changes to the hometv.weather property are not
         * seen.
         */
        public static final String url = System.getProperty("hometv.weather", "http://vrijeme.hr/hrvatska_n.xml");

        public static void get(AsyncHttpResponseHandler responseHandler) {
            // Uses the underlying async client directly, bypassing RestClient's own get helpers,
            // so the full URL is used as is.
            restClient.getAsyncClient().get(url, responseHandler);
        }
    }

    public static class EPGCategory {
        public static final String baseUrl = "/epg_program_category";

        public static void list(@Required String sessionId, @Required String accessToken,
                                @Required long id, @Required String name,
                                AsyncHttpResponseHandler responseHandler) {
            // The varargs constructor pairs its arguments in order as key then value, so the
            // session and token become query parameters next to id and name.
            RequestParams requestParams = new RequestParams("session_id", sessionId,
                    "access_token", accessToken);

            requestParams.put("id", String.valueOf(id));
            requestParams.put("name", name);

            // The fixed path here is "/epg_program_category/list", built by urlForAction below.
            restClient.get(urlForAction("list"), requestParams, responseHandler);
        }

        /**
         * Joins the group's base path and the action, e.g. "list" gives
         * "/epg_program_category/list".
         */
        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }
    }

    public static class Catchup {
        private static final String baseUrl = "/catchup";

        /**
         * Only the programme and channel ids go into the query; the session and token arguments
         * are not added to it. The request goes out only when the identify data lists a catchup
         * "list" resource.
         */
        public static void byID(@Required String sessionId, @Required String accessToken, long programmeId, long channelId,
                                AsyncHttpResponseHandler responseHandler) {

            RequestParams requestParams = new RequestParams("epg_program_id", String.valueOf(programmeId));
            requestParams.put("channel_id", String.valueOf(channelId));

            String url = urlForServiceAction("list");

            // An empty URL means no matching resource was found; the request is then skipped and
            // the handler is never called.
            if (!url.isEmpty()) {
                restClient.get(true, AppData.parseUrl(url), requestParams, responseHandler);
            }
        }

        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }

        /**
         * Scans the catchup resources in order and returns the value of the first entry whose name
         * matches ignoring case, e.g. "list" matches "LIST"; later duplicates are ignored, and ""
         * comes back when nothing matches.
         */
        private static String urlForServiceAction(String actionName) {
            String url = "";

            // Depends on IdentifyResponse already holding the resource lists from an earlier
            // identify exchange.
            for (resource r : IdentifyResponse.catchupResources.resources) {
                if (r.resourceName.equalsIgnoreCase(actionName)) {
                    url = r.resourceValue;
                    break;
                }
            }

            return url;
        }

    }

    public static class EPG {
        private static final String baseUrl = "/epg";

        public static void list(@Required String sessionId, @Required String accessToken, long programmeId,
                                long channelId, long start, long stop, String title,
                                String subtitle, String category, int year,
                                AsyncHttpResponseHandler responseHandler) {

            RequestParams requestParams = new RequestParams("session_id", sessionId, "access_token", accessToken);

            requestParams.put("id", String.valueOf(programmeId));
            requestParams.put("channel_id", String.valueOf(channelId));

            // Both bounds are converted to UTC text using a pattern that yields 14 digits, from
            // year down to seconds, with no separators.
            requestParams.put("start", Utilities.getUTCTime(start, "yyyyMMddHHmmss"));
            requestParams.put("stop", Utilities.getUTCTime(stop, "yyyyMMddHHmmss"));

            requestParams.put("title", title);
            requestParams.put("subtitle", subtitle);
            requestParams.put("category", category);
            // The year travels under the key "date", not "year".
            requestParams.put("date", String.valueOf(year));

            restClient.get(urlForAction("list"), requestParams, responseHandler);

        }

        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }
    }

    public static class FavouriteChannel {
        private static final String baseUrl = "/favorite_channel";

        public static void create(@Required long channelId, @Required String sessionId, @Required String accessToken,
                                  AsyncHttpResponseHandler responseHandler) {
            // Local class used only as the XML body; Simple XML writes channelId as a channel_id
            // element.
            @Root
            class Request {
                @Element(name = "channel_id")
                private long channelId;

                public Request(long channelId) {
                    this.channelId = channelId;
                }
            }

            Request requestData = new Request(channelId);

            String url = urlForServiceAction("create");

            if (!url.isEmpty()) {
                // POSTs the XML body to the looked-up URL; with no "create" entry nothing is sent.
                restClient.post(AppData.parseUrl(url), requestData, responseHandler, true);
            }
        }

        public static void delete(@Required long channelId, @Required String sessionId, @Required String accessToken,
                                  AsyncHttpResponseHandler responseHandler) {
            // Unlike create, which puts the channel id in an XML body, delete sends it as a URL
            // parameter.
            RequestParams urlParams = new RequestParams();
            urlParams.put("channel_id", String.valueOf(channelId));

            String url = urlForServiceAction("delete");

            if (!url.isEmpty()) {
                restClient.delete(AppData.parseUrl(url), urlParams, responseHandler, true);
            }
        }

        /**
         * No parameters; the session and token are not added to the request.
         */
        public static void list(@Required String sessionId, @Required String accessToken,
                                AsyncHttpResponseHandler responseHandler) {

            String url = urlForServiceAction("list");

            if (!url.isEmpty()) {
                restClient.get(AppData.parseUrl(url), null, responseHandler, true);
            }
        }

        /**
         * Same first-match, case-insensitive lookup, over the favourite-channel resources.
         */
        private static String urlForServiceAction(String actionName) {
            String url = "";

            for (resource r : IdentifyResponse.favoriteChannelResources.resources) {
                if (r.resourceName.equalsIgnoreCase(actionName)) {
                    url = r.resourceValue;
                    break;
                }
            }

            return url;
        }
    }

    public static class Reminder {
        private static final String baseUrl = "/reminder";

        public static void create(@Required String sessionId, @Required String accessToken,
                                  @Required long programmeId, @Required long channelId,
                                  AsyncHttpResponseHandler responseHandler) {

            @Root
            class Request {
                /**
                 * Simple XML emits exactly this tag name, so the server field must be spelled
                 * "programe_id" for the value to be read.
                 */
                @Element(name = "programe_id")
                private long programmeId;

                @Element(name = "channel_id")
                private long channelId;


                public Request(@Required long programmeId, long channelId) {
                    this.programmeId = programmeId;
                    this.channelId = channelId;
                }
            }

            Request requestData = new Request(programmeId, channelId);

            String url = urlForServiceAction("create");

            if (!url.isEmpty()) {
                restClient.post(AppData.parseUrl(url), requestData, responseHandler, true);
            }
        }

        public static void delete(@Required long reminderId, @Required String sessionId, @Required String accessToken,
                                  AsyncHttpResponseHandler responseHandler) {
            RequestParams urlParams = new RequestParams();
            // The reminder to delete is named by the "id" URL parameter.
            urlParams.put("id", String.valueOf(reminderId));

            String url = urlForServiceAction("delete");

            if (!url.isEmpty()) {
                restClient.delete(AppData.parseUrl(url), urlParams, responseHandler, true);
            }
        }

        public static void list(long reminderId, @Required String sessionId, @Required String accessToken,
                                AsyncHttpResponseHandler responseHandler) {
            RequestParams urlParams = new RequestParams();
            // The "id" parameter is always sent, even for 0, so the server receives whatever
            // number the caller passes.
            urlParams.put("id", String.valueOf(reminderId));

            String url = urlForServiceAction("list");

            if (!url.isEmpty()) {
	            restClient.get(AppData.parseUrl(url), urlParams, responseHandler, true);
            }
        }

        private static String urlForServiceAction(String actionName) {
            String url = "";

            // First-match, case-insensitive lookup over the reminder resources; "" when absent.
            for (resource r : IdentifyResponse.reminderResources.resources) {
                if (r.resourceName.equalsIgnoreCase(actionName)) {
                    url = r.resourceValue;
                    break;
                }
            }

            return url;
        }
    }

    public static class User {
        private static final String baseUrl = "/user";

        public static APIRequest action(String actionName) {
            // Builds a request object for the fixed "/user/..." path rather than a looked-up
            // resource URL.
            return APIRequest.forAction(User.class, actionName, urlForAction(actionName));
        }

        public static void login(@Required String sessionId, @Required String username,
                                 @Required String password, AsyncHttpResponseHandler responseHandler) {
            @Root
            class Request {
                @Element
                private String username;

                @Element
                private String password;

                public Request(@Required String username, @Required String password) {
                    this.username = username;
                    this.password = password;
                }
            }

            // Username and password are carried in the XML body, not in the query string.
            Request requestData = new Request(username, password);

            String url = urlForServiceAction("login");

            if (!url.isEmpty()) {
                restClient.post(AppData.parseUrl(url), null, requestData, responseHandler, true);
            }
        }

        public static void logout(@Required String sessionId, AsyncHttpResponseHandler responseHandler) {
            String url = urlForServiceAction("logout");

            if (!url.isEmpty()) {
                // A null handler is replaced with a plain AsyncHttpResponseHandler, so callers may
                // fire logout and ignore the reply.
                restClient.post(AppData.parseUrl(url), null, responseHandler != null ? responseHandler : new AsyncHttpResponseHandler(), true);
            }
        }

        public static void profile(@Required String sessionId, @Required String accessToken,
                                   XMLResponseHandler responseHandler) {
            String url = urlForServiceAction("profile");

            if (!url.isEmpty()) {
                // The reply goes to an XMLResponseHandler, which is narrower than the handler type
                // the other calls accept.
                restClient.get(true, AppData.parseUrl(url), null, responseHandler);
            }
        }

        public static void update(@Required String sessionId, @Required String accessToken,
                                  @Required long profileId, boolean use3g, long bitrate,
                                  boolean usePushNotifications, boolean forceFullscreen,
                                  AsyncHttpResponseHandler responseHandler) {
            // The profile id, session and token go in the URL, and the settings go in the XML body
            // below.
            RequestParams urlParams = new RequestParams("id", profileId,
                    "session_id", sessionId,
                    "access_token", accessToken);

            @Root
            class Request {
                @Element(name = "use_mobile_networks")
                private int use3g;

                @Element(name = "bitrate")
                private long bitrate;

                @Element(name = "push_notifications")
                private int usePushNotifications;

                @Element(name = "application_language")
                private String appLanguage;

                @Element(name = "active_filters")
                private String activeFilters;

                @Element(name = "picture_format")
                private String pictureFormat;

                /**
                 * The server fields take 1 or 0 rather than true or false, e.g. use3g true becomes
                 * use_mobile_networks 1.
                 */
                private int bool2int(boolean bool) {
                    return bool ? 1 : 0;
                }

                Request(boolean use3g, long bitrate, boolean usePushNotifications, boolean forceFullscreen) {
                    this.use3g = bool2int(use3g);
                    this.bitrate = bitrate;
                    this.usePushNotifications = bool2int(usePushNotifications);
                    // Read when the body is built, so the language stored under "app-lang" at call
                    // time is sent, or "en" if none is stored.
                    this.appLanguage = App.getStorage().readString("app-lang", "en");
                    // The active filters are taken at construction time, together with the other
                    // settings.
                    this.activeFilters = FiltersHelper.getActiveFilters();
                    // The flag picks between the two accepted picture_format strings,
                    // "full_screen" and "original".
                    if (forceFullscreen) {
                        this.pictureFormat = "full_screen";
                    } else {
                        this.pictureFormat = "original";
                    }
                }
            }

            Request requestData = new Request(use3g, bitrate, usePushNotifications, forceFullscreen);

            // update, updateBitrate and updateFilters all PUT to the same "update" resource; this
            // one sends the full settings body, while the other two send a single element.
            String url = urlForServiceAction("update");

            if (!url.isEmpty()) {
                restClient.put(AppData.parseUrl(url), urlParams, requestData, responseHandler, true);
            }
        }

        public static void updateBitrate(@Required String sessionId, @Required String accessToken,
                                         @Required long profileId, @Required int bitRate,
                                         AsyncHttpResponseHandler responseHandler) {
            RequestParams urlParams = new RequestParams("id", profileId,
                    "session_id", sessionId,
                    "access_token", accessToken);

            @Root
            class Request {
                @Element(name = "bitrate")
                private int bitrate;

                Request(int bitRate) {
                    this.bitrate = bitRate;
                }
            }

            // This body holds only the bitrate element, so only that setting is included in the
            // request.
            Request requestData = new Request(bitRate);

            Log.d("bitrate", "bitrate: " + String.valueOf(bitRate));

            String url = urlForServiceAction("update");

            if (!url.isEmpty()) {
                restClient.put(AppData.parseUrl(url), urlParams, requestData, responseHandler, true);
            }
        }

        public static void updateFilters(@Required String sessionId, @Required String accessToken,
                                         @Required long profileId, AsyncHttpResponseHandler responseHandler) {
            RequestParams urlParams = new RequestParams("id", profileId,
                    "session_id", sessionId,
                    "access_token", accessToken);

            @Root
            class Request {
                @Element(name = "active_filters")
                private String activeFilters;

                Request() {
                    this.activeFilters = FiltersHelper.getActiveFilters();
                }
            }

            Request requestData = new Request();

            // The log line calls getActiveFilters again, separately from the value already stored
            // in the body.
            Log.d("filters", "filters: " + FiltersHelper.getActiveFilters());

            String url = urlForServiceAction("update");

            if (!url.isEmpty()) {
                restClient.put(AppData.parseUrl(url), urlParams, requestData, responseHandler, true);
            }
        }

        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }

        private static String urlForServiceAction(String actionName) {
            String url = "";

            // First-match, case-insensitive lookup over the user resources; an empty result makes
            // every caller above skip its request.
            for (resource r : IdentifyResponse.userResources.resources) {
                if (r.resourceName.equalsIgnoreCase(actionName)) {
                    url = r.resourceValue;
                    break;
                }
            }

            return url;
        }
    }

    public static class Config {
        private static final String baseUrl = "/config";

        public static APIRequest action(String actionName) {
            // Logs the path and the action name before the request object is built.
            Log.d("SERVICE_TST", urlForAction(actionName));
            Log.d("SERVICE_TST", actionName);
            return APIRequest.forAction(Config.class, actionName, urlForAction(actionName));
        }

        /**
         * A method of 0 POSTs the full OldRequest to the fixed "/config/identify" path, and any
         * other value PUTs the same body there.
         */
        public static void oldIdentify(@Required int method, @Required String playerId,
                                       @Required String playerVer, String device,
                                       String deviceVersion, String os, String osVer,
                                       String apiVer, @Required String UUID,
                                       String screenResolution,
                                       @Required int screenWidth, @Required int screenHeight,
                                       @Required int screenDPI, @Required boolean HWdecoding,
                                       @Required int deviceStorageCapacity, @Required int deviceRAMmemory,
                                       @Required int deviceStorageFree,
                                       AsyncHttpResponseHandler responseHandler) {

            OldRequest requestData = new OldRequest(playerId, playerVer, device,
                    deviceVersion, os, osVer, apiVer, UUID, screenResolution, screenWidth, screenHeight,
                    screenDPI, HWdecoding, deviceStorageCapacity, deviceRAMmemory, deviceStorageFree);

	        if (method == 0) {
		        restClient.post(urlForAction("identify"), requestData, responseHandler);
	        } else { // PUT
		        restClient.put(urlForAction("identify"), requestData, responseHandler);
	        }
        }

        public static void identify(@Required int method, @Required String appPubId,
                                    String timezone, String deviceModel,
                                    String os, String osVer, String apiVer,
                                    @Required String appVersion,
                                    @Required String pushNotificationToken, String UUID,
                                    @Required int screenWidth, @Required int screenHeight,
                                    @Required int screenDpiX, @Required int screenDpiY,
                                    @Required boolean HWdecoding,
                                    @Required long deviceStorageCapacity, @Required long deviceStorageFree,
                                    @Required long deviceMemoryCapacity, @Required long deviceMemoryFree,
                                    AsyncHttpResponseHandler responseHandler) {

            // uuid is a required element in Request, so a null UUID is replaced with "" before
            // serialization.
            Request requestData = new Request(appPubId, timezone, deviceModel,
                    os, osVer, apiVer, appVersion, pushNotificationToken,
                    UUID != null ? UUID : "", screenWidth, screenHeight,
                    screenDpiX, screenDpiY, HWdecoding,
                    deviceStorageCapacity, deviceStorageFree, deviceMemoryCapacity, deviceMemoryFree);

            // With method 0 only the publication id and the raw UUID are POSTed; any other value,
            // e.g. 1, PUTs the full device description built above.
            if (method == 0) {
                restClient.post(urlForAction("identify"), new POSTRequest(appPubId, UUID), responseHandler);
            } else { // PUT

                restClient.put(urlForAction("identify"), requestData, responseHandler);
            }
        }

        public static void checkUUID(String appPubId, String UUID, AsyncHttpResponseHandler responseHandler) {
            // PUTs the same two-field body that identify POSTs for method 0.
            restClient.put(urlForAction("identify") , new POSTRequest(appPubId, UUID), responseHandler);
        }

        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }

        /**
         * Serialized with a <request> root; os, os_version and api_version may be null, since they
         * are marked not required, while the other elements are required.
         */
        @Root(name = "request")
        private static class Request {
            @Element(name = "application_publication_id")
            private String appPubId;

            @Element(name = "timezone")
            private String timezone;

            @Element(name = "device_model_string_id")
            private String deviceModel;

            @Element(name = "os", required = false)
            private String os;

            @Element(name = "os_version", required = false)
            private String osVer;

            @Element(name = "api_version", required = false)
            private String apiVer;

            @Element(name = "application_version")
            private String appVersion;

            @Element(name = "push_notification_token")
            private String pushNotificationToken;

            @Element(name = "uuid")
            private String UUID;

            @Element(name = "screen_width")
            private int screenWidth;

            @Element(name = "screen_height")
            private int screenHeight;

            @Element(name = "screen_dpi_x")
            private int screenDpiX;

            @Element(name = "screen_dpi_y")
            private int screenDpiY;

            @Element(name = "hardware_decoding")
            private boolean HWdecoding;

            /**
             * Storage and memory sizes are long here, whereas OldRequest uses int.
             */
            @Element(name = "device_storage_capacity")
            private long deviceStorageCapacity;

            @Element(name = "device_storage_free")
            private long deviceStorageFree;

            @Element(name = "device_memory_capacity")
            private long deviceMemoryCapacity;

            @Element(name = "device_memory_free")
            private long deviceMemoryFree;


            public Request(@Required String appPubId, String timezone, String deviceModel,
                           String os, String osVer, String apiVer, @Required String appVersion,
                           @Required String pushNotificationToken, @Required String UUID,
                           @Required int screenWidth, @Required int screenHeight,
                           @Required int screenDpiX, @Required int screenDpiY, @Required boolean HWdecoding,
                           @Required long deviceStorageCapacity, @Required long deviceStorageFree,
                           @Required long deviceMemoryCapacity, @Required long deviceMemoryFree
                           ) {
                this.appPubId = appPubId;
                this.timezone = timezone;
                this.deviceModel = deviceModel;
                this.os = os;
                this.osVer = osVer;
                this.apiVer = apiVer;
                this.appVersion = appVersion;
                this.pushNotificationToken = pushNotificationToken;
                this.UUID = UUID;
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.screenDpiX = screenDpiX;
                this.screenDpiY = screenDpiY;
                this.HWdecoding = HWdecoding;
                this.deviceStorageCapacity = deviceStorageCapacity;
                this.deviceStorageFree = deviceStorageFree;
                this.deviceMemoryCapacity = deviceMemoryCapacity;
                this.deviceMemoryFree = deviceMemoryFree;
            }


        }

        @Root(name="request")
        private static class SimpleRequest {
            @Element(name = "application_publication_id")
            private String appPubId;

            public SimpleRequest(@Required String appPubId) {
                this.appPubId = appPubId;
            }


        }

        @Root(name = "request")
        private static class POSTRequest {
            @Element(name = "application_publication_id")
            private String appPubId;

            /**
             * With no name given, the element takes the field name, uuid.
             */
            @Element
            private String uuid;

            public POSTRequest(@Required String appPubId, String uuid) {
                this.appPubId = appPubId;
                this.uuid = uuid;
            }


        }

        @Root(name = "request")
        private static class OldRequest {
            @Element(name = "player_id")
            private String playerId;

            @Element(name = "player_version")
            private String playerVer;

            @Element(name = "device", required = false)
            private String device;

            @Element(name = "device_version", required = false)
            private String deviceVersion;

            @Element(name = "os", required = false)
            private String os;

            @Element(name = "os_version", required = false)
            private String osVer;

            @Element(name = "api_version", required = false)
            private String apiVer;

            @Element(name = "uuid")
            private String UUID;

            @Element(name = "screen_resolution", required = false)
            private String screenResolution;

            @Element(name = "screen_w")
            private int screenWidth;

            @Element(name = "screen_h")
            private int screenHeight;

            @Element(name = "screen_dpi")
            private int screenDPI;

            @Element(name = "hardware_decoding")
            private boolean HWdecoding;

            /**
             * Declared int, so the caller's storage and RAM figures must fit in an int range.
             */
            @Element(name = "device_storage_capacity")
            private int deviceStorageCapacity;

            @Element(name = "device_ram_memory")
            private int deviceRAMmemory;

            @Element(name = "device_storage_free")
            private int deviceStorageFree;

            public OldRequest(@Required String playerId, @Required String playerVer, String device,
                              String deviceVersion, String os, String osVer, String apiVer, @Required String UUID,
                              String screenResolution, @Required int screenWidth, @Required int screenHeight,
                              @Required int screenDPI, @Required boolean HWdecoding,
                              @Required int deviceStorageCapacity, @Required int deviceRAMmemory,
                              @Required int deviceStorageFree) {
                this.playerId = playerId;
                this.playerVer = playerVer;
                this.device = device;
                this.deviceVersion = deviceVersion;
                this.os = os;
                this.osVer = osVer;
                this.apiVer = apiVer;
                this.UUID = UUID;
                this.screenResolution = screenResolution;
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.screenDPI = screenDPI;
                this.HWdecoding = HWdecoding;
                this.deviceStorageCapacity = deviceStorageCapacity;
                this.deviceRAMmemory = deviceRAMmemory;
                this.deviceStorageFree = deviceStorageFree;
            }


        }

    }

    public static class Channel {
        private static final String baseUrl = "/channel";

        public static APIRequest action(String actionName) {
            // Logs the fixed channel path for the action before building the request.
            Log.d("EPG_SERVICE", urlForAction(actionName));
            return APIRequest.forAction(Channel.class, actionName, urlForAction(actionName));
        }

        /**
         * Sends the delivery method as "dm" along with the channel id, number and name, all as
         * query parameters.
         */
        public static void home(@Required String sessionId, @Required String accessToken,
                                String deliverMethod, long channelId, int channelNumber,
                                String channelName, AsyncHttpResponseHandler responseHandler) {

            RequestParams requestParams = new RequestParams();
            requestParams.put("session_id", sessionId);
            requestParams.put("access_token", accessToken);
            requestParams.put("dm", deliverMethod);
            requestParams.put("id", String.valueOf(channelId));
            requestParams.put("number", String.valueOf(channelNumber));

            requestParams.put("name", channelName);

            String url = urlForServiceAction("home");

            // Unlike most groups, this also checks restClient, so before init() the call is
            // skipped without an exception.
            if (!url.isEmpty() && restClient != null) {
                restClient.get(true, AppData.parseUrl(url), requestParams, responseHandler);
            }
        }

        /**
         * Same parameters as home, sent to the "list" resource instead.
         */
        public static void list(@Required String sessionId, @Required String accessToken,
                                String deliverMethod, long channelId, int channelNumber,
                                String channelName, AsyncHttpResponseHandler responseHandler) {

            RequestParams requestParams = new RequestParams();
            requestParams.put("session_id", sessionId);
            requestParams.put("access_token", accessToken);
            requestParams.put("dm", deliverMethod);
            requestParams.put("id", String.valueOf(channelId));
            requestParams.put("number", String.valueOf(channelNumber));
            requestParams.put("name", channelName);

            String url = urlForServiceAction("list");

            if (!url.isEmpty() && restClient != null) {
                restClient.get(true, AppData.parseUrl(url), requestParams, responseHandler);
            }
        }

        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }

        private static String urlForServiceAction(String actionName) {
            String url = "";

            // First-match, case-insensitive lookup over the channel resources.
            for (resource r : IdentifyResponse.channelResources.resources) {
                if (r.resourceName.equalsIgnoreCase(actionName)) {
                    url = r.resourceValue;
                    break;
                }
            }

            return url;
        }
    }

    public static class Error {
        @Root(name = "request")
        public static class Request {
            @Element
            @Path("error")
            private int level;

            @Element
            @Path("error")
            private String description;

            /**
             * Nullable and not required, so a report made without a channel simply has no
             * channel_id element.
             */
            @Element(name = "channel_id", required = false)
            @Path("error")
            private Long channelId;

            @Element
            @Path("error")
            private String datetime;

            @Element(name = "internet_connection_type")
            @Path("error")
            private String netConnectionType;

            @Element(name = "mobile_data_connection")
            @Path("error")
            private String mobileDataConnectionType;

            @Element
            @Path("error")
            private String trace;


            /**
             * Time, connection type and trace are captured here, when the report is created, not
             * when it is finally sent.
             */
            public Request(Long channelId, int level, String description, StackTraceElement[] stacktrace) {
                this.level = level;
                this.description = description;
                this.channelId = channelId;

                // Converts milliseconds to whole seconds before formatting, e.g. 12345678 ms
                // becomes 12345 s, with the fraction dropped.
                this.datetime = Utilities.getLocalTime(System.currentTimeMillis() / 1000L, "yyyy-MM-dd HH:mm:ss z");

                Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(App.getContext());

                this.netConnectionType = connectionStatus.getString();
                this.mobileDataConnectionType = connectionStatus.getDetailsString();


                // Starting from "" means an empty stack gives an empty trace; otherwise each frame
                // is followed by a newline, so frames a and b give "a\nb\n".
                this.trace = "";

                for (StackTraceElement ste : stacktrace) {
                    this.trace += ste.toString() + '\n';
                }


            }

            public Request(int level, String description, StackTraceElement[] stacktrace) {
                // Delegates with a null channel id, which leaves out channel_id.
                this(null, level, description, stacktrace);
            }
        }

        /**
         * Maps the eight names to the numbers 0 through 7 in declared order, with EMERG lowest;
         * only the number is sent, via toInt().
         */
        public enum Level {
            EMERG(0),
            ALERT(1),
            CRIT(2),
            ERR(3),
            WARNING(4),
            NOTICE(5),
            INFO(6),
            DEBUG(7);

            private int level;

            Level(int val) {
                this.level = val;
            }

            int toInt() {
                return level;
            }
        }

        /**
         * Holds reports that have not been sent yet: new ones before the drain, ones kept when no
         * URL is known, and failures moved back after a drain.
         */
        public static Queue<Request> reportsQueue = new ArrayDeque<>();
        /**
         * Filled by the onFailure callbacks and emptied into reportsQueue at the end of
         * reportException.
         */
        private static ArrayList<Request> failedRequests = new ArrayList<>();

        private static final String baseUrl = "/error";

        /**
         * Each call queues its report, then tries to send everything pending, so earlier unsent
         * reports go out again with the new one. The caller's responseHandler is not attached to
         * any of the posts.
         */
        public static void reportException(Long channelId, @Required Level level, @Required String description,
                                           @Required StackTraceElement[] stacktrace, AsyncHttpResponseHandler responseHandler) {

            Request reportRequest = new Request(channelId, level.toInt(), description, stacktrace);

            // Queued before the URL lookup, so a report stays pending even when the error resource
            // is not known yet.
            reportsQueue.offer(reportRequest);


            String url = urlForServiceAction("report_exception");

            // With no "report_exception" resource the drain is skipped, and all reports stay
            // queued for a later call.
            if (!url.isEmpty()) {
                while (!reportsQueue.isEmpty()) {
                    final Request report = reportsQueue.poll();

                    // With no client, the report has already been polled, so it leaves the queue
                    // without being sent.
                    if (restClient != null) {
                        restClient.post(AppData.parseUrl(url), report, new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // report is the final local captured for this post, so a failure
                                // records that exact report for resending.
                                failedRequests.add(report);
                            }
                        }, true);
                    }
                }

                // Posts finish asynchronously, so a failure reported after this point stays in
                // failedRequests until the next call moves it back into the queue.
                reportsQueue.addAll(failedRequests);
                failedRequests.clear();
            }
        }

        private static String urlForAction(String actionName) {
            return baseUrl + "/" + actionName;
        }

        private static String urlForServiceAction(String actionName) {
            String url = "";

            for (resource r : IdentifyResponse.errorResources.resources) {
                if (r.resourceName.equalsIgnoreCase(actionName)) {
                    url = r.resourceValue;
                    break;
                }
            }

            return url;
        }

    }

    public static class Database {
        /**
         * Null until setURL runs or getDBName copies AppData.dbUrl into it.
         */
        private static String dbUrl = null;

        public static String getDbUrl() {
            return dbUrl;
        }

        /**
         * Stores the URL cut before its last ".zip", e.g. "files/tv.db.zip" becomes "files/tv.db".
         */
        public static void setURL(String url) {
            dbUrl = url;
            try {
                // Without ".zip", lastIndexOf returns -1 and substring throws, so the catch keeps
                // the whole URL; a null url makes the catch store null.
                dbUrl = url.substring(0, url.lastIndexOf(".zip"));
            } catch (Exception e) {
                dbUrl = url;
            }
        }

        /**
         * Falls back to AppData.dbUrl on first use, and that value is kept for later calls.
         */
        public static String getDBName() {
            if (dbUrl == null) {
                dbUrl = AppData.dbUrl;
            }
            // Returns the text after the last '/', e.g. "files/tv.db" gives "tv.db"; with no '/'
            // the index becomes 0 and the whole string is returned; with no URL it returns "".
            return dbUrl == null ? "" : dbUrl.substring(dbUrl.lastIndexOf('/') + 1);
        }

        /**
         * Sends a HEAD request to dbUrl; when dbUrl is null nothing is sent, and a prior getDBName
         * call may fill it from AppData.
         */
        public static void check(HeadResponseHandler responseHandler) {
            if (dbUrl != null) {
                restClient.head(dbUrl, responseHandler);
            }
        }

        public static void download(BinaryResponseHandler responseHandler) {
            if (dbUrl != null) {
                // The download is given the handler held inside the BinaryResponseHandler rather
                // than the wrapper itself.
                restClient.download(dbUrl, responseHandler.getHandler());
            }
        }

    }
}
