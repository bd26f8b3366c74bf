/*
 * Shared error handling for reminder requests. Both paths log the action word, show a localized
 * error on the current activity, and send an ERR-level report with the current stack trace.
 * onFailure uses the unknown-error text keys. onSuccessWithError uses the error keys and adds the
 * server's error text to the report message. The action appears only in the log line.
 */
package co.quarevio.hometv.widget;

import android.util.Log;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Utilities;

class ResponseHandler {
    private static final String TAG = "ResponseHandler";

    /**
     * Word put into the log line, for example "Error setting reminder: ...".
     */
    private String  mAction;

    public ResponseHandler(String action) {
        mAction = action;
    }

    public void onFailure(Throwable e, String rawData) {

        Log.e(TAG, "Error " + mAction + " reminder: " + e.toString());
        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_reminder_unknown_error_title", "Greška"), L10N.getTarget("messages/lbl_reminder_unknown_error_content", "Došlo je do pogreške prilikom zadavanja podsjetnika!"));
        SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, "Unable to set reminder", Utilities.getStackTrace(), null);
    }

    public void onSuccessWithError(String error) {

        Log.e(TAG, "Error " + mAction + " reminder: " + error);
        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_reminder_error_title", "Greška"), L10N.getTarget("messages/lbl_reminder_error_content", "Došlo je do pogreške prilikom zadavanja podsjetnika!"));
        SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, "Unable to set reminder (" + error + ")", Utilities.getStackTrace(), null);
    }
}
