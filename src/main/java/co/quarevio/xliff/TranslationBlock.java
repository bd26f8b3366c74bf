/*
 * Groups the translations of one XLIFF file. Units keyed by resource name go in a HashMap and
 * units keyed by numeric id go in a SparseArray; each map is created on first use.
 */
package co.quarevio.xliff;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

class TranslationBlock {

    private Map<String, Translation> namedTranslations;
    private SparseArray<Translation> indexedTranslations;

    private final String name;

    private Map<String, Translation> getNamedTranslations() {
        if(namedTranslations == null) {
            namedTranslations = new HashMap<>();
        }

        return namedTranslations;
    }

    private SparseArray<Translation> getIndexedTranslations() {
        if(indexedTranslations == null) {
            indexedTranslations = new SparseArray<>();
        }

        return indexedTranslations;
    }

    TranslationBlock(String name) {
        this.name = name;
    }

    /**
     * A repeated key replaces the earlier translation, and lookups of absent keys return null.
     */
    void addTranslation(int key, Translation trs) {
        getIndexedTranslations().put(key, trs);
    }

    void addTranslation(String key, Translation trs) {
        getNamedTranslations().put(key, trs);
    }

    Translation getTranslation(int key) {
        return getIndexedTranslations().get(key);
    }

    Translation getTranslation(String key) {
        return getNamedTranslations().get(key);
    }

}
