/*
 * Turns an XML response body into a single object of type T for subclasses. Each onSuccess
 * overload runs an AsyncTask on the executor inherited from RecyclingResponseHandler. The task
 * wraps the body in XMLResponse, checks for a server error document, and reads the sanitized text
 * straight into T. On the main thread the task's return code selects onSuccessWithData,
 * onSuccessWithError with message and status, or onFailure through reportFailure.
 * failureHasNoMessage lets a caller look inside a failure body for the same error document.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.rest.xml.ErrorResponse;

import java.lang.reflect.Method;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Launcher object that creates a Response from data received
 * from a given url. Returns parsed object.
 */
@SuppressWarnings("unused")
public abstract class XMLResponseHandler<T> extends RecyclingResponseHandler {
    protected static final String TAG = "RestClient";

    /*
     * Class variables
     */
    private Serializer mXMLDeserializer;
    /**
     * Root type read directly from the body, unlike the list handler, which reads a container and
     * unwraps its list.
     */
    private Class<T> mResponseClazz;

    public XMLResponseHandler(Class<?> responseClazz) {
        // No request maker or args, so resendRequest returns false until both setters are called.
        super(null, null);
        mXMLDeserializer = new Persister();
        // Unchecked cast; a class that does not match T is not rejected here.
        mResponseClazz = (Class<T>) responseClazz;
    }

    public XMLResponseHandler(Method requestMaker, List<Object> args, Class<?> responseClazz) {
        super(requestMaker, args);
        this.mXMLDeserializer = new Persister();
        this.mResponseClazz = (Class<T>) responseClazz;
    }

    /**
     * Called with the parsed object
     *
     * @param data
     */
    public abstract void onSuccessWithData(T data);

    /**
     * @param message
     * @param status  error status
     */
    public abstract void onSuccessWithError(String message, int status);

    /**
     * Private helper method. Logs and reports a failure
     *
     * @param errorMessage
     */
    private void reportFailure(String errorMessage) {
        Log.e(TAG, errorMessage);
        // Same text in both arguments; this goes to the onFailure override below, which passes it
        // on to AsyncHttpResponseHandler and then logs.
        onFailure(new Throwable(errorMessage), errorMessage);
    }

    /**
     * Creates a raw XML response that gets deserialized
     *
     * @param response response
     */
    private void handleResponse(String response) {
        if (response != null && response.length() > 0) {
            // Unlike the list handler, the status is forwarded with the message; a body with
            // message "x" and status 0 still arrives at onSuccessWithError, because XMLResponse
            // needs only one of the two.
            XMLResponse xmlResponse = new XMLResponse(response, mResponseClazz);

            if (xmlResponse.isErrorResponse()) {
                onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
            } else {
                T responseData;
                try {
                    responseData = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                } catch (Exception e) {
                    reportFailure("Error deserializating XML response: " + e);
                    return;
                }

                // A null read is reported as "Response is empty!", while a missing body gives
                // "Response is empty", so callers comparing the text can tell the two apart.
                if (responseData == null) {
                    reportFailure("Response is empty!");
                } else {
                    onSuccessWithData(responseData);
                }
            }
        } else {
            reportFailure("Response is empty");
        }
    }

    @Override
    public void onFailure(Throwable throwable, String response) {
        // The library's own onFailure runs first, then the debug log.
        super.onFailure(throwable, response);
        Log.d("error", "error");
    }

    public boolean failureHasNoMessage(String response) {
        // Starts true, so a parse failure or an incomplete error document tells the caller to show
        // its own message.
        boolean showErrorMessage = true;
        try {
            Serializer errorSerializer = new Persister();
            // Reads the body as given, without sanitizeXML, so a bare "&" makes the read throw and
            // the method return true.
            ErrorResponse error = errorSerializer.read(ErrorResponse.class, response);

            String errorMessage = error.getMessage();
            int errorStatus = error.getStatus();

            // Needs both a non-empty message and a status of 1 or more, which is stricter than
            // XMLResponse, which needs either one: message "x" with status 0 returns true and
            // calls nothing here.
            if (!TextUtils.isEmpty(errorMessage) && (errorStatus >= 1)) {
                onSuccessWithError(errorMessage, errorStatus);
                showErrorMessage = false;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error checking for error response: " + e.toString());
        }
        return showErrorMessage;
    }

    @Override
    public void onSuccess(final String content) {
        //AsyncTask used to deserialize response in background. Then it invokes callback methods
        new AsyncTask<String, String, String>() {
            String response;
            XMLResponse xmlResponse;
            T responseData;
            Exception ex;

            @Override
            protected String doInBackground(String... params) {
                //return code.
                response = params[0];
                // Same four return codes as the list handler; null means responseData is non-null.
                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }
                    try {
                        // Reads the sanitized text, so T is built after ampersands are escaped and
                        // empty elements are removed.
                        responseData = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }
                    if (responseData == null) {
                        return "responseIsEmpty";
                    }
                    return null;
                } else {
                    return "responseIsEmpty";
                }

            }

            @Override
            protected void onPostExecute(String s) {
                //switch between return codes from doInBackground.
                if (s == null) {
                    // Runs on the main thread after doInBackground finishes.
                    onSuccessWithData(responseData);
                } else if ("responseIsEmpty".equals(s)) {
                    reportFailure("Response is empty!");
                } else if ("successWithError".equals(s)) {
                    onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
                } else if ("errorDeserialize".equals(s)) {
                    reportFailure("Error deserializating XML response: " + ex);
                }
            }
        }.executeOnExecutor(executor, content);
    }

    /**
     * Same flow as the one-argument overload; statusCode is never read.
     */
    @Override
    public void onSuccess(int statusCode, final String content) {
        //AsyncTask used to deserialize response in background. Then it invokes callback methods
        new AsyncTask<String, String, String>() {
            String response;
            XMLResponse xmlResponse;
            T responseData;
            Exception ex;

            @Override
            protected String doInBackground(String... params) {
                //return code.
                response = params[0];
                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }
                    try {
                        responseData = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }
                    if (responseData == null) {
                        return "responseIsEmpty";
                    }
                    return null;
                } else {
                    return "responseIsEmpty";
                }

            }

            @Override
            protected void onPostExecute(String s) {
                //switch between return codes from doInBackground.
                if (s == null) {
                    onSuccessWithData(responseData);
                } else if ("responseIsEmpty".equals(s)) {
                    reportFailure("Response is empty!");
                } else if ("successWithError".equals(s)) {
                    onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
                } else if ("errorDeserialize".equals(s)) {
                    reportFailure("Error deserializating XML response: " + ex);
                }
            }
        }.executeOnExecutor(executor, content);
    }
}
