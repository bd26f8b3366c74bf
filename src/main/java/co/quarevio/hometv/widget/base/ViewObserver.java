package co.quarevio.hometv.widget.base;

import android.view.View;

/**
 * Told of the children a view group gains and loses.
 */
interface ViewObserver {
    void onViewAdded(View v);

    void onViewRemoved(View v);
}
