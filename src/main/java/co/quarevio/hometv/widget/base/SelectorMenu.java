/*
 * Treats views tagged "button" or "button selected" as selectors and keeps at most one of them
 * selected. getSelectors walks a view tree and registers each selector by id with an empty
 * click-listener list. It also wires each selector's click to onSelected, which selects it, runs
 * that selector's listeners and then calls the single SelectionListener. Code can also set the
 * selection through performSelect.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectorMenu extends AbsSelectorMenu {

	public interface SelectionListener {
		public void onSelected(View selector);
	}
	
	private final static String TAG = "SelectorMenu";
	
	/**
	 * Keyed by view id; a later selector with the same id replaces the earlier one and its
	 * listener list.
	 */
	protected HashMap<Integer, View> mSelectors = new HashMap<Integer, View>();
	protected HashMap<Integer, ArrayList<OnClickListener>> mOnClickListeners = new HashMap<Integer, ArrayList<OnClickListener>>();
	protected View mSelected = null;
	protected SelectionListener mListener = null;
	
	public SelectorMenu(Context context) {
		super(context);
	}

	public SelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected boolean isButton(View v) {
		return (v.getTag() != null && (v.getTag().equals("button") || v.getTag().equals("button selected")));
	}
	
	protected boolean isSelected(View v) {
		return (v.getTag() != null && v.getTag().equals("button selected"));
	}

	protected void getSelectors(View v) {
		if (isButton(v)) {
			int selectorId = v.getId();
			// -1 is View.NO_ID; selectors are looked up by id, so one without an id cannot be
			// registered.
			if (-1 == selectorId) {				
				throw new RuntimeException("Selector must have id defined in xml!");
			}

			mSelectors.put(selectorId, v);
			mOnClickListeners.put(selectorId, new ArrayList<OnClickListener>());
			// A pre-selected selector is selected during the scan; if several carry the tag, the
			// last one scanned stays selected.
			if (isSelected(v)) {
				select(selectorId);
			}
			
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onSelected(v, v.getId());
				}
			});
		} else if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v;
			int len = parent.getChildCount();
			for (int i = 0; i < len; i++) {
				View child = parent.getChildAt(i);
				getSelectors(child);
			}
		}
	}
	
	protected boolean select(int id) {
		boolean found = false;
		Log.d("TAG", "TEST");
		if (mSelectors.get(id) != null) {
			// Clearing the previous view keeps a single selection; an unknown id changes nothing
			// and returns false.
			if (mSelected != null)  mSelected.setSelected(false);
			
			mSelectors.get(id).setSelected(true);
			mSelected = mSelectors.get(id);
			Log.d(TAG, "Selected selector: id = " + id + " [" + mSelectors.get(id) + "]");
			found = true;
		}
		
		return found;
	}
	
	protected void onSelected(View selector, int id) {
		select(id);		
		for (OnClickListener listener : mOnClickListeners.get(id)) 
			listener.onClick(selector);
		if (mListener != null)
			mListener.onSelected(selector);
	}
	
	public boolean performSelect(View selector) {
		// A null selector counts as success and leaves the selection unchanged.
		return selector == null || select(selector.getId());
	}
	
	public boolean performSelect(int selectorId) {
		return select(selectorId);
	}
	
	public void addOnSelectorClickListener(int selectorId, OnClickListener listener) {
		// The id must belong to a registered selector, because only getSelectors creates its
		// listener list.
		mOnClickListeners.get(selectorId).add(listener);
	}
	
	public void removeAllOnSelectorClickListeners(int selectorId) {
		mOnClickListeners.get(selectorId).clear();
	}
	
	public void setSelectionListener(SelectionListener listener) {
		mListener = listener;
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		mListener = null;
	}
	
}
