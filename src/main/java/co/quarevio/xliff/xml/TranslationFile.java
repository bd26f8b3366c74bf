package co.quarevio.xliff.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * One {@code <file original="block">} of an XLIFF document; its name prefixes the keys of its
 * units ("block/resname").
 */
@Root(name = "file", strict = false)
public class TranslationFile {

    @Attribute(name = "original")
    private String name;

    @Path("body")
    @ElementList(entry = "trans-unit", inline = true, required = false)
    private List<TranslationUnit> units;

    public String getName() {
        return name;
    }

    public List<TranslationUnit> getTranslationUnits() {
        return units != null ? units : new ArrayList<TranslationUnit>();
    }
}
