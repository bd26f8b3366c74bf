package co.quarevio.hometv.utilities;

import android.view.View;

/**
 * View ids made at run time that cannot clash with the ids aapt assigns.
 */
public class AAPTIdManager {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
