package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the first identify: {@code <response><uuid>..</uuid></response>}.
 */
@Root(name = "response", strict = false)
public class UUIDResponse {

    @Element(name = "uuid")
    public String UUID;
}
