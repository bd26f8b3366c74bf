/*
 * Lets several selectors of a SelectorMenu be selected at once: select toggles the view for an id
 * in and out of mSelectedSelectors and sets its selected flag to match. performSelect calls select
 * for each given view or id, and the getters return the selected views or their ids.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import co.quarevio.hometv.utilities.UniqueList;

import java.util.ArrayList;
import java.util.List;

public class MultipleSelectorMenu extends SelectorMenu {

    private static final String TAG = "MultipleSelectorMenu";

    protected List<View> mSelectedSelectors = new UniqueList<View>();

    public MultipleSelectorMenu(Context context) {
        super(context);
    }

    public MultipleSelectorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each entry toggles, so an id given twice, or one already selected, ends up deselected.
     */
    public void performSelect(View[] selectors) {
        for (int i = 0; i < selectors.length; i++) {
            select(selectors[i].getId());
        }
    }

    public void performSelect(int[] selectorIds) {
        for (int i = 0; i < selectorIds.length; i++) {
            select(selectorIds[i]);
        }
    }

    /**
     * Returns the list itself, so changes made through it do not update the views' selected flags.
     */
    public List<View> getSelectedSelectors() {
        return mSelectedSelectors;
    }

    public Integer[] getSelectedSelectorsIds() {
        List<Integer> selectorIds = new ArrayList<Integer>();
        for (View selector: mSelectedSelectors) {
            selectorIds.add(selector.getId());
        }

        return selectorIds.toArray(new Integer[0]);
    }

    @Override
    protected boolean select(int id) {
        boolean res;

        // An unknown id returns false and changes nothing; a known id returns true whether it was
        // selected or deselected.
        if (mSelectors.get(id) == null) {
            res = false;
        } else if (mSelectedSelectors.contains(mSelectors.get(id))) {
            mSelectors.get(id).setSelected(false);
            mSelectedSelectors.remove(mSelectors.get(id));
            Log.d(TAG, "Deselected selector: id = " + id + " [" + mSelectors.get(id) + "]");
            res = true;
        } else {
            mSelectors.get(id).setSelected(true);
            mSelectedSelectors.add(mSelectors.get(id));
            Log.d(TAG, "Selected selector: id = " + id + " [" + mSelectors.get(id) + "]");
            res = true;
        }
        return res;
    }
}
