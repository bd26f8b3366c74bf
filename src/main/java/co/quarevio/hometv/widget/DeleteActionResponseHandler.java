/*
 * Handles the server reply to removing a programme's reminder. Failures and error replies go to a
 * shared ResponseHandler tagged "removing". On an "ok" message, the reminder is dropped from
 * EPGData.reminderMap and from the programme, and the button is made inactive.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.Reminder;

class DeleteActionResponseHandler extends XMLResponseHandler<MessageResponse> {

    private ReminderButton mButton;

    private ResponseHandler mResponseHandler = new ResponseHandler("removing");

    public DeleteActionResponseHandler(ReminderButton button) {
        super(MessageResponse.class);
        mButton = button;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        mResponseHandler.onFailure(error, content);
    }

    @Override
    public void onSuccessWithError(String message, int status) {
        mResponseHandler.onSuccessWithError(message);
    }

    @Override
    public void onSuccessWithData(MessageResponse response) {
        // Only the exact message "ok" counts as success; any other message leaves the programme
        // and button unchanged.
        if (response.message.equals("ok")) {
            
            ProgrammeItem programme = mButton.getProgramme();
            // The map is keyed by the programme's dbId, which is boxed to Long for the lookup.
            Reminder reminder = EPGData.reminderMap.remove(Long.valueOf(programme.dbId));
            programme.hasReminder = false;
            programme.reminder = null;
            mButton.setActive(false);
        }
    }
}
