package co.quarevio.hometv.rest.response;

import com.loopj.android.http.StreamResponseHandler;

import java.io.InputStream;

/**
 * Used to intercept our binary datastream from server
 */
public abstract class BinaryResponseHandler {
    private static final String[] allowedTypes = {"application/zip"};

    private StreamResponseHandler mResponseHandler;

    public BinaryResponseHandler() {
        final BinaryResponseHandler handler = this;
        // Callbacks of the wrapped handler forward to this object. The status code is dropped, so
        // subclasses only see the length and the stream.
        mResponseHandler = new StreamResponseHandler(allowedTypes) {
            @Override
            public void onFailure(Throwable throwable, String s) {
                handler.onFailure(throwable, s);
            }

            @Override
            public void onSuccess(int i, long l, InputStream inputStream) {
                handler.onSuccess(l, inputStream);
            }
        };
    }

    /**
     * Pass this wrapped handler to the HTTP client; this class itself is not a response handler.
     */
    public StreamResponseHandler getHandler(){
        return mResponseHandler;
    }

    public abstract void onSuccess(long contentLength, InputStream binaryData);

    /**
     * Called when the stream could not be received.
     * @param throwable - throwable data from bad response
     * @param responseBody - string data, which is not related to stream
     */
    public abstract void onFailure(Throwable throwable, String responseBody);
}
