package co.quarevio.hometv.widget;

import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.LanguageList;

/**
 * Bitrates and languages the server offers, as received in identify; read by the system settings.
 */
public class Data {
    public static BitrateList bitrates;
    public static LanguageList languages;
}
