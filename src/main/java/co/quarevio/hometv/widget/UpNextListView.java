/*
 * Pinned-header list that keeps a day counter, starting at 2. The constructors and resetDays set
 * it to 2, setNewDay() lowers it by one, and getPreviousDay turns it into a Day.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.pinnedheader.PinnedHeaderListView;

public class UpNextListView extends PinnedHeaderListView {

	/**
	 * The value 2 is the reset state, for which getPreviousDay returns null.
	 */
	public int currentDay;
	
	public UpNextListView(Context context) {
		super(context);
		currentDay = 2;
	}

	public UpNextListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		currentDay = 2;
	}

	public UpNextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentDay = 2;
	}
	
	public void resetDays(){
		currentDay = 2;
	}
	
	public void setNewDay(){
		currentDay = currentDay - 1;
	}
	
	public void setNewDay(int day){
		currentDay = day;
	}
	
	public int getCurrentDay(){
		return currentDay;
	}
	
	/**
	 * Returns null at 2 or below -6, today's Day at 1, and Day.byDayNumber otherwise. Example: one
	 * setNewDay() from 2 gives 1, which returns today; a second gives 0, which returns
	 * byDayNumber(0).
	 */
	public Day getPreviousDay(){
		if(currentDay != 2 && currentDay >= -6)
			if(currentDay == 1)
				return Utilities.getTodaysDay();
			else
				return Day.byDayNumber(currentDay);
		else {
			return null;
		}
	}

}
