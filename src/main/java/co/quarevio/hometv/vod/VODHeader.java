/*
 * Shows a horizontal strip of category tabs fed by VODCategoriesAdapter. It starts with the root
 * categories (parent id 0), and setParentCategory swaps in the children of another category.
 * VODData.categories must therefore be loaded before construction.
 */
package co.quarevio.hometv.vod;

import android.content.Context;

import co.quarevio.hometv.adapter.VODCategoriesAdapter;

import org.lucasr.twowayview.TwoWayView;

public class VODHeader extends TwoWayView
{
	private VODCategoriesAdapter adapter;
	
	public VODHeader(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Turns off scrollbars, overscroll effects and the selection highlight.
	 */
	private void init()
	{
		adapter = new VODCategoriesAdapter(getContext(), VODData.getCategoriesByParentID(0));
		setAdapter(adapter);
		setOrientation(Orientation.HORIZONTAL);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setSelector(android.R.color.transparent);
	}
	
	public void setParentCategory(int parentCategoryID)
	{
		adapter.setCategories(VODData.getCategoriesByParentID(parentCategoryID));
		requestLayout();
	}
	
	/**
	 * False when the current parent category has no children.
	 */
	public boolean hasElements() {
		return adapter != null && adapter.getCount() > 0;
	}
}
