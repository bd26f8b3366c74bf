package co.quarevio.hometv.application;

import co.quarevio.hometv.activity.FocusChangeListener;

/**
 * Told of in-app focus changes of the current activity.
 */
interface FocusObserver extends FocusChangeListener {
}
