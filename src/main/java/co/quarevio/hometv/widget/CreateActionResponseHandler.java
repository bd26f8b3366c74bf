package co.quarevio.hometv.widget;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;

import java.util.List;

/**
 * Response handler that will be processed when creation of reminder takes place.
 * When data is retrieved corresponding ProgrammeItem is also having reminder set. 
 */
class CreateActionResponseHandler extends XMLListResponseHandler<Reminder> {

    private ReminderButton mButton;

    /**
     * Failures and error responses are reported through a shared handler labelled for the setting
     * action.
     */
    private ResponseHandler mResponseHandler = new ResponseHandler("setting");

    public CreateActionResponseHandler(ReminderButton button) {
        super(ReminderList.class);
        mButton = button;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        mResponseHandler.onFailure(error, content);
    }

    @Override
    public void onSuccessWithError(String message) {
        mResponseHandler.onSuccessWithError(message);
    }

    @Override
    public void onSuccessWithData(List<Reminder> listResponse) {
        // A null or empty list leaves the programme and button unchanged.
        if (listResponse != null && listResponse.size() > 0) {

            ProgrammeItem programme = mButton.getProgramme();
            // Only the first returned reminder is used.
            Reminder reminder = listResponse.get(0);
            // Keyed by the programme's dbId, the same key DeleteActionResponseHandler removes.
            EPGData.reminderMap.put(programme.dbId, reminder);
            // channelId is filled with the programme's channel id only when the response did not
            // carry a non-zero one.
            if (reminder.channelId == null || reminder.channelId == 0) {
                if (programme.channel != null) {
                    reminder.channelId = programme.channel.id;
                }
            }
            programme.hasReminder = true;
            programme.reminder = reminder;
            reminder.programmeId = programme.dbId;
            reminder.programme = programme;
            if (programme.channel != null) {
                reminder.channelLogoUrl = programme.channel.logoUrl;
            }
            // The button turns active only after the map, reminder and programme are linked.
            mButton.setActive(true);
        }
    }
}
