// Stand-in for a loopj android-async-http StreamResponseHandler (in no release), built on 1.4.4's
// AsyncHttpResponseHandler: hands the body of an allowed content type over as a stream.
package com.loopj.android.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public abstract class StreamResponseHandler extends AsyncHttpResponseHandler {

    private final String[] allowedContentTypes;

    public StreamResponseHandler(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
    }

    /** Called on the request's worker thread: the stream is open only during the call. */
    public abstract void onSuccess(int statusCode, long contentLength, InputStream inputStream);

    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), getResponseData(entity),
                    new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
            return;
        }
        Header contentType = response.getFirstHeader("Content-Type");
        if (contentType == null || !isAllowed(contentType.getValue()) || entity == null) {
            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null,
                    new HttpResponseException(status.getStatusCode(),
                            "Content-Type not allowed: " + (contentType == null ? null : contentType.getValue())));
            return;
        }
        // Unlike AsyncHttpResponseHandler, which reads the whole body into a byte array and
        // delivers it by a message, this handler passes the open stream straight to onSuccess.
        InputStream in = entity.getContent();
        try {
            onSuccess(status.getStatusCode(), entity.getContentLength(), in);
        } finally {
            in.close();
        }
    }

    private boolean isAllowed(String contentType) {
        for (String allowed : allowedContentTypes) {
            if (Pattern.matches(allowed, contentType)) {
                return true;
            }
        }
        return false;
    }
}
