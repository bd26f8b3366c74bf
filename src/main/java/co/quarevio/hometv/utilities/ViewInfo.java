package co.quarevio.hometv.utilities;

import android.util.Log;
import android.view.View;

import co.quarevio.hometv.L10N;

import java.lang.reflect.Method;

/**
 * This class is used for view localization. In the application localizable UI elements must hold data about view, default text displayed if localization fails and path from which to fetch the current locale.
 */
public class ViewInfo {
    private static final String TAG = "ViewInfo";
    /** UI element to be localized. */
    public View view;
    /** Default text value of UI element to set, if localization fails. */
    public String defaultVal;
    /** Path from which to fetch locale, in L10N lib (example: "home/tv"). */
    public String l10nPath;
    /** Method in UI element used for setting localized value. */
    public Method localizer;

    public ViewInfo(View view, String defaultVal, String l10nPath, Method localizer) {
        this.view = view;
        this.defaultVal = defaultVal;
        this.l10nPath = l10nPath;
        this.localizer = localizer;
    }

    /**
     * Returns false if view or localizer is missing, or if the call fails. The localizer must be
     * callable on the view with one String argument.
     */
    public boolean localizeView() {
        boolean success = true;
        if (view != null && localizer != null) {
            String localizedVal = L10N.getTarget(l10nPath, defaultVal);

            try {
                localizer.invoke(view, localizedVal);
            } catch (Exception e) {
                Log.e(TAG, "Error creating localized view: " + e);
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }
}
