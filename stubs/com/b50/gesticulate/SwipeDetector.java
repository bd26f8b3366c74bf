// Stand-in for com.b50.gesticulate.SwipeDetector (not served): tells the direction of a fling.
package com.b50.gesticulate;

import android.view.MotionEvent;

public class SwipeDetector {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private final float dx;
    private final float dy;
    private final float velocityX;
    private final float velocityY;

    public SwipeDetector(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        this.dx = end.getX() - start.getX();
        this.dy = end.getY() - start.getY();
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public boolean isRightSwipe() {
        return dx > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
    }

    public boolean isLeftSwipe() {
        return -dx > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
    }

    public boolean isUpSwipe() {
        return -dy > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
    }

    public boolean isDownSwipe() {
        return dy > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
    }
}
