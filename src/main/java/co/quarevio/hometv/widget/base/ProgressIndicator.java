/*
 * A horizontal bar built from two weighted children: a coloured indicator and a transparent spacer
 * whose weights sum to 1. The indicator covers the given percent of the width, over the layout's
 * own background colour. The starting percent and the colours come from XML attributes. setPercent
 * changes the weights at once, and animatePercent tweens them.
 */
package co.quarevio.hometv.widget.base;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

public class ProgressIndicator extends LinearLayout {

	private final static String TAG = "ProgressIndicator";
	private final static long DEFAULT_ANIMATION_DURATION = 250;

	private View mIndicator;
	private View mSpacer;
	/**
	 * Holds only the percent read from XML; setPercent and animatePercent change the layout
	 * weights without updating it.
	 */
	private float mPercent = 0;

	public ProgressIndicator(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx, attrs);
	}

	public ProgressIndicator(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(ctx, attrs);
	}

	private View createIndicator(Context ctx, float weight) {
		View v = new View(ctx);    
		LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
		v.setLayoutParams(lp);
		return v;
	}

	private View createSpacer(Context ctx, float weight) {
		View v = new View(ctx);    
		LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
		v.setLayoutParams(lp);
		return v;
	}

	private void init(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.ProgressIndicator);
		int color = ta.getColor(R.styleable.ProgressIndicator_indicator_color, Color.WHITE);
		int bgColor = ta.getColor(R.styleable.ProgressIndicator_indicator_background, Color.BLACK);

		mPercent = ta.getFloat(R.styleable.ProgressIndicator_percent, 0);
		
		ta.recycle();

		// Percent is on a 0 to 100 scale: 30 gives a weight of 0.3 to the indicator and 0.7 to the
		// spacer, so the indicator fills 30% of the width.
		float indicatorWeight = mPercent / 100;		

		mIndicator = createIndicator(ctx, indicatorWeight);
		mSpacer = createSpacer(ctx, 1 - indicatorWeight);
		setBackgroundColor(bgColor);
		mIndicator.setBackgroundColor(color);
		// The spacer stays transparent so the layout's background shows as the unfilled track.
		mSpacer.setBackgroundColor(Color.TRANSPARENT);
		setOrientation(HORIZONTAL);
		addView(mIndicator);
		addView(mSpacer);
	}
	
	/**
	 * The indicator and spacer weights change; requestLayout makes the new weights take effect in the
	 * next measure pass.
	 */
	public void setPercent(float percent) {
		((LinearLayout.LayoutParams)mIndicator.getLayoutParams()).weight = percent / 100;
		((LinearLayout.LayoutParams)mSpacer.getLayoutParams()).weight = 1 - percent / 100;
		mIndicator.requestLayout();
	}

	public void animatePercent(float percent, long duration) {
		// The tween starts from the indicator's current weight, so a new animation carries on from
		// where the bar is now.
		final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIndicator.getLayoutParams();
	    ValueAnimator va = ValueAnimator.ofFloat(lp.weight, percent / 100);
	    va.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame keeps the spacer at 1 minus the indicator weight and requests a new
				// layout.
				lp.weight = (Float) animation.getAnimatedValue();
				((LinearLayout.LayoutParams) mSpacer.getLayoutParams()).weight = 1 - lp.weight;
				mIndicator.requestLayout();
			}
		});
	    // A duration of zero or less falls back to 250 ms.
	    va.setDuration(duration <= 0 ? DEFAULT_ANIMATION_DURATION : duration);
		va.start();
	}
}
