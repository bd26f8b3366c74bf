/*
 * Turns async HTTP callbacks into ResponseData and stores them in a shared Value box that callers
 * read later. Only successful responses are stored, so after a failure the box keeps the last good
 * data.
 */
package co.quarevio.hometv.cache;

import co.quarevio.hometv.utilities.Value;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class CachingHttpResponseHandler extends AsyncHttpResponseHandler {

    private Value<ResponseData> responseData;

    private CachingHttpResponseHandler(Value<ResponseData> responseData) {
        this.responseData = responseData;
    }

    public static CachingHttpResponseHandler cacheIn(Value<ResponseData> responseData) {
        return new CachingHttpResponseHandler(responseData);
    }

    /**
     * Writes into the box only when the response carries no error, and reports whether it did; a
     * failed response leaves the previous value in place.
     */
    public static boolean updateResponseData(Value<ResponseData> box, ResponseData response) {
        boolean updated = false;
        if (response.isValid()) {
            box.set(response);
            updated = true;
        }
        return updated;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        updateResponseData(responseData, new ResponseData(statusCode, headers, content));
        super.onSuccess(statusCode, headers, content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        updateResponseData(responseData, new ResponseData(error, content));
        super.onFailure(error, content);
    }
}
