package co.quarevio.hometv.rest;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.LinkedList;

/**
 * android-async-http 1.4.4 reaches a response handler only through a weak reference once the
 * request has run, so a handler that no caller keeps can be collected before its answer is
 * delivered. The latest handlers are kept here until newer requests push them out.
 * <p>
 * It also shares one HttpContext among all its requests. The served httpclient keeps each
 * request's connection in that context and reads it back while sending, so concurrent requests
 * would use one another's, possibly released, connection ("Connection has been shut down"). Each
 * request therefore gets its own context on top of the shared one.
 */
public class RetainingAsyncHttpClient extends AsyncHttpClient {
    private static final int KEPT = 256;
    private static final LinkedList<ResponseHandlerInterface> sKept = new LinkedList<ResponseHandlerInterface>();

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                        String contentType, ResponseHandlerInterface responseHandler, Context context) {
        synchronized (sKept) {
            sKept.addLast(responseHandler);
            if (sKept.size() > KEPT) sKept.removeFirst();
        }
        return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }
}
