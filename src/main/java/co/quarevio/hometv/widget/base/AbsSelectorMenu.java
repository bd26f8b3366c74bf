/*
 * Abstract LinearLayout that passes views to the subclass hook getSelectors. The hook first gets
 * the whole menu once inflation has finished. After that it gets each child added through one of
 * the three overridden addView forms. Subclasses decide what to take from each view, and
 * onViewRemoved does nothing here.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class AbsSelectorMenu extends LinearLayout implements ViewObserver {
	AbsSelectorMenu(Context context) {
		super(context);
	}

	AbsSelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	AbsSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called once the layout has been inflated completely.
	 */
	@Override
	protected void onFinishInflate() {
		// Passes the menu itself rather than a child, so the subclass sees the complete inflated
		// tree in one call.
		getSelectors(this);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		onViewAdded(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		onViewAdded(child);
	}

	@Override
	public void addView(View child, int index,
			ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		onViewAdded(child);
	}

	/**
	 * Called when a child view is added.
	 */
	@Override
	public void onViewAdded(View v) {
		getSelectors(v);
	}

	/**
	 * Receives either this menu or one newly added child, depending on the caller.
	 */
	protected abstract void getSelectors(View view);

	@Override
	public void onViewRemoved(View v) {
		// Do nothing now.
	}
}
