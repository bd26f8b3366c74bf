/*
 * Each town needs both a name and a data element or parsing fails; inside data, all three fields
 * are optional.
 */
package co.quarevio.hometv.rest.xml.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One {@code <town>} of the weather feed (see Croatia).
 */
@Root(name = "town", strict = false)
public class TownWeather {

    @Element(name = "name")
    public String townName;

    @Element(name = "data")
    public Data data;

    @Root(name = "data", strict = false)
    public static class Data {
        @Element(required = false)
        public String weather;

        /**
         * Humidity and temperature default to empty text, while weather stays null when absent.
         */
        @Element(required = false)
        public String humidity = "";

        @Element(required = false)
        public String temperature = "";
    }
}
