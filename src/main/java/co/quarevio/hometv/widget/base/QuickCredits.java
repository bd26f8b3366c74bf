/*
 * Rebuilds a credits wrapper as a vertical list: the header view, then a single white TextView
 * that holds every item on its own line.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.ArrayList;

public class QuickCredits extends Credits {

	public QuickCredits(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void populateItems(LinearLayout wrapper, ArrayList<String> items, TextView header) {
		wrapper.removeAllViews();
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.addView(header);
		TextView creditsList = new TextView(mContext);
		String credits = "";
		int i = 0;
		// Items are joined with newlines and none is left trailing: ["A","B"] gives "A\nB", and an
		// empty list leaves the text empty.
		for (String listItem : items) {
			if (i == 0) {
				credits += listItem;
			} else {
				credits += "\n" + listItem;
			}
			i++;
		}
		creditsList.setText(credits);
		creditsList.setTextColor(mContext.getResources().getColor(R.color.white));
		wrapper.addView(creditsList);
	}
}
