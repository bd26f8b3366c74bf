/*
 * Keeps the app's XLIFF translations current. updateLocalization compares the id stored under
 * localization-id with the id in the given URL's file name. It then either downloads the file on
 * an AsyncTask, saving it to translations.xlf and recording the new id, or parses the already
 * stored file. Both paths fill the Xliff singleton through XliffUtils.
 */
package co.quarevio.xliff;

import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Value;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class LocalizationManager {

    private static final String TAG = "LocalizationManager";

    /**
     * Resolved when the class loads, so App.getContext() must already be available by then.
     */
    private static File sTranslations = App.getContext().getFileStreamPath("translations.xlf");

    abstract static class LocalizationDownloadTask extends AsyncTask<Void, Void, Void> {
        protected Value<Boolean> working;

        LocalizationDownloadTask(Value<Boolean> working) {
            this.working = working;
        }

        @Override
        protected Void doInBackground(Void... params) {
            runInBackground();
            // The flag is cleared once runInBackground returns, whether or not the download
            // succeeded.
            working.set(false);
            return null;
        }

        protected abstract void runInBackground();
    }

    /**
     * Takes the text between the last slash and the last .xml, so a URL ending in /l10n/hr_7.xml
     * gives hr_7. When .xml is missing or comes before that slash, substring throws and the
     * passed-in id is returned unchanged.
     */
    private static String extractIdFromUrl(String url, String id) {
        try {
            int start = url.lastIndexOf('/') + 1; // skip the slash itself
            int end = url.lastIndexOf(".xml");
            id = url.substring(start, end);
        } catch(StringIndexOutOfBoundsException e) {
            Log.e(TAG, "Error while extracting id from url: " + e);
        }
        return id;
    }

    public static void updateLocalization(String localizationUrl) {
        String id = App.getStorage().readString("localization-id", null);
        String urlLocalizationId = extractIdFromUrl(localizationUrl, id);
        // Downloads when the file is missing, no id is stored, or the ids differ. Because a failed
        // extraction returns the stored id, an unparseable URL keeps using the local file.
        if(!sTranslations.exists() || id == null || !id.equals(urlLocalizationId)) {
            downloadLocalization(localizationUrl);
        }
        else {
            getLocalLocalization();
        }
    }

    private static void downloadLocalization(final String url) {
        Value<Boolean> working = new Value<>(true);

        LocalizationDownloadTask task = new LocalizationDownloadTask(working) {
            @Override
            protected void runInBackground() {
                try {
                    InputStream fileStreamFromUrl = new URL(url).openStream();
                    Xliff translations = XliffUtils.getTranslationsFrom(fileStreamFromUrl, sTranslations);
                    if(translations != null) {
                        // The id is recorded only when parsing succeeded, so after a failed
                        // download the next updateLocalization downloads again.
                        App.getStorage().storeString("localization-id", extractIdFromUrl(url, null));
                    }
                    L10N.selectLanguage(AppData.defaultLanguage);
                }
                catch(Exception e) {
                    Log.e(TAG, "Error obtaining localization file from remote host!");
                }
            }
        };

        task.execute();
    }

    private static void getLocalLocalization() {
        Xliff translations = XliffUtils.getTranslationsFrom(sTranslations);
        if(translations == null) {
            Log.e(TAG, "Error reading locally stored localization file!");
        }
    }
}
