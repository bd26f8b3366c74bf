package co.quarevio.xliff.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of an XLIFF translation document: a list of {@code <file>} blocks.
 */
@Root(name = "xliff", strict = false)
public class XliffDocument {

    @ElementList(entry = "file", inline = true)
    private List<TranslationFile> files;

    public List<TranslationFile> getFiles() {
        return files;
    }
}
