/*
 * Refreshes the signed-in user's profile periodically as a background service task. Each run first
 * refreshes purchased, rated and transaction VOD data when VOD is active. It then requests the
 * profile using the session id and access token held in AppData. The asynchronous response is
 * written into KeyValueStorage and mirrored into JustData, AppData, L10N, the channel filters and
 * SpectarData, so the rest of the app reads the new values. Errors are only logged.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.settings.VODTransactions;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.vod.VODRatedContent;
import co.quarevio.hometv.widget.SpectarData;

import org.apache.http.client.HttpResponseException;

public class UserDataUpdater extends BackgroundService {
	private static final int REPEAT_DELAY_DEFAULT = 15;
	private KeyValueStorage storage = App.getStorage();
	/**
	 * Read once, in minutes, when the class is loaded, so a changed stored interval takes effect
	 * only in a new process; App storage must already be available at that point.
	 */
	private static final int REPEAT_DELAY = App.getStorage().readInteger("user-profile-refresh-interval", REPEAT_DELAY_DEFAULT);

	@Override
	protected long getRepeatDelay() {
		// Converts minutes to milliseconds in int arithmetic before widening to long: the default
		// 15 gives 15 * 60 * 1000 = 900000 ms, and a stored value above 35791 exceeds the int
		// range.
		return REPEAT_DELAY * 60 * 1000;
	}

	@Override
	protected void run(boolean isDue) {
		if (App.isVodActive()) {
			VODPurchasedContent.collect();
			VODRatedContent.collect();
			VODTransactions.collectTransactions(null);
		}

		// The handler runs when the response arrives, so every store below happens after run has
		// returned.
		SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken, new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {
			@Override
			public void onSuccessWithData(ProfileResponse data) {
				storage.storeString("subscriptionExpirationDate", data.subscriptionExpirationDate);
				if (data.profileUpdateDate != null) {
					storage.storeLong("profileUpdatedAt", data.profileUpdateDate.getTime());
				}
				storage.storeString("maxAllowedDevices", data.maxAllowedDevices);
				storage.storeString("activeDevices", data.activeDevices);
				
				storage.storeString("ratingType", data.ratingType);
				storage.storeString("rating", data.rating);
				storage.storeString("userRating", data.rating);
				JustData.setRating(data.rating);
				JustData.setRatingInt(data.rating);
				storage.storeString("subscriberId", data.subscriberId);
				storage.storeString("subscriberId", data.externalId);
				storage.storeString("externalId", data.externalId);
				
				storage.storeString("username", data.username);
				storage.storeString("pin", data.pin);
				JustData.pin = data.pin;
				// Store purchase PIN
				storage.storeString("purchasePin", data.pin);
				JustData.purchasePin = data.purchasePin;

				// Store active language and set to app
				storage.storeString("app-lang", data.activeLanuage);
				AppData.defaultLanguage = data.activeLanuage;

				// Store force fullscreen property
				storage.storeBoolean("forceFullscreen", data.forceFullscreen());

				// Apply channel filters
				FiltersHelper.setupFilters(data.activeFilters);
				
				storage.storeBoolean("hidePrograms", data.hidePrograms());
				JustData.setHidePrograms(data.hidePrograms());

				// Storage keeps the raw language value even when it is null, while the
				// localisation falls back to "en" in that case.
				L10N.selectLanguage(data.activeLanuage != null ? data.activeLanuage : "en");

				Log.d("filters", "got and setuped filters: " + data.activeFilters);
				
				SpectarData.packages = data.packages;
				JustData.setAdultEnable(data.adultEnable);
			}

			@Override
			public void onSuccessWithError(String message, int errorStatus) {
				Log.e("RestClient", "Error obtaining profile info: " + message);
			}

			@Override
			public void onFailure(Throwable e, String responseData) {
				Log.e("RestClient", "Error obtaining profile info: " + e);
				Log.e("RestClient", "Server responded with: " + responseData);

				// Compares exact classes, so subclasses of HttpResponseException are not matched;
				// only a 406 status is passed on to onSuccessWithError, which logs the server's
				// response body and ignores the -1 status.
				if (HttpResponseException.class.equals(e.getClass())) {
					if (406 == ((HttpResponseException) e).getStatusCode()) {
						onSuccessWithError(responseData, -1);
					}
				}
			}
		});
	}
}
