package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

/**
 * Helper class used to implement the behaviour of expanding and shrinking a view. <br>
 * <br>
 * It supports both vertical and horizontal animation, taking into account the started state of the
 * view (shrinked or expanded).
 * 
 */
public class ExpandableFrame extends FrameLayout 
{
	private static final String TAG = ExpandableFrame.class.getSimpleName();

	public interface ExpansionListener {
		public void onShrinked(ExpandableFrame view);

		public void onExpand(ExpandableFrame view);	
	}
	
	public interface ExpandedListener {		
		public void onExpanded(ExpandableFrame view);
	}

	public enum Direction 
	{
		/**
		 * These values match the integers read from the layout attribute. fromValue returns null
		 * for any other value.
		 */
		HORIZONTAL(0), VERTICAL(1);

		private int value;

		public int value() 
		{
			return value;
		}

		Direction(int val) 
		{
			value = val;
		}

		public static Direction fromValue(int val)
		{
			switch (val) {
			case 0:
				return HORIZONTAL;
			case 1:
				return VERTICAL;
			default:
				return null;
			}
		}
	}

	/** Animation direction; VERTICAL, as in init, unless the layout sets another. */
	private Direction mDirection = Direction.VERTICAL;
	/** Default animation duration in ms. */
	private static int DEFAULT_DURATION = 250;

	/** Current animation state. */
	private Expansion.State mState = Expansion.State.NORMAL;
	/** Listener for animation events. */
	private ExpansionListener mListener = null;
	private ExpandedListener mExpandedListener = null;

	/** Duration of the animation transition in ms */
	private int mDuration = DEFAULT_DURATION;

	/**
	 * Initial size of the animated view. It may be a size in pixel or {@link LayoutParams#MATCH_PARENT}
	 */
	private int mInitialSize = 0;
	/**
	 * Final size of the animated view. When {@link #mInitialSize} is {@link LayoutParams#MATCH_PARENT}, we
	 * need to calculate the final size.
	 */
	private int mFinalSize = 0;
	/** Need to recalculate the {@link #mFinalSize} */
	private boolean mCalculateFinalSize = true;
	/** Reference to the animation in progress. */
	private ValueAnimator mAnimator;

	/**
	 * The child involved in the animation. Its size determines the target size of the animation.
	 */
	private View mChild;

	/**
	 * This constructor skips init, so mDirection stays VERTICAL and mDuration keeps DEFAULT_DURATION.
	 */
	public ExpandableFrame(Context context) 
	{
		super(context);
	}

	public ExpandableFrame(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context, attrs);
	}

	public ExpandableFrame(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context ctx, AttributeSet attrs) 
	{
		// Read values and defaults from xml layout; index 0 = direction, 1 = duration.
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.ExpandableFrame);

		// Defaults to VERTICAL when the attribute is absent.
		int directionVal = ta.getInteger(R.styleable.ExpandableFrame_direction, Direction.VERTICAL.value());
		mDirection = Direction.fromValue(directionVal);
		mDuration = ta.getInteger(R.styleable.ExpandableFrame_animation_duration, DEFAULT_DURATION);
		ta.recycle();
	}

	/**
	 * Returns {@code true} if this view is visible or {@code false} if it is gone.
	 * 
	 * @return
	 */
	public boolean isVisible()
	{
		// Any state other than NORMAL counts as visible, including SHRINKING.
		return mState != Expansion.State.NORMAL;
	}

	/**
	 * Returns {@code true} if this view is expanded or currently expanding.
	 * 
	 * @return
	 */
	public boolean isActive()
	{
		return mState == Expansion.State.EXPANDED || mState == Expansion.State.EXPANDING;
	}

	/**
	 * Returns {@code true} if the expansion animation is completed.
	 * 
	 * @return
	 */
	public boolean isExpanded()
	{
		return mState == Expansion.State.EXPANDED;
	}

	/**
	 * Checks how this view is declared in the layout and configure it accordingly
	 */
	private void setupStartSize()
	{
		// A declared size of 0 starts the frame shrunk. Any other value, WRAP_CONTENT included,
		// starts it expanded and is replaced by MATCH_PARENT.
		final ViewGroup.LayoutParams lp = getLayoutParams();
		if (mDirection == Direction.VERTICAL) {
			if (lp.height == 0) {
				mState = Expansion.State.NORMAL;
			} else
			{
				mState = Expansion.State.EXPANDED;
				lp.height = LayoutParams.MATCH_PARENT;
			}
		} else 
		{
			if (lp.width == 0) 
			{
				mState = Expansion.State.NORMAL;
			} else 
			{
				mState = Expansion.State.EXPANDED;
				lp.width = LayoutParams.MATCH_PARENT;
			}
		}
	}

	/**
	 * Determine the final size for the animation. If the child has a fixed initial size, that size
	 * is used and no further calculation is needed. A WRAP_CONTENT child gives the size it measures
	 * to. Otherwise, the size of the parent container is taken and applied to the child.
	 */
	private int setupTargetSize() 
	{
		// A fixed child size is used once and cached. A MATCH_PARENT child takes the parent's
		// current size, written into the child's params, and is recomputed on every animation. For
		// example, a parent of height 600 gives the child 600 and an animation from 0 to 600.
		final ViewGroup.LayoutParams lp = mChild.getLayoutParams();
		if (mInitialSize == LayoutParams.WRAP_CONTENT)
		{
			// A WRAP_CONTENT child is measured afresh for each animation, unbounded on the axis.
			if (mDirection == Direction.VERTICAL)
			{
				mChild.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
				return mChild.getMeasuredHeight();
			} else
			{
				mChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
				return mChild.getMeasuredWidth();
			}
		} else if (mInitialSize != LayoutParams.MATCH_PARENT) 
		{
			mCalculateFinalSize = false;
			return mInitialSize;
		} else
		{
			// The parent must already be laid out; before that its size is 0.
			final View parent = (View) getParent();

			if (mDirection == Direction.VERTICAL)
			{
				final int height = parent.getHeight();
				lp.height = height;
				return height;
			} else
			{
				final int width = parent.getWidth();
				lp.width = width;
				return width;
			}
		}
	}

	/**
	 * Remember the initial size of the child as declared in the layout.
	 */
	private void setupInitialSize()
	{
		final ViewGroup.LayoutParams lp = mChild.getLayoutParams();
		if (mDirection == Direction.VERTICAL)
		{
			mInitialSize = lp.height;
		} else
		{
			mInitialSize = lp.width; 
		} 
	}

	/**
	 * Initialise this animation composite view.
	 */
	private void initLayout() 
	{
		setupStartSize();
		setupInitialSize();
		requestLayout();
	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		// Only the first child sets the target size. Without a child, initLayout is skipped and
		// mChild stays null.
		mChild = getChildAt(0);

		if (mChild != null)
			initLayout();
	}

	/**
	 * Define the listener to get animation events for start or end transition.
	 * 
	 * @param listener
	 */
	public void setExpansionListener(ExpansionListener listener) 
	{
		mListener = listener;
	}
	
	/**
	 * Remove the listener to get animation events for start or end transition.
	 */
	public void removeExpansionListener()
	{
		mListener = null;
	}

	/**
	 * Define the listener to get animation events for end of animation (entirely expanded).
	 * @param listener
	 */
	public void setExpandedListener(ExpandedListener listener) 
	{
		mExpandedListener = listener;
	}

	/**
	 * Remove the listener to get animation events for end of animation (entirely expanded).
	 */
	public void removeExpandedListener()
	{
		mExpandedListener = null;
	}

	/**
	 * Toggles the expansion of this view. If it is currently shrinked it will be expanded or if it
	 * is expanded it will trigger the shrinking animation.
	 */
	public void toggle() 
	{
		// SHRINKING counts as collapsed and EXPANDING as expanded, so toggling mid-animation
		// reverses direction.
		switch (mState) 
		{
		// View is not visible, trigger the expansion animation.
		case NORMAL:
		case SHRINKING:
			expand();
			break;
		// The view is visible and expanded, trigger the shrinking animation.
		case EXPANDED:
		case EXPANDING:
			shrink();
			break;
		default:
			break;
		}
	}

	/**
	 * Triggers the animation to shrink the view. The animation will run using the default
	 * duration.
	 */
	public void shrink() 
	{
		doShrinking(-1L);
	}

	/**
	 * Triggers the animation to expand the view. The animation will run using the default
	 * duration.
	 */
	public void expand() 
	{
		doExpanding(-1L);
	}

	/**
	 * Start the shrinking animation. If the expanding animation is in progress it will be canceled
	 * first.
	 * 
	 * @param duration
	 */
	private void doShrinking(final long duration) 
	{
		// A duration of 0 or less selects mDuration; shrink() passes -1.
		long animDuration = duration > 0 ? duration : mDuration;
		switch (mState) 
		{
		case EXPANDING:
			// Falls through into EXPANDED to start the shrink. The new animation starts from the
			// full mFinalSize, not from the size reached so far.
			cancelCurrentAnimation();
		case EXPANDED:
			mAnimator = getSizeAnimator(Expansion.Action.SHRINK, animDuration);
			startAnimating(mAnimator, Expansion.State.SHRINKING);
			break;
		default:
			break;
		}
	}

	/**
	 * Start the expanding animation. If the shrinking animation is in progress it will be canceled
	 * first.
	 * 
	 * @param duration
	 */
	private void doExpanding(final long duration) 
	{
		long animDuration = duration > 0 ? duration : mDuration;
		switch (mState) 
		{
		case SHRINKING:
			// Falls through into NORMAL; the expansion restarts from 0.
			cancelCurrentAnimation();
		case NORMAL:
			mAnimator = getSizeAnimator(Expansion.Action.EXPAND, animDuration);
			startAnimating(mAnimator, Expansion.State.EXPANDING);
			break;
		default:
			break;
		}
	}

	/**
	 * Create an ValueAnimator that will expand or contract the height or width of this view,
	 * and compute automatically the correct start and end values.
	 * 
	 * @param action
	 *            the action to run, expand or shrink
	 * @param duration
	 *            how long the animation lasts in ms
	 * @return
	 */
	private ValueAnimator getSizeAnimator(final Expansion.Action action, long duration)
	{
		final ExpandableFrame frame = this;
		final int startValue;
		final int targetValue;
		if (mCalculateFinalSize) 
		{
			mFinalSize = setupTargetSize();
			mChild.requestLayout();
		}
		
		// Expand runs from 0 to mFinalSize and shrink runs from mFinalSize to 0. For example, with
		// a final size of 600 and 250 ms, expand goes from 0 to 600 over 250 ms.
		if (action.equals(Expansion.Action.EXPAND))
		{
			startValue = 0;
			targetValue = mFinalSize;
		} else
		{
			startValue = mFinalSize;
			targetValue = 0;
		}

		ValueAnimator va = ValueAnimator.ofInt(startValue, targetValue);
		va.setDuration(duration);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation) 
			{
				int value = (Integer) animation.getAnimatedValue();

				if (mDirection == Direction.HORIZONTAL) 
				{
					// The frame's own size is animated while the child keeps the fixed size set in
					// setupTargetSize.
					frame.getLayoutParams().width = value;
				} else 
				{
					frame.getLayoutParams().height = value;
				}
				frame.requestLayout();
			}
		});
		return va;
	}

	/**
	 * Executes a ValueAnimator on the current view and notify state changes to the listener if it
	 * is registered.
	 * @param animator the animation to play
	 * @param nextState the next state of the view after the animation finish.
	 */
	public void startAnimating(ValueAnimator animator, final Expansion.State nextState) 
	{
		final ExpandableFrame frame = this;
		animator.addListener(new SimpleAnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) 
			{
				mState = nextState;
				if (mListener != null && mState == Expansion.State.EXPANDING) 
				{
					mListener.onExpand(frame);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// An animation ending in EXPANDING becomes EXPANDED and calls onExpanded. Any
				// other state becomes NORMAL and calls onShrinked.
				if (mState == Expansion.State.EXPANDING) 
				{
					mState = Expansion.State.EXPANDED;
					if(mExpandedListener != null) {
						mExpandedListener.onExpanded(frame);
					}
				} else 
				{
					mState = Expansion.State.NORMAL;
				}
				
				if (mListener != null && mState == Expansion.State.NORMAL) 
				{
					mListener.onShrinked(frame);
				}
			}
		});
		animator.start();
	}

	/**
	 * Stop the current animation in progress.
	 */
	private void cancelCurrentAnimation() 
	{
		// Listeners are removed first because cancel() also fires onAnimationEnd. Otherwise that
		// end callback would overwrite the state for the cancelled animation.
		mAnimator.removeAllListeners();
		mAnimator.cancel();
	}
}
