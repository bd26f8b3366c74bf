/*
 * Language entry from a language XML element, holding its code and flag icon URL, with a helper
 * that requests the flag at another pixel size.
 */
package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "language")
public class Language
{
    @Element(name = "code")
    public String languageCode;
    @Element(name = "icon")
    public String flagUrl;

    public Language(@Element(name = "code")
                    String languageCode,
                    @Element(name = "icon")
                    String flagUrl)
    {
        this.languageCode = languageCode;
        this.flagUrl = flagUrl;
    }

    /**
     * With size 64, ".../flags/32/en.png" becomes ".../flags/64/en.png"; a URL without a
     * /flags/<digits>/ segment comes back unchanged.
     */
    public String getFlagUrlWithSize(int pxSize)
    {
        // Returned flag size is set according to request size
        // ex. http://tv.example/flags/WWW/en.png
        return flagUrl.replaceAll("/flags/\\d*/", "/flags/" + pxSize + "/");
    }
}
