/*
 * Selector menu that shows its selection by opacity: the selected child is drawn fully opaque and
 * the child it replaces is dimmed to half.
 */
package co.quarevio.hometv.davor.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.quarevio.hometv.widget.base.SelectorMenu;

public class TabSelectorMenu extends SelectorMenu {

	public TabSelectorMenu(Context context) {
		super(context);
	}

	public TabSelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An item that is already selected after inflation starts fully opaque.
        if (mSelected != null)
        	mSelected.setAlpha(1.0f);
    }

	/**
	 * Keeps the previous selection and lets the base class change it. On success the new item
	 * becomes opaque and the old one is dimmed, unless the same item was chosen again. Returns
	 * false and changes nothing when the base class refuses.
	 */
	@Override
	protected boolean select(int selection) {
		View previous = null; 
		
		if (mSelected != null)
			previous = mSelected;
		
		if (!super.select(selection))
			return false;
		
		mSelected.setAlpha(1.0f);
		if (previous != null && previous != mSelected)
			previous.setAlpha(0.5f);
		
		return true;
	}
}
