/*
 * Background service that, on each run, fetches the user's favourite channels with the current
 * AppData session id and access token. It then replaces EPGData.favoriteList with their ids.
 * Failures and error replies only log, so the previous list stays in place.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.FavoriteChannel;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListUpdater extends BackgroundService {

	private static final int REPEAT_DELAY_DEFAULT = 15;
	/**
	 * Interval in minutes, read once when the class loads from the
	 * "favorite-list-refresh-interval" storage key; 15 if unset.
	 */
	private static final int REPEAT_DELAY = App.getStorage().readInteger("favorite-list-refresh-interval", REPEAT_DELAY_DEFAULT);
	/**
	 * @return repeatDelay in milliseconds
	 */
	@Override
	protected long getRepeatDelay() {
		// The product is computed in int before widening: 15 minutes gives 900000 ms, and values
		// above 35791 minutes overflow.
		return REPEAT_DELAY * 60 * 1000;
	}

	@Override
	protected void run(boolean first) {
		SpectarRestClient.FavouriteChannel.list(AppData.sessionId, AppData.accessToken, new XMLListResponseHandler<FavoriteChannel>(FavoriteList.class) {

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d("","");
			}

			@Override
			public void onSuccessWithData(List<FavoriteChannel> favouriteChannels) {
				if (favouriteChannels.size() <= 0) {
					Log.d("RestClient", "Zero favorite obtained!");
				}else {
					Log.d("RestClient", "List of " + favouriteChannels.size() + " favorite obtained");
				}
				// A new list is assigned rather than the old one cleared. An empty reply yields an
				// empty list.
				EPGData.favoriteList = new ArrayList<Long>();
				for (FavoriteChannel channel: favouriteChannels) {
					EPGData.favoriteList.add(channel.id);
				}
			}

			@Override
			public void onSuccessWithError(String errormessage) {
				Log.d("","");
			}
		});
	}
}
