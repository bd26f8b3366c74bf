/*
 * Shows a horizontal trail of tappable crumbs for moving through nested VOD holders. Each added
 * holder becomes a white caps text view, preceded by an arrow after the first crumb, and earlier
 * crumbs are greyed out. mStack mirrors the crumb text views in display order. Tapping an earlier
 * crumb passes the click to the listener from addOnItemClickListener. It then removes every view
 * after that crumb and pops and resets the holders above it. backPress and restart reuse that path
 * by simulating taps.
 */
package co.quarevio.hometv.vod;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.Stack;

public class VODBreadcrumbs extends LinearLayout
{
	/**
	 * Entries line up with the crumb text views in order; arrows are children of the layout but
	 * have no entry.
	 */
	private Stack<Holder> mStack = new Stack<Holder>();
	LayoutParams params, imageParams;
	OnClickListener onClickListener;
	
	public VODBreadcrumbs(Context context) {
		super(context);
		init();
	}
	
	public VODBreadcrumbs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VODBreadcrumbs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Every constructor calls this, so params and imageParams exist before any crumb is added.
	 * Arrows get the breadcrumb margin on both sides.
	 */
	private void init()
	{
		setGravity(Gravity.CENTER_VERTICAL);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		imageParams.setMargins((int)getResources().getDimension(R.dimen.vod_breadcrumbs_margin), 0, (int)getResources().getDimension(R.dimen.vod_breadcrumbs_margin), 0);
	}
	
	public void addBreadcrumb(iVODHolder holder)
	{
		addBreadcrumb(holder, false);
	}
	
	public void addBreadcrumb(iVODHolder holder, boolean noArrow)
	{
		if (holder != null) {
			// No arrow goes before the first crumb, so the row starts with text.
			if (!noArrow) if (mStack.size() > 0) addView(getArrow(), imageParams);
			for (Holder t : mStack) t.tv.setTextColor(Color.parseColor("#848181"));
			final TextView tv = new TextView(getContext());
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setText(holder.getName());
			tv.setAllCaps(true);
			tv.setTextSize(15);
			tv.setTag(holder);
			tv.setGravity(Gravity.CENTER);
			addView(tv, params);
			Log.d("VOD_ACTIVITY", holder.getName() + " add");
			mStack.push(new Holder(holder, tv));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current top crumb does nothing.
					if (null != mStack && mStack.size() > 0 && mStack.peek().tv == v) return;
					onClickListener.onClick(v);
					((TextView)v).setTextColor(Color.parseColor("#ffffff"));
					// Removes all children after the tapped one, arrows included. Example: with
					// children [A, arrow, B, arrow, C], tapping B at index 2 removes the last two.
					removeViewsInLayout(indexOfChild(v) + 1, getChildCount() - (indexOfChild(v) + 1));
					postInvalidate();
					// i starts at the stack size, so a view with no entry pops nothing. Otherwise
					// entries are popped and their data reset until the tapped crumb is on top.
					int i = mStack.size();
					for (Holder t : mStack) {
						if (v == t.tv) {
							i = mStack.indexOf(t);
							break;
						}
					}
					while (i + 1 < mStack.size()) mStack.pop().holder.resetData();
				}
			});
		}
	}
	
	public void addOnItemClickListener(OnClickListener l){
		onClickListener = l;
	}
	
	private ImageView getArrow()
	{
			ImageView arrow = new ImageView(getContext());
			arrow.setImageResource(R.drawable.vod_breadcrumbs_arrow);
			arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			return arrow;
	}
	
	/**
	 * The parent must be a HorizontalScrollView. Wrap-content width lets the row grow past the
	 * viewport, and the full right scroll brings the newest crumb into view.
	 */
	public void scrollParent()
	{
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		getParent().requestLayout();
		requestLayout();
		((HorizontalScrollView)getParent()).fullScroll(ScrollView.FOCUS_RIGHT);
	}
	
	/**
	 * With two or more crumbs, this taps the second-to-last one and returns true. Otherwise it
	 * clears the stack and returns false, leaving back handling to the caller.
	 */
	public boolean backPress()
	{
		boolean ret = true;
		if (mStack != null && mStack.size() > 1) {
			Holder h = mStack.get(mStack.size() - 2);
			h.tv.performClick();
		} else {
			mStack = new Stack<Holder>();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Pops and resets every holder except the bottom one; the crumb views stay in the layout.
	 */
	public void emptyStack()
	{
		if (mStack != null) {
			int size = 1;
			while (size < mStack.size()) mStack.pop().holder.resetData();
		}
	}
	
	/**
	 * Taps the root crumb so the normal click path unwinds to it. When the root is already the
	 * only crumb, the top-crumb check makes this a no-op.
	 */
	public void restart()
	{
		if (mStack != null && mStack.size() > 0) mStack.get(0).tv.performClick(); 
	}
	
	/**
	 * One crumb: the holder it opens and the text view showing it.
	 */
	static class Holder
	{
		iVODHolder holder;
		TextView tv;
		
		Holder(iVODHolder holder, TextView tv)
		{
			this.holder = holder;
			this.tv = tv;
		}
	}
}
