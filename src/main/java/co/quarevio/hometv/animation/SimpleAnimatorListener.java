package co.quarevio.hometv.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; override only what is needed.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
