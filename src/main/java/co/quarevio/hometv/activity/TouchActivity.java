package co.quarevio.hometv.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.b50.gesticulate.SwipeDetector;

/**
 * Base Touch Activity that customizes basic gestures
 */
public class TouchActivity extends BaseActivity {
	private GestureDetector mGestureDetector;
	private final TouchActivity self = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return self.handleFling(e1, e2, velocityX, velocityY);
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return self.onTap();
			}
			
			@Override
			public void onLongPress(MotionEvent event) {
				self.onLongPress();
			}
			
			@Override
			public boolean onDown(MotionEvent event) {
				return self.onDown();
			}
		});

		super.onCreate(savedInstanceState);
	}

	/**
	 * Represents on down touch gesture 
	 * 
	 * @return true if event was consumed, false otherwise
	 */
	public boolean onDown() {
		return false;
	}

	/**
	 * Represents on single tap gesture
	 * 
	 * @return true if event was consumed, false otherwise
	 */
	public boolean onTap() {
		return false;
	}

	/**
	 * Represents on swipe right gesture
	 * 
	 * @return true if event was consumed, false otherwise
	 */
	public boolean onSwipeRight() {
		return false;
	}
	
	/**
	 * Represents on swipe left gesture
	 * 
	 * @return true if event was consumed, false otherwise
	 */
	public boolean onSwipeLeft() {
		return false;
	}
	
	/**
	 * Represents on swipe up gesture
	 * 
	 * @return true if event was consumed, false otherwise
	 */
	public boolean onSwipeUp() {
		return false;
	}
	
	/**
	 * Represents on swipe down gesture
	 * 
	 * @return true if event was consumed, false otherwise
	 */
	public boolean onSwipeDown() {
		return false;
	}
	
	/**
	 * Represents on long press
	 */
	public void onLongPress() { }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Handles fling gesture
	 * 
	 * @param e1
	 * 		starting motion event
	 * @param e2
	 * 		ending motion event
	 * @param velocityX
	 * 		horizontal motion
	 * @param velocityY
	 * 		vertical motion
	 * @return true if swipe was detected, false otherwise
	 */
	private boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;

		try {
			SwipeDetector swipe = new SwipeDetector(e1, e2, velocityX, velocityY);
			if(swipe.isRightSwipe())
				result = this.self.onSwipeRight();
			else if(swipe.isLeftSwipe())
				result = this.self.onSwipeLeft();
			else if(swipe.isUpSwipe())
				result = this.self.onSwipeUp();
			else if (swipe.isDownSwipe())
				result = this.self.onSwipeDown();
		} catch(Exception e) { }
		
		return result;
	}
}
