/*
 * Describes a deferred HTTP call as a static request-making method, found by name, plus an
 * argument list, and runs it in execute or answers it from a response cache instead. A typical
 * chain is forAction, withParams, withHandler or setResponseHandler, cachedBy, then execute.
 * cachedBy registers a second request that shares the same Value holders for method and arguments,
 * so later withParams calls are seen by the cache entry too. On a cache miss the handler is added
 * as the last argument and the method is invoked by reflection.
 */
package co.quarevio.hometv.rest;

import android.util.Log;

import co.quarevio.hometv.cache.ResponseData;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.rest.response.RecyclingResponseHandler;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.utilities.Value;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class APIRequest {
    private static final String TAG = "APIRequest";
    private Value<Method> mRequestMaker = new Value<Method>();
    private Value<List<Object>> mRequestArgs = new Value<List<Object>>();
    private AsyncHttpResponseHandler handleOnce;
    private RecyclingResponseHandler mResponseHandler;
    private SpectarDataService mCachingService;
    private Value<ResponseData> mCachedResponse;
    private String mURL;

    /**
     * Called only from cachedBy. It keeps the caller's Value holders instead of creating new ones.
     */
    private APIRequest(Value<Method> method, Value<List<Object>> args, String url) {
        this.mRequestMaker = method;
        this.mRequestArgs = args;
        this.mURL = url;
        Log.d("URL_TEST", "BB " + this.mURL);
    }

    /**
     * Looks up the named static method of actionType through Utilities.getStaticMethod and stores
     * it in the existing holder.
     */
    private APIRequest(Class<?> actionType, String actionName, String url) {
        this.mURL = url;
        this.mRequestMaker.set(Utilities.getStaticMethod(actionType, actionName));
    }

    public static APIRequest forAction(Class<?> actionClass, String actionName, String url) {
        return new APIRequest(actionClass, actionName, url);
    }

    /**
     * When set, this handler replaces withHandler's as the argument appended on a cache miss.
     */
    public void setResponseHandler(AsyncHttpResponseHandler responseHandler) {
        handleOnce = responseHandler;
    }

    public APIRequest withHandler(RecyclingResponseHandler handler) {
        mResponseHandler = handler;

        return this;
    }

    public APIRequest withParams(Object... params) {
        mRequestArgs.set(new ArrayList(Arrays.asList(params)));

        return this;
    }

    /**
     * cacheDuration is in minutes and is converted to milliseconds, so 5 gives 300000. The product
     * is int arithmetic and overflows above 35791 minutes. A null service leaves the request
     * uncached.
     */
    public APIRequest cachedBy(SpectarDataService service, int cacheDuration) {
        if (service != null) {
            this.mCachingService = service;
            this.mCachedResponse = mCachingService.registerRequest(new APIRequest(mRequestMaker, mRequestArgs, mURL), cacheDuration * 60 * 1000);
        }

        return this;
    }

    @SuppressWarnings("serial")
    public boolean execute() {
        if (!Utilities.eachNotNull(mRequestMaker, mRequestArgs)) {
            return false;
        }

        // Goes to the network when no cache is configured or the cache holds no response yet.
        if (mCachingService == null || mCachedResponse == null || mCachedResponse.isNull()) {
            // The recycling handler is given the method and arguments before the call is made.
            if (mResponseHandler != null) {
                mResponseHandler.setRequestMaker(mRequestMaker.get());
                mResponseHandler.setRequestArgs(mRequestArgs.get());
            }

            // The arguments are the params followed by exactly one handler: handleOnce if set,
            // otherwise mResponseHandler. For example, withParams("a", 3) yields ["a", 3,
            // handler].
            List<Object> params = new ArrayList<Object>() {{
                if (handleOnce != null) {
                    addAll(mRequestArgs.get());
                    add(handleOnce);
                } else {
                    addAll(mRequestArgs.get());
                    add(mResponseHandler);
                }
            }};

            try {
                // The method is static, so the receiver is null. Any exception from spreading or
                // invoking is logged and reported as false.
                mRequestMaker.get().invoke(null, Utilities.spreadList(params, Object.class));
            } catch (Exception ex) {
                Log.e(TAG, "Error while invoking request maker: " + ex);

                return false;
            }

            return true;
        } else {
            // Dispatches the object returned by deepClone, not the cached object itself.
            ResponseData data = mCachedResponse.get().deepClone();

            // timestamp is in seconds. delta / 60f logs the age in minutes, so 90 seconds shows
            // "1.50".
            long delta = System.currentTimeMillis() / 1000 - data.timestamp;
            Log.d(TAG, "Request is responded from response cache. (delta = " + String.format("%.2f", delta / 60f) + " min.)");

            // Cache hits are delivered only to mResponseHandler, never to handleOnce.
            if (data.isValid()) {
                mResponseHandler.onSuccess(data.statusCode, data.headers, data.content);
            } else {
                mResponseHandler.onFailure(data.error, data.content);
            }

            return true;
        }

    }

    public String getUrl() {
        return this.mURL;
    }
}
