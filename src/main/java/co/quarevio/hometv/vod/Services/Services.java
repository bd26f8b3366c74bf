/*
 * Static entry point for the VOD catalog, purchase and rating requests, all sharing one RestClient
 * created at class load with three retries. Catalog lookups build their URL from AppData bases or
 * from caller-supplied paths. Purchase and rating calls look up the action's URL by name in the
 * resource lists held by IdentifyResponse, append "/format/json" and pass it through
 * AppData.parseUrl. Nearly every request is wrapped in JSONHttpResponseMiddleware so results are
 * logged before reaching the caller, and one lazily built Gson maps only fields that carry
 * @SerializedName.
 */
package co.quarevio.hometv.vod.Services;

import android.content.Context;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.resource;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

public class Services {

    public static final String TAG = "JSONmiddleware";

    private static final String BASE_URL = "http://catalog.tvservice.example/";
    private static com.google.gson.Gson gson;
    /**
     * Created when the class loads, so getBaseUrl and SpectarRestClient.getProductionApiUrl run on
     * the first use of Services; the 3 is the retry count.
     */
    protected static RestClient mRestClient = new RestClient(getBaseUrl(), 3);

    private static Exclude exclusion = new Exclude();

    /**
     * Builds one Gson on first call and reuses it; the same Exclude strategy is applied in both
     * directions, so unannotated fields are neither read from nor written to JSON.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().addDeserializationExclusionStrategy(exclusion).addSerializationExclusionStrategy(exclusion).create();
        }
        return gson;
    }

    public static String getBaseUrl() {
        return SpectarRestClient.getProductionApiUrl() + "client_api.php/";
    }

    /**
     * Gets categories from the API.
     *
     * @param handler Handler to be called when the calls ends.
     */
    public static void getCategories(JsonHttpResponseHandler handler) {

        // Without a structure URL the failure goes straight to the caller's handler with a null
        // Throwable, bypassing the middleware and its logging.
        if (AppData.getVodStructureBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }

        Log.d("URL_TEST", "CATEGORIES: " + AppData.getVodStructureBaseUrl());
        mRestClient.get(AppData.getVodStructureBaseUrl(), new JSONHttpResponseMiddleware(handler));

    }

    /**
     * Gets a category by its ID.
     *
     * @param categoryID Category ID.
     * @param handler    Handler to be called when the calls ends.
     */
    public static void getCategoryByID(int categoryID, JsonHttpResponseHandler handler) {

        if (AppData.getVodSearchBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }

        mRestClient.get(AppData.getVodSearchBaseUrl() + "/category_id/" + categoryID, new JSONHttpResponseMiddleware(handler));
    }

    public static void getCategoryByUrl(String url, JsonHttpResponseHandler handler) {

        // Unlike the ID lookups, no base-URL check is made; the given path only passes through
        // AppData.parseUrl.
        String parsedUrl = AppData.parseUrl(url);
        mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
    }

    public static void getVideoByID(int videoID, JsonHttpResponseHandler handler) {

        if (AppData.getVodSearchBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }

        mRestClient.get(AppData.getVodSearchBaseUrl() + "/video_id/" + videoID, new JSONHttpResponseMiddleware(handler));
    }

    public static void getVideoByUrl(String url, JsonHttpResponseHandler handler) {

        String parsedUrl = AppData.parseUrl(url);
        mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
    }

    public static void getVODByUrl(String url, JsonHttpResponseHandler handler) {
        String parsedUrl = AppData.parseUrl(url);
        mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
    }

    public static void getVODByTitle(String url, JsonHttpResponseHandler handler) {

        String parsedUrl = AppData.parseUrl(url);
        mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
    }


    // Purchase

    public static void getTransactions(JsonHttpResponseHandler handler) {
        String baseUrl = urlForServiceActionPurchase("transaction_log");
        // If "transaction_log" is not among the purchase resources the lookup returns "", and the
        // method returns without ever calling the handler.
        if (!baseUrl.isEmpty()) {

            String parsedUrl = AppData.parseUrl(baseUrl);
            // The format suffix is added after parseUrl here, whereas purchaseContent and the
            // rating calls append it before parsing.
            parsedUrl += "/format/json";

            mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
        }
    }

    public static void getPurchasedList(JsonHttpResponseHandler handler) {
        String baseUrl = urlForServiceActionPurchase("list");
        if (!baseUrl.isEmpty()) {

            String parsedUrl = AppData.parseUrl(baseUrl);
            parsedUrl += "/format/json";

            mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
        }
    }

    public static void getRatedList(JsonHttpResponseHandler handler) {
        String baseUrl = urlForServiceActionRating("list");
        if (!baseUrl.isEmpty()) {

            String parsedUrl = AppData.parseUrl(baseUrl);
            parsedUrl += "/format/json";

            mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
        }
    }

    public static void purchaseContent(Context context, String offerCode, JsonHttpResponseHandler handler) {
        String url = urlForServiceActionPurchase("create");
        if (!url.isEmpty()) {

            url += "/format/json";

            // Example: offer code "ABC" gives {"request":{"offer_code":"ABC"}}; the code is
            // inserted exactly as given.
            String puchaseJSON = "{\"request\":" +
                    "{\"offer_code\":" + "\"" + offerCode + "\"}}";

            StringEntity purchase;
            // If the entity cannot be built the request is dropped and the handler is never told.
            try {
                purchase = new StringEntity(puchaseJSON, "UTF-8");
            } catch (Exception e) {
                return;
            }
            String contentType = "application/json;UTF-8";

            String parsedUrl = AppData.parseUrl(url);
            mRestClient.post(context, parsedUrl, purchase, contentType, new JSONHttpResponseMiddleware(handler));
        }
    }

    /**
     * Gets the purchase options for a video.
     *
     * @param videoID Video ID.
     * @param handler Handler to be called when the calls ends.
     */
    public static void getPurchaseOptionsByVideoID(int videoID, JsonHttpResponseHandler handler) {
        String url = urlForServiceActionPurchase("content_buy_options");
        if (!url.isEmpty()) {
            String parsedUrl;
            // Example: video 42 gives the content_buy_options URL followed by
            // /video_id/42/format/json, which is then parsed.
            url += "/video_id/" + videoID + "/format/json";

            Log.d("PURCHASE_VOD", AppData.parseUrl(url));
            parsedUrl = AppData.parseUrl(url);
            mRestClient.get(parsedUrl, new JSONHttpResponseMiddleware(handler));
        }
    }

    /**
     * Sends the user rating for a VOD item to the backend.
     *
     * @param context Context for the request.
     * @param rating  Grade given by the user.
     * @param videoID Video ID.
     * @param handler Handler to be called when the calls ends.
     */
    public static void rateVideo(Context context, int rating, int videoID, AsyncHttpResponseHandler handler) {
        String url = urlForServiceActionRating("create");
        if (!url.isEmpty()) {

            url += "/format/json";

            // Example: rating 4 for video 12 gives {"request":{"video_id":"12", "grade":"4"}},
            // with both numbers sent as JSON strings.
            String ratingJSON = "{\"request\":" +
                    "{\"video_id\":" + "\"" + videoID + "\", \"grade\":" + "\"" + rating + "\"}}";

            StringEntity ratingEntity;
            try {
                ratingEntity = new StringEntity(ratingJSON, "UTF-8");
            }
            catch (Exception e) {
                return;
            }
            String contentType = "application/json;UTF-8";

            String parsedUrl = AppData.parseUrl(url);
            // Unlike the other calls, the handler is passed directly, so responses skip the
            // middleware's logging and any AsyncHttpResponseHandler type can be used.
            mRestClient.post(context, parsedUrl, ratingEntity, contentType, handler);
        }
    }

    private static String getSessionIdAccessTokenParams() {
        // Produces segments of the form /session_id/<id>/access_token/<token> from the current
        // AppData values; a null value is written as "null".
        return "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken;
    }


    /**
     * Debug method for when we need to print params.
     *
     * @param params  Params to print.
     * @param urlPart Service the params belong to.
     */
    private static void logParams(RequestParams params, String urlPart) {
        Log.i(TAG, urlPart + ": " + params.toString());
    }

    /**
     * Returns the value of the first purchase resource whose name matches the action ignoring
     * case, or "" when none matches; every caller skips its request on "".
     */
    private static String urlForServiceActionPurchase(String action) {
        String url = "";
        for (resource res : IdentifyResponse.purchaseResources.resources)
            if (res.resourceName.equalsIgnoreCase(action)) {
                url = res.resourceValue;
                break;
            }
        return url;
    }

    /**
     * Same first-match, case-insensitive lookup against the VOD rating resources.
     */
    private static String urlForServiceActionRating(String action) {
        String url = "";
        for (resource res : IdentifyResponse.vodRatingResources.resources)
            if (res.resourceName.equalsIgnoreCase(action)) {
                url = res.resourceValue;
                break;
            }
        return url;
    }

    public enum type {

    }

    static class Exclude implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> arg0) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            SerializedName a = f.getAnnotation(SerializedName.class);
            // Unannotated fields, such as VODVideoItem's parentState and
            // ParentalControl.ratingInt, are therefore never filled from or written to JSON.
            return a == null;
        }
    }

}
