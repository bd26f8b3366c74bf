package co.quarevio.hometv.rest.xml.weather;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the weather feed. Element names (the feed server must use these):
 * <pre>
 * &lt;croatia&gt;
 *   &lt;town&gt;
 *     &lt;name&gt;Zagreb&lt;/name&gt;
 *     &lt;data&gt;
 *       &lt;weather&gt;pretežno vedro&lt;/weather&gt;   (a key of WeatherData's glyph map)
 *       &lt;humidity&gt;65&lt;/humidity&gt;            (percent, shown with "%")
 *       &lt;temperature&gt;21.4&lt;/temperature&gt;     (degrees Celsius, shown with "°")
 *     &lt;/data&gt;
 *   &lt;/town&gt;
 *   ...
 * &lt;/croatia&gt;
 * </pre>
 */
@Root(name = "croatia", strict = false)
public class Croatia {

    @ElementList(inline = true, entry = "town", required = false)
    public List<TownWeather> towns;
}
