/*
 * Bitrate option read from a bitrate XML element by Simple XML, whose name text is turned into a
 * Quality level.
 */
package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "bitrate")
public class Bitrate
{
    @Element(name = "value")
    public int value = 300;
    @Element(name = "bandwidth")
    public String unit = "Kpbs";
    @Element(name = "name")
    public String quality;

    /**
     * Default when nothing sets it; the XML constructor replaces it through fromString.
     */
    public Quality qualityLevel = Quality.Poor;

    public Bitrate(@Element(name = "value")
                   int value,
                   @Element(name = "bandwidth")
                   String unit,
                   @Element(name = "name")
                   String quality)
    {
        this.value = value;
        this.unit = unit;
        this.qualityLevel = Quality.fromString(quality);
    }

    public enum Quality
    {
        Poor,
        Low,
        Good,
        Middle,
        High;

        /**
         * Exact, case-sensitive match on the constant name, so "High" maps to High, while "high",
         * null or an unknown name fall back to Poor.
         */
        public static Quality fromString(String name)
        {
            for(Quality quality : Quality.values())
            {
                if(quality.name().equals(name))
                    return quality;
            }
            return Poor;
        }
    }
}
