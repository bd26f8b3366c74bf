package co.quarevio.hometv.rest.response;

import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.utilities.Utilities;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Class that retrieves the http result and checks if there is something
 * wrong with the request (it's an error codified in xml)
 */
@SuppressWarnings("unused")
public final class XMLResponse {
    public static final boolean LOGING_ENABLED = true;
    private static final String TAG = "XMLResponse";

    private String mResponseData = null;

    private boolean mIsErrorResponse = false;
    private String mErrorMessage = null;
    private int mErrorStatus = -1;

    /**
     * Constructor
     *
     * @param responseData
     */
    public XMLResponse(String responseData, Class<?> responseClazz) {
        // sanitizeXML does not accept null, so callers check for an empty body before constructing
        // this.
        String sanitized = sanitizeXML(responseData);

        // Only the log gets the prettified copy; the stored data is the sanitized text as is.
        log(Utilities.prettifyXML(sanitized, 4));

        mResponseData = sanitized;

        String errorMessage = null;
        int errorStatus = -1;

        // Tries to read the whole body as an ErrorResponse. If that throws, the exception is
        // logged and the response counts as normal data.
        try {
            Serializer errorSerializer = new Persister();
            ErrorResponse error = errorSerializer.read(ErrorResponse.class, mResponseData);

            errorMessage = error.getMessage();
            errorStatus = error.getStatus();
        } catch (Exception e) {
            Log.e(TAG, "Error checking for error response: " + e.toString());
        }

        // It is an error if either the message is non-empty or the status is 1 or more. An empty
        // message with status 0 counts as success.
        if (!TextUtils.isEmpty(errorMessage) || (errorStatus >= 1)) {
            mIsErrorResponse = true;
            mErrorMessage = errorMessage;
            mErrorStatus = errorStatus;
        }

    }

    private void log(String response) {
        if (LOGING_ENABLED) {
            Log.i(TAG, "XML response");

            if (response != null) {
                for (String line : response.split("\\n")) {
                    Log.i(TAG, line);
                }
            }
        }
    }

    /**
     * Returns if the response has an error
     *
     * @return
     */
    public boolean isErrorResponse() {
        return mIsErrorResponse;
    }

    /**
     * Returns the response data
     *
     * @return
     */
    public String getData() {
        return mResponseData;
    }

    public static String sanitizeXML(String xmlInput) {
        // Every "&" is escaped, including ones already escaped: "&amp;" becomes "&amp;amp;". Empty
        // elements without attributes are then removed: "<x>1</x><y/><z> </z>" becomes "<x>1</x>".
        return xmlInput.replaceAll("&", "&amp;")
                .replaceAll("<(\\w+)(?:/>|>\\s*</\\1>)", "");
    }

    /**
     * Returns the error message
     *
     * @return
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }


    /**
     * Returns the error status
     *
     * @return
     */
    public int getErrorStatus() {
        return mErrorStatus;
    }
}
