/*
 * A guide programme entry with extra UI and reminder state. Its parent state is looked up through
 * Utilities from the numeric age rating.
 */
package co.quarevio.hometv.model;

import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;

public class ProgrammeItem extends Programme {

	boolean selected = false;
	public boolean hide = false;
	public boolean hasReminder = false;
	public boolean emptyGenres = true;
	public boolean emptyCredits = true;
    public boolean isOld = false;
    public boolean show = false;
    public Reminder reminder;

    public ParentState getParentState() {
        return Utilities.getStateForRatingInt(this.ageRatingInt);
    }

}
