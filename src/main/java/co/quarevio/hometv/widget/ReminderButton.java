/*
 * Click handler for a programme-info layout whose first child is a clock image and whose second
 * child is a light indicator. setActive shows the reminder state by selecting the indicator and
 * dimming the clock. A click shakes the clock, then creates a reminder if the programme has none
 * or deletes the existing one. The response handler receives this button.
 */
package co.quarevio.hometv.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;

public class ReminderButton implements View.OnClickListener {

    private ProgrammeItem     mProgramme;

    private ImageView       mClock;
    private ImageView       mLightIndicator;

    private AnimatorSet     mClockShaker;

    public ReminderButton(RelativeLayout programmeInfoButton, ProgrammeItem programme) {

        mProgramme = programme;

        // Relies on child order: index 0 is the clock and index 1 is the indicator.
        mClock = (ImageView) programmeInfoButton.getChildAt(0);
        mLightIndicator = (ImageView) programmeInfoButton.getChildAt(1);

        mClockShaker = (AnimatorSet) AnimatorInflater.loadAnimator(App.getContext(), R.animator.reminder_shake);

        // With no programme, the button shows as inactive.
        setActive(mProgramme == null ? false : mProgramme.hasReminder);

        programmeInfoButton.setOnClickListener(this);
    }

    public ProgrammeItem getProgramme() {
        return mProgramme;
    }

    public void setActive(boolean active) {

        mLightIndicator.setSelected(active);
        mClock.setAlpha(active ? 1f : 0.55f);
    }

    /**
     * Applies to the clock's parent, which is the whole button layout.
     */
    public void setVisiblity(int visibility) {

        ((View) mClock.getParent()).setVisibility(visibility);
    }

    public int getVisibility() {

        return ((View) mClock.getParent()).getVisibility();
    }

    @Override
    public void onClick(View view) {

        // A clone, so each click runs its own AnimatorSet and the inflated template is never
        // started itself.
        AnimatorSet clockAnimation = mClockShaker.clone();
        clockAnimation.setTarget(mClock);
        clockAnimation.start();

        // The shake still plays when there is no programme; only the request is skipped.
        if (mProgramme == null) {
            return;
        }

        if (!mProgramme.hasReminder) {

            // "setting" selects the create handler and "removing" selects the delete handler.
            SpectarRestClient.Reminder.create(AppData.sessionId, AppData.accessToken, mProgramme.dbId, mProgramme.channel.id, ReminderActionResponseHandler.get(this, "setting"));
        } else {

            SpectarRestClient.Reminder.delete(mProgramme.reminder.id, AppData.sessionId, AppData.accessToken, ReminderActionResponseHandler.get(this, "removing"));
        }
    }

}
