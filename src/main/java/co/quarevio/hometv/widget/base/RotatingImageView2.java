/*
 * An ImageView that holds one rotation animator. The animator is inflated and aimed at the view in
 * the constructor. It starts only when the auto_rotate attribute is true or when startAnimation is
 * called, and endAnimation stops it.
 */
package co.quarevio.hometv.widget.base;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quarevio.hometv.R;

public class RotatingImageView2 extends ImageView {

	private Context mContext;
	private AnimatorSet mAnimation;

	public RotatingImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		// Must run after init, because an auto-rotating view starts mAnimation and init is what
		// creates it.
		checkRotatiton(attrs);
	}

	public RotatingImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		checkRotatiton(attrs);
	}

	public void init() {
		mAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate);
		mAnimation.setTarget(this);
	}
	
	public void startAnimation() {
		mAnimation.start();
	}
	
	public void endAnimation() {
		mAnimation.end();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void checkRotatiton(AttributeSet attrs) {
		TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.RotatingImageView2);
		if (ta != null) {
			// The attribute defaults to false, so without it the view stays still until
			// startAnimation is called.
			boolean autoRotation = ta.getBoolean(R.styleable.RotatingImageView2_auto_rotate, false);
			if (autoRotation)
				startAnimation();

			ta.recycle();
		}
	}
}
