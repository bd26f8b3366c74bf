/*
 * Indicator contract: it binds to a ViewPager, optionally at a start position, jumps to pages,
 * passes page changes on to another listener and refreshes after data changes.
 */
package co.quarevio.hometv.widget.base;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);
	public void setCurrentItem(int item);
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	public void notifyDataSetChanged();
}
