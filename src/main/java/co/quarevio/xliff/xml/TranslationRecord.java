/*
 * Binds an XML element with a required lang attribute and text content to one language-tagged
 * string.
 */
package co.quarevio.xliff.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class TranslationRecord {

    @Attribute(name = "lang")
    public String language;

    @Text
    public String value;

    // Primary language subtag, e.g. "en" for "en-US"
    public String getLanguage() {
        // A tag with no hyphen, such as "fr", comes back whole.
        return language.split("-")[0];
    }
}
