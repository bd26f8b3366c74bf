/*
 * Binds a trans-unit element to an id, an optional resname, one source record and inline target
 * records, skipping unknown content because strict is false. getStrings flattens these records
 * into a map keyed by primary language subtag.
 */
package co.quarevio.xliff.xml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "trans-unit", strict = false)
public class TranslationUnit {

    @Attribute
    private int id;

    @Attribute(name = "resname", required = false)
    private String resourceName;

    @Element
    private TranslationRecord source;

    @ElementList(entry = "target", inline = true)
    private List<TranslationRecord> targets;

    public int getId() {
        return id;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * The source is put first, so a target sharing its subtag overwrites it, and later targets
     * overwrite earlier ones: targets en-GB then en-US leave the en-US text under "en".
     */
    public Map<String, String> getStrings() {
        HashMap<String, String> strings = new HashMap<String, String>() {
            {
                put(source.getLanguage(), source.value);
                for (TranslationRecord target : targets) {
                    put(target.getLanguage(), target.value);
                }
            }
        };
        return strings;
    }
}
