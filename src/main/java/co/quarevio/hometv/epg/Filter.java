/*
 * Holds one genre filter's id, display name and icon URL, and keeps its on/off state in App
 * storage under the key "filter_integer_" plus the id, so the state outlives the object and is
 * shared by any Filter with the same id.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.L;

public class Filter {

    /**
     * Stored state values. STATE_NOT_SAVED is the default returned by readInteger when the key is
     * absent, and FiltersHelper.addFilter checks for it to turn new filters on.
     */
    public static int STATE_ACTIVE = 1;
    public static int STATE_INACTIVE = 0;
    public static int STATE_NOT_SAVED = -1;

    private int Id;
    private String Name;
    private String iconUrl;

    Filter(int Id, String Name, String iconUrl)
    {
        this.Id=Id;
        this.Name=Name;
        this.iconUrl = iconUrl;
    }


    public void setActive()
    {
        L.d(getName() + " set to active");
        App.getStorage().storeInteger("filter_integer_" + String.valueOf(getId()), STATE_ACTIVE);
    }

    public void setInactive()
    {
        L.d(getName() + " set to inactive");
        App.getStorage().storeInteger("filter_integer_" + String.valueOf(getId()), STATE_INACTIVE);
    }

    /**
     * Returns the raw stored value: 1 for active, 0 for inactive, -1 when never saved. isActive is
     * true only for 1.
     */
    public int isActiveInt()
    {
        int active = App.getStorage().readInteger("filter_integer_" + String.valueOf(getId()), STATE_NOT_SAVED);

        return active;
    }

    public boolean isActive()
    {
        int state = isActiveInt();

        return state==STATE_ACTIVE;
    }

    public int getId()
    {
        return Id;
    }

    public String getName()
    {
        return Name;
    }

    public String getFullIconURL()
    {
        return iconUrl;
    }
}
