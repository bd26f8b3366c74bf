/*
 * An ImageView that inflates a rotation animator and starts it on itself as soon as it is
 * constructed; the view's tag chooses the direction.
 */
package co.quarevio.hometv.widget.base;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quarevio.hometv.R;

public class RotatingImageView extends ImageView {

	private Context mContext;

	public RotatingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Edit mode is the layout preview, and there the animation is skipped.
		if (!this.isInEditMode())
			init();
	}

	public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void init() {
		int animationID;
		// The tag must be a String: "ccw" selects the counter-clockwise animator, and any other
		// string selects the clockwise one.
		if (((String) this.getTag()).equals("ccw")) 
			// Counter clockwise
			animationID = R.animator.rotate_ccw;
		else
			// Clockwise
			animationID = R.animator.rotate;
		AnimatorSet loaderRing = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, animationID);
		loaderRing.setTarget(this);
		loaderRing.start();
	}   
}
