package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SlideAnimation;
import co.quarevio.hometv.animation.SlideMovement;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer object that we can use to slide in and out of view to display or hide 
 * contents. Will usually exist inside a DrawerContainer (in order to handle resizing even change 
 * on the Drawer view, but the DrawerContainer should not be required to fit the Drawer on resize), but 
 * it is possible to have multiple Drawers in a single DrawerContainer or no container at all.
 */
public class Drawer extends RelativeLayout
{
    private enum Orientation 
    {
        HORIZONTAL, VERTICAL;
    }
    
    public enum State 
    {
        OPEN, CLOSED, OPENING, CLOSING;
    }
    
    /**
     * Replaced in getAttrs when layout attributes are given, built from the side name plus "
     * drawer".
     */
    private String TAG = "drawers";
    /**
     * Used when the layout omits the slide duration attribute.
     */
    private int DEFAULT_DURATION = 500;
    
    private State mState = State.CLOSED;
    private DrawerContainer mParentContainer;
    
    private SlideMovement.Side mSide;
    private long mDuration;
    private int mSize;
    private SlideAnimation mCurrentAnimation;
    private boolean resizeParent = true;
    private List<StateListener> mListeners = new ArrayList<Drawer.StateListener>();
    
    /**
     * A single static timer is shared by every Drawer. Opening any drawer restarts it and closing
     * any drawer stops it, so it reflects the latest open or close across all drawers.
     */
    private static IdleTimer sIdleTimer = IdleTimer.notifyAfter(10000L).setAction(new Runnable()
    {
		@Override
		public void run()
		{
			if (sTimerCallback != null)
				sTimerCallback.onIdle();			
		}
    });
    /**
     * Held statically, so it outlives any one drawer; each call to setOnIdleCallback replaces the
     * previous callback.
     */
    private static IdleCallback sTimerCallback;
    
    public static void setOnIdleCallback(IdleCallback timerCallback)
    {
    	sTimerCallback = timerCallback;
    }
    
    /**
     * Callback invoked when the shared idle timer expires.
     */
    public interface IdleCallback
    {
        public void onIdle();
    }
    
    /**
     * Static wrapper for class that lets someone implement handlers for various
     * drawer state changes (for example, opening or closing). But you can use
     * onStateChange implementation manually, it's up to you.
     */
    public static class StateListener implements onStateChange 
    {
        @Override public void onOpen(Drawer d) {}
        @Override public void onOpened(Drawer d) {}
        @Override public void onClose(Drawer d) {}
        @Override public void onClosed(Drawer d) {}
    }
    
    /**
     * Interface that lets someone implement handlers for various drawer state
     * changes (for example, opening or closing).
     */
    public interface onStateChange
    {
        public void onOpen(Drawer d);
        public void onOpened(Drawer d);
        public void onClose(Drawer d);
        public void onClosed(Drawer d);
    }
    
    public static void startTimer()
    {
    	sIdleTimer.start();
    }
    
    public static void restartTimer()
    {
    	sIdleTimer.restart();
    }
    
    public Drawer(Context context, SlideMovement.Side side, long slideDuration, int size)
    {
        super(context);
        mSide = side;
        mDuration = slideDuration;
        mSize = size;
        
        // With null attributes this only sets the layer type and hides the view, keeping the side,
        // duration and size passed in.
        getAttrs(null);
    }
    
    public Drawer(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        getAttrs(attrs);
    }
    
    public Drawer(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        
        getAttrs(attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Drawer should not let any
        // touches pass to view group beneath
        return true;
    }
    
    /**
     * Every drawer starts GONE, whatever visibility the layout declares.
     */
    public void getAttrs(AttributeSet attrs) 
    {
        // A hardware layer lets the slide animation redraw from a cached texture.
        if (Build.VERSION.SDK_INT >= 15)
        {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        
        setVisibility(View.GONE);
        
        if (attrs != null)
        {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Drawer);
            
            // Attribute indices: 0 = side, 1 = slide duration, 2 = size
            mSide = SlideMovement.Side.from(ta.getInteger(R.styleable.Drawer_side, SlideMovement.Side.LEFT.toInt()));
            mDuration = ta.getInteger(R.styleable.Drawer_slide_duration, DEFAULT_DURATION);
            // A size of 0 means no size was given; onAttachedToWindow then uses WRAP_CONTENT.
            mSize = ta.getDimensionPixelSize(R.styleable.Drawer_size, 0);
            
            TAG = Utilities.capitilizeFirstLetter(mSide.name()) + " drawer";
            
            ta.recycle();
        }
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (!isInEditMode()) 
        {
            Log.i(TAG, "Drawer attached to window [" + this.toString() + "]");

            ViewParent parent = getParent();

            // The parent is recorded only when it is a DrawerContainer. Under any other parent,
            // opening never resizes a container.
            if (parent instanceof DrawerContainer)
                mParentContainer = (DrawerContainer)parent;
            
            // LayoutParams here is RelativeLayout.LayoutParams, so the parent must be a
            // RelativeLayout or this cast throws.
            LayoutParams lp = (LayoutParams)getLayoutParams();

            switch (mSide)
            {
	            // TOP needs no alignment rule, because RelativeLayout places children at the top
	            // by default.
	            case TOP:
	                lp.height = mSize != 0 ? mSize : LayoutParams.WRAP_CONTENT;
	                lp.width = LayoutParams.MATCH_PARENT;
	                break;
	            case BOTTOM:
	                lp.addRule(ALIGN_PARENT_BOTTOM);
	                lp.height = mSize != 0 ? mSize : LayoutParams.WRAP_CONTENT;
	                lp.width = LayoutParams.MATCH_PARENT;
	                break;
	            // RIGHT falls through into LEFT, so it shares the width and height setup after
	            // adding its alignment rule.
	            case RIGHT:
	                lp.addRule(ALIGN_PARENT_RIGHT);
	            case LEFT:
	                lp.width = mSize != 0 ? mSize : LayoutParams.WRAP_CONTENT;
	                lp.height = LayoutParams.MATCH_PARENT;
	                break;
            }

            setLayoutParams(lp);
            requestLayout();
        }
    }
    
    private void handleOpening()
    {
    	sIdleTimer.restart();
    }
    
    private void handleClosing()
    {
    	sIdleTimer.stop();
    }

    /**
     * OPEN or OPENING returns false. CLOSING queues open() for the end of the running close and
     * returns true. Only CLOSED starts a new animation.
     */
    private boolean requestOpen(long duration)
    {
    	if ((mState == State.OPEN) || (mState == State.OPENING))
        	return false;
        else if (mState == State.CLOSING)
        	mCurrentAnimation.addAnimationListener(new SlideAnimation.SimpleAnimationListener() 
        	{
        	        @Override
        	        public void onEnd(View v, Animation a) 
        	        {
        	        	open();
        	        }
        	});
        else
        {        
        	// A duration of 0 or less selects the configured mDuration; open() passes -1.
        	final long animDuration = duration > 0 ? duration : mDuration;
        	final Drawer drawer = this;
        	
            // The state is set before the animation runs, so an open() in the meantime returns
            // false instead of starting a second slide.
            mState = State.OPENING;
            
            mCurrentAnimation = SlideMovement.create(this, mSide, animDuration).addAnimationListener(
                new SlideAnimation.SimpleAnimationListener() 
                {
                    @Override
                    public void onStart(View v, Animation a) 
                    {                    
                        mState = State.OPENING;
                        
                        Log.i(TAG, "Opening drawer...");
                        
                        // Opening restarts the shared idle timer.
                        handleOpening();
                        
                        for (StateListener listener : new ArrayList<StateListener>(mListeners))
                            listener.onOpen((Drawer)v);
                    }
                    
                    @Override
                    public void onEnd(View v, Animation a) 
                    {
                        mState = State.OPEN;
                        
                        Log.i(TAG, "Drawer opened");
                        
                        // resizeParent is cleared after the first fit, so the container is sized
                        // only on the first completed open.
                        if (resizeParent && (mParentContainer != null))
                        {
                            resizeParent = false;
                            mParentContainer.fitDrawer(drawer);
                        }
                        
                        for (StateListener listener : new ArrayList<StateListener>(mListeners))
                            listener.onOpened((Drawer)v);
                    }
            });
            
            mCurrentAnimation.slide();
            return true;
        }
        return true;
    }
    
    /**
     * Mirrors requestOpen: CLOSED or CLOSING returns false, OPENING queues close() for the end of
     * the running open, and OPEN starts the slide.
     */
    private boolean requestClose(long duration) 
    {
        final long animDuration;
    	
        if ((mState == State.CLOSED) || (mState == State.CLOSING))
        	return false;
        else if (mState == State.OPENING)
        	mCurrentAnimation.addAnimationListener(new SlideAnimation.SimpleAnimationListener() 
        	{
                @Override
                public void onEnd(View v, Animation a) 
                {
                	close();
                }
        	});
        else
        {
        	animDuration = duration > 0 ? duration : mDuration;
        	
            mState = State.CLOSING;
            
            mCurrentAnimation = SlideMovement.create(this, mSide, animDuration).addAnimationListener(
                new SlideAnimation.SimpleAnimationListener() 
            {
                @Override
                public void onStart(View v, Animation a) 
                {
                    mState = State.CLOSING;

                    Log.i(TAG, "Closing drawer...");

                    // Stops the shared idle timer even if other drawers are still open.
                    handleClosing();

                    for (StateListener listener : mListeners)
                        listener.onClose((Drawer)v);
                }

                @Override
                public void onEnd(View v, Animation a) 
                {
                    mState = State.CLOSED;
                    
                    Log.i(TAG, "Drawer closed");

                    if (mListeners != null)
                        for (StateListener listener : new ArrayList<StateListener>(mListeners)) // a copy: a one-shot listener removes itself
                            listener.onClosed((Drawer)v);
                }
            });
            
            mCurrentAnimation.slide();
            return true;
        }
        return true;
    }

    /**
     * Add a state listener for this Drawer object. Will run alongside any
     * state listeners that already exist.
     * 
     * @param listener
     *        the listener to add
     * @return the Drawer object this is being called from
     */
    public Drawer addStateListener(StateListener listener)
    {
        // Duplicates are allowed; a listener added twice is notified twice per event.
        mListeners.add(listener);
        return this;
    }
    
    /**
     * Adds a unique state listener to this Drawer object, if the listener
     * does not already exist for this Drawer object. Will run alongside any
     * state listeners that already exist.
     * 
     * @param listener
     *        the listener to add
     * @return the Drawer object this is being called from
     */
    public Drawer addStateListenerUnique(StateListener listener)
    {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
        
        return this;
    }

    /**
     * Removes any state listeners from the Drawer object which are the same
     * object as the listener to remove, which can lead to a memory leak otherwise
     * by the Drawer object holding references unnecessarily. This is a safe function
     * and will not throw errors if the Drawer object contains multiple instances
     * of the same object. 
     * 
     * @param listener
     *        the listener to remove
     */
    public void removeStateListener(StateListener listener)
    {
        // Removes every equal entry. The index steps back after a removal so the element shifted
        // into that slot is also checked; for example, [a, b, a] becomes [b].
        for (int i = 0; i < mListeners.size(); i++)
        {
            if (mListeners.get(i).equals(listener))
            {
                mListeners.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Removes all state listeners from the Drawer object, in order to prevent
     * memory leaks by the Drawer holding object references unnecessarily.
     */
    public void removeAllStateListeners()
    {
        mListeners.clear();
    }
    
    /**
     * Get the current state of this drawer
     * @return the drawer state
     */
    public State getState()
    {
    	return mState;
    }
    
    /**
     * Get the slide side configured
     * @return the slide side that is configured
     */
    public SlideMovement.Side getSide()
    {
    	return mSide;
    }
    
    public String getTagStr()
    {
    	return TAG;
    }

    /**
     * Closes this drawer, animating it to the closed state
     * 
     * @return true if closing was started or queued, false if its already in a
     *         closed or closing state
     */
    public boolean close()
    {
        return requestClose(-1L);
    }
    
    /**
     * Closes this drawer, animating it to the closed state
     *  
     * @param duration the duration in milliseconds to close the drawer
     * @return true if closing was started or queued, false if its already in a
     *         closed or closing state
     */
    public boolean close(long duration)
    {
        return requestClose(duration);
    }
    
    /**
     * Opens this drawer, animating it to the opened state
     * 
     * @return true if opening was started or queued, false if its already in an
     *         opened or opening state
     */
    public boolean open()
    {
        return requestOpen(-1L);
    }
    
    /**
     * Opens this drawer, animating it to the opened state
     * 
     * @param duration the duration over which to open the drawer
     * @return true if opening was started or queued, false if its already in an
     *         opened or opening state
     */
    public boolean open(long duration)
    {
        return requestOpen(duration);
    }
}
