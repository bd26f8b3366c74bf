/*
 * Button in the reminders list that deletes an existing reminder. It starts active and reuses the
 * clock-and-indicator child layout. A click shakes the clock and sends a delete request for the
 * reminder's id. A message of exactly "ok" removes the entry from EPGData.reminderMap by programme
 * id, clears the reminder fields on the linked programme, dims the button and refreshes the
 * adapter. Failures and error responses are only logged.
 */
package co.quarevio.hometv.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.Reminder;

public class ReminderRemoveButton implements View.OnClickListener {

    private Reminder        mReminder;

    private ImageView       mClock;
    private ImageView       mLightIndicator;
    private EPGRemindersAdapter  mAdapter;

    private AnimatorSet     mClockShaker;

    public ReminderRemoveButton(RelativeLayout programmeInfoButton, final Reminder r, EPGRemindersAdapter adapter) {

        mReminder = r;
        mAdapter = adapter;
        // Child 0 must be the clock and child 1 the light indicator.
        mClock = (ImageView) programmeInfoButton.getChildAt(0);
        mLightIndicator = (ImageView) programmeInfoButton.getChildAt(1);

        mClockShaker = (AnimatorSet) AnimatorInflater.loadAnimator(App.getContext(), R.animator.reminder_shake);

        // Always starts active, since the button stands for a reminder that already exists.
        setActive(true);

        programmeInfoButton.setOnClickListener(this);
    }

    public void setActive(boolean active) {

        mLightIndicator.setSelected(active);
        mClock.setAlpha(active ? 1f : 0.55f);
    }

    @Override
    public void onClick(View view) {

        AnimatorSet clockAnimation = mClockShaker.clone();
        clockAnimation.setTarget(mClock);
        clockAnimation.start();

        // Captured because inside the anonymous handler, this refers to the handler and not to the
        // button.
        final ReminderRemoveButton button = this;

        SpectarRestClient.Reminder.delete(mReminder.id, AppData.sessionId, AppData.accessToken, new XMLResponseHandler<MessageResponse>(MessageResponse.class) {

            public static final String TAG = "ResponseHandler";

            @Override
            public void onFailure(Throwable e, String rawData) {

                Log.e(TAG, "Error removing reminder: " + e.toString());
            }

            @Override
            public void onSuccessWithData(MessageResponse data) {

                // Any other message leaves the map, the programme and the button unchanged.
                if (data.message.equals("ok")) {

                    ProgrammeItem programme = mReminder.programme;

                    EPGData.reminderMap.remove(Long.valueOf(mReminder.programmeId));

                    // The reminder may have no programme attached, so the flags are cleared only
                    // when one exists.
                    if (programme != null) {

                        programme.hasReminder = false;
                        programme.reminder = null;
                    }

                    button.setActive(false);

                    // Lets the list reflect the removed reminder.
                    mAdapter.update();
                }
            }

            @Override
            public void onSuccessWithError(String error, int errorCode) {

                Log.e(TAG, "Error removing reminder: " + error);

            }
        });
    }

}
