/*
 * Android service that caches API responses, one per URL, each refreshed by re-running its request
 * on a timer. The running instance is reached through a static reference set in onCreate and
 * cleared in onDestroy, so getInstance returns null outside that window. registerRequest hands
 * back the Value box that the caching handler fills, and callers read that box for the latest good
 * response.
 */
package co.quarevio.hometv.cache;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import co.quarevio.hometv.rest.APIRequest;
import co.quarevio.hometv.utilities.UniqueList;
import co.quarevio.hometv.utilities.Value;

import java.util.HashMap;
import java.util.Map;

public class SpectarDataService extends Service {

    private static final String TAG = "SpectarDataService";

    private static SpectarDataService self;

    /**
     * Created on the thread that builds the service, so the repeating requests run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    private UniqueList<String> endpoints = new UniqueList<String>();

    private Map<String, Value<ResponseData>> responses = new HashMap<String, Value<ResponseData>>();

    public static SpectarDataService getInstance() {
        return self;
    }

    @Override
    public void onCreate() {
        self = this;
        Log.d(TAG, "(1) Service created");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /* If system kills the process this service is not recreated */
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        self = null;
        handler = null; /* no need to remove pending callbacks */
        Log.d(TAG, "(0) Service destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Value<ResponseData> registerRequest(final APIRequest request, final long repeatInterval) {

        final String url = request.getUrl();
        Value<ResponseData> value;

        // A URL is registered once; a repeat call returns the existing box and schedules no second
        // timer, even if repeatInterval differs.
        if (!endpoints.add(url)) {
            Log.i(TAG, "Request for \"" + url + "\" is already registered");
            value = responses.get(url);
        } else {
            value = new Value<ResponseData>();
            responses.put(url, value);
            request.setResponseHandler(CachingHttpResponseHandler.cacheIn(value));
            // The first run comes after one second, then each run reschedules itself every
            // repeatInterval milliseconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Executing background request: " + url);
                    request.execute();
                    if (handler != null) { /* nullable if after onDestroy() */
                        handler.postDelayed(this, repeatInterval);
                    }
                }
            }, 1000);
            Log.i(TAG, "Request for \"" + url + "\" added to cache!");
        }

        return value;
    }

    /**
     * Only the URL-to-box map is emptied; endpoints and the repeating requests stay, and boxes
     * already handed out keep being filled.
     */
    public void deleteCache() {
        responses.clear();
    }

}
