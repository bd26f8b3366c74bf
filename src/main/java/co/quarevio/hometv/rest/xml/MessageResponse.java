package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * {@code <response><message>ok</message></response>}; "ok" means success.
 */
@Root(name = "response", strict = false)
public class MessageResponse {

    /**
     * Defaults to empty text, so a response without a message element never reads as null.
     */
    @Element(required = false)
    public String message = "";
}
