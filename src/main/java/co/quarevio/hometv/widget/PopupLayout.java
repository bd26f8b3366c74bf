/*
 * Linear layout whose children slide in from the right one after another on open and slide back
 * out on close. Children are hidden when the layout is attached, and the closed flag holds the
 * last requested state. Each child's animation is posted with a delay of 50 ms times its index,
 * and each posted task rechecks closed when it runs, so a close issued before a pending open task
 * fires cancels that child's slide-in, and the reverse.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class PopupLayout extends LinearLayout {

    /**
     * Starts true to match the children hidden in onAttachedToWindow; open and close do nothing
     * when already in the requested state.
     */
    private boolean closed = true;

    public PopupLayout(Context context) {
        super(context);
    }

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // INVISIBLE rather than GONE, so children keep their place in the layout while off screen.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    public void open() {
        if (closed) {
            closed = false;
            for (int i = 0; i < getChildCount(); i++) {
                // The index is captured because the child is looked up again when the delayed task
                // runs.
                final int index = i;
                // Staggered start: with three children the slides begin at 0, 50 and 100 ms, each
                // lasting 350 ms, so the last ends at 450 ms.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            Animation anim = inFromRightAnimation();
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The child becomes visible only when its animation starts, so
                                    // it never shows in place before sliding.
                                    getChildAt(index).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            getChildAt(index).startAnimation(anim);
                        }
                    }
                }, i * 50);
            }
        }
    }

    public void close() {
        if (!closed) {
            closed = true;
            for (int i = 0; i < getChildCount(); i++) {
                final int index = i;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            Animation anim = outToRightAnimation();
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Hidden once the slide-out ends, since the translation is
                                    // dropped after the animation and the child would otherwise
                                    // reappear in place.
                                    getChildAt(index).setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            getChildAt(index).startAnimation(anim);
                        }

                    }

                }, i * 50);
            }
        }
    }

    private Animation inFromRightAnimation() {

        // Moves from one parent width to the right (+1.0) back to the child's own position with no
        // vertical change; the accelerate interpolator starts slow and speeds up over 350 ms.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(350);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(350);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(350);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation() {
        // Mirror of the slide-in: from the child's position to one parent width to the right.
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoRight.setDuration(350);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

}
