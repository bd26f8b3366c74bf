/*
 * Holds one translation unit's target strings keyed by language code and answers lookups for a
 * single language.
 */
package co.quarevio.xliff;

import android.util.Log;

import co.quarevio.xliff.xml.TranslationUnit;

import java.util.Map;

class Translation {

    Map<String, String> targets;

    Translation(Map<String, String> trgs) {
        this.targets = trgs;
    }

    /**
     * Logs every stored value at debug level, then returns the target for lang, or null when that
     * language is absent.
     */
    public String getValueForLanguage(String lang) {
        for (String key : targets.keySet()) {
            Log.d("qqq", String.valueOf(targets.get(key)));
        }
        return targets.get(lang);
    }

    static Translation fromTranslationUnit(TranslationUnit tunit) {
        Translation translation = new Translation(tunit.getStrings());
        return translation;
    }

}
