/*
 * Chooses the reminder response handler: the action "setting" gets a create handler and any other
 * action gets a delete handler, each bound to the given button.
 */
package co.quarevio.hometv.widget;

import com.loopj.android.http.AsyncHttpResponseHandler;

class ReminderActionResponseHandler {
    public static AsyncHttpResponseHandler get(ReminderButton parent, String action) {

        return action.equals("setting") ? new CreateActionResponseHandler(parent) : new DeleteActionResponseHandler(parent);
    }
}
