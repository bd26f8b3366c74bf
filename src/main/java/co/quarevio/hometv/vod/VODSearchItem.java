/*
 * Search result shown as a holder of type GENRE with a name and an encoded URL.
 */
package co.quarevio.hometv.vod;

import android.util.Log;

public class VODSearchItem extends iVODHolder
{
	private String name, url;
	
	public VODSearchItem(String url, String name)
	{
		this.name = name;
		// Only spaces are encoded, as %20; other characters are kept, and a null url throws.
		this.url = url.replaceAll(" ", "%20");
		Log.d("SEARCH_TEST", this.name);
	}
	
	@Override
	public String getName() {
		Log.d("SEARCH_TEST", name);
		return name;
	}

	@Override
	public VODType getType() {
		return VODType.GENRE;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
