/*
 * Loads XLIFF translation files with the Simple XML Persister and hands the parsed XliffDocument
 * to Xliff.setTranslations. The stream variant first copies the download into a file and then
 * parses that file, so the same content can later be reloaded by the file variant. The class also
 * strips #{...} wrappers from source strings.
 */
package co.quarevio.xliff;

import android.util.Log;

import co.quarevio.xliff.xml.XliffDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class XliffUtils {

    public static final String TAG = "XliffUtils";

    /**
     * The match is greedy, so for a #{x} b #{y} the captured group is x} b #{y.
     */
    private static Pattern pattern = Pattern.compile("#\\{(.*)\\}");

    private static String getSourceByRegex(String string) {
        Matcher m = pattern.matcher(string);
        if(m.find()){
            return m.group(1);
        }
        return string;
    }

    /**
     * Strips the wrapper only when it encloses the whole string: #{Gledaj} gives Gledaj, while
     * Gledaj or a #{b} is returned unchanged.
     */
    private static String getSourceBySlice(String string) {
        return string.startsWith("#{") && string.endsWith("}") ? string.substring(2, string.length() - 1) : string;
    }

    public static String getSource(String string) {
        return getSourceBySlice(string);
    }


    public static Xliff getTranslationsFrom(InputStream in, File out) {
        Xliff translations = null;
        Serializer serializer = new Persister();

        try {
            // The stream and the file are both closed before parsing. The file is overwritten, and
            // a copy that fails partway can leave a partial file behind while the method returns
            // null.
            try (in; FileOutputStream fos = new FileOutputStream(out, false)) {
                byte[] buffer = new byte[1024];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }

            XliffDocument tfile = serializer.read(XliffDocument.class, out);
            translations = Xliff.setTranslations(tfile);
        }
        catch(Exception e) {
            translations = null;
            Log.e(TAG, "Error getting translations from input stream: " + e);
        }

        return translations;
    }


    public static Xliff getTranslationsFrom(File file) {
        Xliff translations = null;
        Serializer serializer = new Persister();

        try {
            XliffDocument tfile = serializer.read(XliffDocument.class, file);
            translations = Xliff.setTranslations(tfile);
        }
        catch(Exception e) {
            translations = null;
            Log.e(TAG, "Error getting translations from input stream: " + e);
        }

        return translations;
    }


    public static Xliff getTranslations() {
        return Xliff.getInstance();
    }

}
