/*
 * Wraps a caller's JSON handler so that each successful JSON object and each failure is logged
 * under one tag before being passed on. A failure with a JSON body is reduced to a new Throwable
 * carrying only the message, then routed through the string-failure overload, which is the one
 * place that forwards errors. When no recipient was given, successes and failures are only logged
 * and never forwarded.
 */
package co.quarevio.hometv.vod.Services;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class JSONHttpResponseMiddleware extends JsonHttpResponseHandler {

    private static final String TAG = "JSONmiddleware";

    private JsonHttpResponseHandler mRecipient;

    JSONHttpResponseMiddleware(JsonHttpResponseHandler recipient) {
        mRecipient = recipient;
    }

    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
        String content = "";
        if (errorResponse != null) {
            content = errorResponse.toString();
        }
        Log.e(TAG, content, e);

        if (mRecipient != null) {
            String errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = "Some error";
            }
            // Re-enters the String overload, so the recipient gets a fresh Throwable without the
            // original stack trace or cause.
            this.onFailure(new Throwable(errorMessage), "");
        }
    }

    @Override
    public void onFailure(Throwable e, String errorResponse) {
        if (mRecipient != null) {
            Log.e(TAG, errorResponse, e);
            String errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = "Some error";
            }
            // The second argument is the message text, not the response body, so the recipient
            // sees "Some error" when the exception carried no message.
            mRecipient.onFailure(e, errorMessage);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d(TAG, response.toString());
        if (mRecipient != null) {
            super.onSuccess(response);
            try {
                Services.getGson().fromJson(response.toString(), HashMap.class).toString();
            } catch (Exception e) {
            }
            mRecipient.onSuccess(response);
        }
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {

        super.onSuccess(statusCode, headers, responseBody);
    }
}
