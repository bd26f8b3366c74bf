/*
 * Contract for views that show a VODListing with a click listener and can save their data.
 */
package co.quarevio.hometv.vod;

import android.view.View;

public interface iVODListing {

    public void setListing(VODListing listing, View.OnClickListener listener);

    public void saveData();

}
