package co.quarevio.hometv.rest.response;

import android.util.Log;

import co.quarevio.hometv.utilities.Utilities;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Default  AsyncHttpResponseHandler + Method + List of object for
 * regenerating request( if request needed to be done twice - error, etc ..)<p>
 */
public class RecyclingResponseHandler extends AsyncHttpResponseHandler {

    private List<Object> requestArgs;
    private Method requestMaker;
    public final RecyclingResponseHandler handler;
    private static final String TAG = "RecyclingResponseHandler";

    /**
     * Work queue and executor used to process responses in background
     */
    final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(10);

    /**
     * Each handler instance builds its own pool: 10 core threads, a queue of 10, and up to 128
     * threads once the queue is full. Tasks beyond that are rejected by the default
     * ThreadPoolExecutor policy.
     */
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue);

    {
        // Let idle core threads end as well, so an unused handler leaves no threads behind.
        executor.allowCoreThreadTimeOut(true);
    }

    public RecyclingResponseHandler(Method requestMaker, List<Object> args) {
        super();

        this.requestMaker = requestMaker;
        this.requestArgs = args;
        // A self reference is kept because inside the anonymous ArrayList in resendRequest, "this"
        // is the list, not the handler.
        this.handler = this;
    }

    public void setRequestMaker(Method requestMaker) {
        this.requestMaker = requestMaker;
    }

    public void setRequestArgs(List<Object> requestArgs) {
        this.requestArgs = requestArgs;
    }

    /**
     * Calls requestMaker as a static method with requestArgs plus this handler as the last
     * argument. Returns false if either is unset or the call throws; the exception is only logged.
     */
    public boolean resendRequest() {
        boolean success = false;

        if (requestMaker != null && requestArgs != null) {

            try {
                List<Object> innerArgs
                        = new ArrayList<Object>() {{
                    addAll(requestArgs);
                    add(handler);
                }};

                requestMaker.invoke(null, Utilities.spreadList(innerArgs, Object.class));

                success = true;
            } catch (Exception e) {
                Log.e(TAG, "Error while resending original request: " + e);
            }
        }

        return success;
    }

}
