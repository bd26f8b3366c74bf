/*
 * Turns an XML response body into a list of T for subclasses. Each onSuccess overload hands the
 * body to an AsyncTask running on the executor inherited from RecyclingResponseHandler. In the
 * background the body is wrapped in an XMLResponse, which sanitizes it and checks for a server
 * error document. It is then read into the Response<T> container class, whose getData list is the
 * result. Back on the main thread the task's return code picks one callback: onSuccessWithData,
 * onSuccessWithError, or onFailure through reportFailure.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Launcher object that creates a Response from data received
 * from a given url. Returns a List of parsed object.
 */
@SuppressWarnings("unused")
public abstract class XMLListResponseHandler<T> extends RecyclingResponseHandler {
    protected static final String TAG = "RestClient";

    /*
     * Class variables
     */
    private Serializer mXMLDeserializer;
    /**
     * Container type that Simple XML reads the sanitized body into; only the list it returns from
     * getData reaches onSuccessWithData, so T is the element type, not the root type.
     */
    private Class<? extends Response<T>> mResponseClazz;

    /*
     * Abstract methods
     */
    /**
     * Called with the parsed list of objects
     *
     * @param responseData
     */
    public abstract void onSuccessWithData(List<T> responseData);

    /**
     * Called with the error message from an error response
     *
     * @param errorMessage
     */
    public abstract void onSuccessWithError(String errorMessage);

    /*
     * Constructors
     */

    public XMLListResponseHandler(Class<?> responseClazz) {
        // Null request maker and args mean resendRequest returns false until both are supplied
        // through setRequestMaker and setRequestArgs.
        super(null, null);
        mXMLDeserializer = new Persister();
        // Intentionally unchecked. The usage of this class is totaly based on its runtime type information (Class<T>).
        @SuppressWarnings("unchecked")
        Class<? extends Response<T>> responseClazzTyped = (Class<? extends Response<T>>) responseClazz;
        mResponseClazz = responseClazzTyped;
    }

    public XMLListResponseHandler(Method requestMaker, List<Object> args, Class<?> responseClazz) {
        super(requestMaker, args);
        this.mXMLDeserializer = new Persister();
        // Unchecked cast, so a class that is not a Response<T> subtype is not rejected here; the
        // mismatch only shows up once the background read runs.
        this.mResponseClazz = (Class<? extends Response<T>>) responseClazz;
    }

    /**
     * Private helper method. Logs and reports a failure
     *
     * @param errorMessage
     */
    private void reportFailure(String errorMessage) {
        Log.e(TAG, errorMessage);
        // The Throwable and the response string carry the same text, so onFailure receives
        // identical messages in both arguments; this path also carries local failures such as an
        // empty body or unreadable XML.
        onFailure(new Throwable(errorMessage), errorMessage);
    }

    /**
     * Creates a raw XML response that gets deserialized
     *
     * @param response
     */
    private void handleResponse(String response) {
        // Runs the same checks as the background tasks below, but on the calling thread and
        // calling the callbacks directly; a null or zero-length body fails before any parsing.
        if (response != null && response.length() > 0) {
            XMLResponse xmlResponse = new XMLResponse(response, mResponseClazz);

            if (xmlResponse.isErrorResponse()) {
                Log.d("Error testing", "XML response" + xmlResponse.toString());
                onSuccessWithError(xmlResponse.getErrorMessage());
            } else {
                Response<T> responseContainer;
                try {
                    // Reads the sanitized text from XMLResponse, not the raw body, so the
                    // container class sees escaped ampersands and no empty elements.
                    responseContainer = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                } catch (Exception e) {
                    reportFailure("Error deserializating XML response: " + e);
                    return;
                }

                // A null container and a null list both end in "Response is empty!"; a non-null
                // empty list still counts as success and is passed on with size zero.
                if (responseContainer != null) {
                    List<T> responseData = responseContainer.getData();
                    if (responseData != null) {
                        onSuccessWithData(responseData);
                        return;
                    }
                }
                reportFailure("Response is empty!");
            }
        } else {
            reportFailure("Response is empty");
        }
    }

    /*
     * Override parent methods
     */

    @Override
    public void onSuccess(final String content) {
        Log.d("TestingAsync", "preasync");
        //AsyncTask used to deserialize response in background. Then it invokes callback methods
        new AsyncTask<String, String, String>() {
            // These fields carry results from doInBackground, run on an executor thread, to
            // onPostExecute, run on the main thread; AsyncTask makes writes in the first visible
            // in the second.
            XMLResponse xmlResponse;
            String response;
            List<T> responseData;
            Exception ex;

            @Override
            protected String doInBackground(String... params) {
                //return code.
                response = params[0];
                // Returns one of four codes: null for success, or responseIsEmpty,
                // successWithError or errorDeserialize; onPostExecute maps each code to one
                // callback.
                if (response != null && response.length() > 0) {
                    // An error document wins over normal data: when the body parses as an
                    // ErrorResponse with a non-empty message or a status of 1 or more, the
                    // container class is never tried.
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }
                    Response<T> responseContainer;
                    try {
                        responseContainer = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }
                    if (responseContainer != null) {
                        responseData = responseContainer.getData();
                        if (responseData != null) {
                            return null;// everything ok.
                        }
                    }
                    return "responseIsEmpty";
                } else {
                    return "responseIsEmpty";
                }

            }

            @Override
            protected void onPostExecute(String s) {
                //switch between return codes from doInBackground.
                Log.d("TestingAsync", "on post");
                // Runs on the main thread, so callbacks may touch UI; a null code means
                // responseData was set and is non-null.
                if (s == null) {
                    onSuccessWithData(responseData);
                } else if ("responseIsEmpty".equals(s)) {
                    reportFailure("Response is empty!");
                } else if ("successWithError".equals(s)) {
                    onSuccessWithError(xmlResponse.getErrorMessage());
                } else if ("errorDeserialize".equals(s)) {
                    reportFailure("Error deserializating XML response: " + ex);
                }
            }
        }.executeOnExecutor(executor, content);

    }

    /**
     * Same flow as the one-argument overload; statusCode is never read, so the HTTP status does
     * not change which callback runs.
     */
    @Override
    public void onSuccess(int statusCode, final String content) {
        Log.d("TestingAsync", "preasync");
        //AsyncTask used to deserialize response in background. Then it invokes callback methods
        new AsyncTask<String, String, String>() {
            String response;
            XMLResponse xmlResponse;
            List<T> responseData;
            Exception ex;

            @Override
            protected String doInBackground(String... params) {
                //return code.
                response = params[0];
                // String.valueOf logs "null" for a null body instead of throwing.
                Log.d("ASYNC_TEST", String.valueOf(response));
                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }
                    Response<T> responseContainer;
                    try {
                        responseContainer = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }
                    if (responseContainer != null) {
                        responseData = responseContainer.getData();
                        if (responseData != null) {
                            return null; // everything ok.
                        }
                    }
                    return "responseIsEmpty";
                } else {
                    return "responseIsEmpty";
                }


            }

            @Override
            protected void onPostExecute(String s) {
                //switch between return codes from doInBackground.
                Log.d("TestingAsync", "on post");
                if (s == null) {
                    onSuccessWithData(responseData);
                } else if ("responseIsEmpty".equals(s)) {
                    reportFailure("Response is empty!");
                } else if ("successWithError".equals(s)) {
                    onSuccessWithError(xmlResponse.getErrorMessage());
                } else if ("errorDeserialize".equals(s)) {
                    reportFailure("Error deserializating XML response: " + ex);
                }
            }
        }.executeOnExecutor(executor, content);
    }

    /**
     * Redeclared abstract so each subclass must supply onFailure; reportFailure routes empty-body
     * and parse failures here too.
     */
    @Override
    public abstract void onFailure(Throwable throwable, String response);
}
