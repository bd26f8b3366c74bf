/*
 * Maps a variable XML element to its name attribute and text value, which Simple XML fills through
 * the annotated constructor.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "variable")
public class variable
{
    @Attribute(name = "name")
    public String variableName;
    @Text
    public String variableValue;

    public variable(@Text String val,
                    @Attribute(name = "name") String name)
    {
        this.variableValue = val;
        this.variableName = name;
    }
}
