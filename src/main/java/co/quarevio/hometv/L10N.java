/*
 * Looks up translated strings from the Xliff translations and switches the active language. After
 * a switch, the current activity re-localizes its views.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.xliff.Xliff;
import co.quarevio.xliff.XliffUtils;

public class L10N {

	private static final boolean DEBUG = false;

    /**
     * Loaded once, when the class is first used.
     */
    private static Xliff translations = XliffUtils.getTranslations();

    public static String getTarget(String str, String fallback) {
		return translations.getTarget(str, fallback, false);
	}

	public static void selectLanguage(String lang) {
		Xliff.setLanguage(lang);
		// With DEBUG false, a language change reaches the current activity whenever one exists.
		if (!DEBUG) {
			final BaseActivity activity = App.getCurrentActivity();
			if (activity != null) {
				// views belong to the UI thread; the translations may arrive on another
				activity.runOnUiThread(new Runnable() { public void run() { activity.localizeAllViews(); } });
			}
		}
	}
}
