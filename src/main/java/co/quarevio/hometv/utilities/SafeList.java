/*
 * ArrayList whose safeGet returns null instead of throwing for an out-of-range index, cast to the
 * caller's expected type.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

public class SafeList<E> extends ArrayList<E>
{
    public <E>E safeGet(int location)
    {
        E item = null;
        try
        {
            item = (E)super.get(location);
        }
        catch(IndexOutOfBoundsException e)
        {
        }
        return item;
    }
}
