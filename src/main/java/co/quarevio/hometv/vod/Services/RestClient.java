/*
 * HTTP client keeping a base URL, set to retry up to maxRetries times with a 1.5 s retry timeout
 * and a 20 s request timeout.
 */
package co.quarevio.hometv.vod.Services;

import co.quarevio.hometv.rest.RetainingAsyncHttpClient;

public class RestClient extends RetainingAsyncHttpClient {
    protected String mBaseUrl;

    public RestClient(String baseUrl, int maxRetries) {
        mBaseUrl = baseUrl;
        setMaxRetriesAndTimeout(maxRetries, 1500);
        setTimeout(20 * 1000);
    }
}
