package co.quarevio.hometv.vod.Services;

import com.loopj.android.http.AsyncHttpClient;

public class RestClient extends AsyncHttpClient {
    protected String mBaseUrl;

    /**
     * The timeout is in milliseconds, so 20 * 1000 is 20 seconds for each request.
     */
    public RestClient(String baseUrl, int maxRetries) {
        mBaseUrl = baseUrl;
        setMaxRetriesAndTimeout(maxRetries, 1500);
        setTimeout(20 * 1000);
    }
}
