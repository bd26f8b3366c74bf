/*
 * Holds one XML resource element mapped by the Simple XML framework: the element's text plus its
 * name, session, security and refresh-interval attributes. Helpers turn the string attributes into
 * an int interval and a session flag.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class resource
{
    @Attribute(name = "name")
    public String resourceName;
    @Attribute(name = "use_session", required = false)
    public String resourceSessionRequired;
    @Attribute(name = "is_secure", required = false)
    public String resourceAccessRequired;
    @Attribute(name = "refresh_interval", required = false)
    public String resourceRefreshInterval;
    @Text
    public String resourceValue;

    resource(@Text String val,
             @Attribute(name = "name") String name,
             @Attribute(name = "refresh_interval", required = false) String refreshInterval,
             @Attribute(name = "use_session", required = false) String sessionRequired)
    {
        this.resourceValue = val;
        this.resourceName = name;
        this.resourceRefreshInterval = refreshInterval;
        this.resourceSessionRequired = sessionRequired;
    }

    public int getRefreshInterval()
    {
        // A missing attribute yields 0, while a present but non-numeric value such as "5s" makes
        // Integer.valueOf throw NumberFormatException.
        int interval = (resourceRefreshInterval == null) ? 0 : Integer.valueOf(resourceRefreshInterval);
        return interval;
    }

    public boolean isSessionRequired()
    {
        // True only for the exact text "1"; an absent attribute, "0" or "true" all give false.
        boolean retVal = resourceSessionRequired != null &&
                         "1".equals(resourceSessionRequired.toLowerCase());
        return retVal;
    }
}
