/*
 * Holds all loaded translations in one static instance and resolves keys of the form block/label
 * or block/id to a string for the selected language. setTranslations fills it from a parsed
 * XliffDocument, one TranslationBlock per file. getTarget looks up a key and falls back to text
 * supplied by the caller. setLanguage and setDelimiter act on the static instance, so getInstance
 * or setTranslations must have run before them.
 */
package co.quarevio.xliff;

import android.text.TextUtils;

import co.quarevio.xliff.xml.TranslationFile;
import co.quarevio.xliff.xml.TranslationUnit;
import co.quarevio.xliff.xml.XliffDocument;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Xliff {

    private static Xliff self;

    private String delimiter;
    private String mLanguage;
    private Map<String, TranslationBlock> translations;

    Xliff() {
        this.delimiter = "/";
        this.translations = new HashMap<>();
    }

    static boolean translationsCollected() {
        return self != null;
    }

    static Xliff getInstance() {
        if(self == null) {
            self = new Xliff();
        }

        return self;
    }

    /**
     * Adds to the existing instance rather than clearing it, and a file whose name was loaded
     * before replaces that block. Units with a resource name are stored by name; all others are
     * stored by numeric id.
     */
    static Xliff setTranslations(XliffDocument translationsFile) {
        self = getInstance();

        for(TranslationFile tfile : translationsFile.getFiles()) {
            String name = tfile.getName(); // = file label
            TranslationBlock tblock = new TranslationBlock(name);
            self.translations.put(name, tblock);

            for(TranslationUnit tunit : tfile.getTranslationUnits()) {
                Translation trs = Translation.fromTranslationUnit(tunit);
                String key = tunit.getResourceName();
                int id = tunit.getId();
                if(key != null) {
                    tblock.addTranslation(key, trs);
                }
                else {
                    tblock.addTranslation(id, trs);
                }
            }
        }

        return self;
    }

    public static void setLanguage(String lang) {
        self.mLanguage = lang;
    }


    public static void setDelimiter(String d) {
        self.delimiter = d;
    }


    public Translation getTranslation(String key) {
        Translation t = null;
        // The key is split on the literal delimiter. For example,
        // messages/lbl_push_notification_watch looks up resource name lbl_push_notification_watch
        // in block messages, while messages/12 looks up unit id 12. A key without the delimiter,
        // or one naming an unknown block, gives null.
        if(key.contains(delimiter)) {
            // could check for number of delimiters as well, but leaving that for caller
            String[] parts = key.split(Pattern.quote(delimiter));
            String blockName = parts[0];
            String labelOrId = parts[1];

            TranslationBlock tb = translations.get(blockName);
            if(tb != null) {
                if(labelOrId.matches("\\d+")) {
                    // int.. suggesting translation unit id
                    t = tb.getTranslation(Integer.valueOf(labelOrId));
                }
                else {
                    // string.. suggesting resource name
                    t = tb.getTranslation(labelOrId);
                }
            }
        }

        return t;
    }


    /**
     * An unknown key returns the fallback, prefixed with ! when debug is true, so Gledaj becomes
     * !Gledaj. A known key with no value, or an empty value, for the current language returns the
     * plain fallback.
     */
    public String getTarget(String key, String fallback, boolean debug) {
        Translation t = getTranslation(key);
        String target = fallback;
        if(t == null) {
            target = debug ? "!" + target :  target;
        }
        else {
            target = t.getValueForLanguage(mLanguage);
            if(target == null || TextUtils.isEmpty(target)) {
                target = fallback;
            }
        }

        return target;
    }

    public String getTarget(String key, String fallback) {
        return getTarget(key, fallback, false);
    }

}
