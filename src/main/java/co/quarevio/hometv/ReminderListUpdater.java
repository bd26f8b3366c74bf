/*
 * Background service that refreshes the reminder list on every run except the first, using the
 * AppData session id and access token. A successful reply replaces EPGData.reminderMap. If
 * channels are already loaded, each reminder gets its channel's logo and EPGData.attachReminders
 * links the reminders. Failures and error replies leave the previous map.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.service.BackgroundService;

import java.util.List;

public class ReminderListUpdater extends BackgroundService {

	private static final int REPEAT_DELAY_DEFAULT = 15;
	/**
	 * Interval in minutes from "reminder-list-refresh-interval", 15 by default, read once at class
	 * load; 15 gives 900000 ms.
	 */
	private static final int REPEAT_DELAY = App.getStorage().readInteger("reminder-list-refresh-interval", REPEAT_DELAY_DEFAULT);
	/**
	 * @return repeatDelay in milliseconds
	 */
	@Override
	protected long getRepeatDelay() {
		return REPEAT_DELAY * 60 * 1000;
	}

	@Override
	protected void run(boolean first) {
		// The run flagged as first makes no request.
		if (!first) {
			SpectarRestClient.Reminder.list(0L, AppData.sessionId, AppData.accessToken, new XMLListResponseHandler<Reminder>(ReminderList.class){

				@Override
				public void onFailure(Throwable error, String content) {

				}

				@Override
				public void onSuccessWithData(List<Reminder> reminders) {
					if (reminders.size() <= 0) {
						Log.d("RestClient", "Zero reminders obtained!");
					}else {
						Log.d("RestClient", "List of " + reminders.size() + " remainders obtained");
					}
					EPGData.reminderMap = new ReminderMap(reminders);
					// Logos are copied, and reminders linked to their programmes, only when channels
					// are already loaded. Reminders whose channel is unknown get no logo here.
					if(EPGData.channelMap != null) {
						for (Reminder r : EPGData.reminderMap.values()) {
							// Reminders without a channel id, or with one missing from channelMap,
							// keep their current logo.
							if (r.channelId != null && EPGData.channelMap.get(r.channelId) != null) {
								r.channelLogoUrl = EPGData.channelMap.get(r.channelId).logoUrl;
							}
						}
						EPGData.attachReminders();
					}
				}

				@Override
				public void onSuccessWithError(String errormessage) {
					Log.d("","");
				}
			});
		}
	}
}
