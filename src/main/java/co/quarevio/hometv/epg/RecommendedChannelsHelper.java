/*
 * Fetches the recommended "home" channel list from the REST service, cached by SpectarDataService,
 * and attaches today's programmes to it. On success it waits for EPGService's full channel map,
 * builds a ChannelMap of the recommended channels, and copies each matching channel's programmes
 * for today. It then stores the result in mMap and passes it to the requester. An empty response
 * becomes an empty list, either directly or after the user agrees. Other failures show a dialog
 * that either resends the same request or terminates the activity.
 */
package co.quarevio.hometv.epg;

import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class RecommendedChannelsHelper {
	
	private static final int REPEAT_DELAY_DEFAULT = 15;
	private static final int REPEAT_DELAY;
	
	static {
		// Read once when the class is first loaded, defaulting to 15 when the key is absent; later
		// changes in storage take effect only after the process restarts.
		REPEAT_DELAY = App.getStorage().readInteger("channel-home-refresh-interval", REPEAT_DELAY_DEFAULT);
	}
	
	/**
	 * Replaced by the newest recommended map each time EPG data arrives.
	 */
	private static ChannelMap mMap;

	public static void getDataAsync(final DataRequester requester) {
		Log.d("MyDebug", "channel-home-refresh-interval:" + REPEAT_DELAY);
		Log.d("Testing", "RecommendedChannelsHelper / Geting recommended channels");

		SpectarRestClient.Channel.action("home")
			.cachedBy(SpectarDataService.getInstance(), REPEAT_DELAY)
			.withParams(AppData.sessionId, AppData.accessToken, "hls", 0, 0, null)
			.withHandler(new XMLListResponseHandler<Channel>(ChannelList.class) {
	
			// With no current activity nothing is shown and the requester is never called. Retry
			// shows the overlay and resends the same request; cancel terminates whichever activity
			// is current at the moment of the click.
			public void handleError() {
				final BaseActivity currentActivity = App.getCurrentActivity();
				if (currentActivity != null) {
					currentActivity.showYesNo(
						L10N.getTarget("messages/lbl_error_home_title", "Greška"), 
						L10N.getTarget("messages/lbl_error_home_content", "Došlo je do greške prilikom prikupljanja omogućenih tv kanala!"),
						L10N.getTarget("messages/lbl_error_home_btn_ok", "Pokušaj ponovo"), 
						L10N.getTarget("messages/lbl_error_home_btn_cancel", "Odustani"), 
						new BaseActivity.PopupCallback() {
							
							public void onSuccess() {
								currentActivity.showOverlay();						
								handler.resendRequest();
							}
							
							public void onFailure() {
								App.getCurrentActivity().terminate();							
							}	
						}
					);
				}
			}
	
			@Override
			public void onFailure(Throwable ex, String data) {
				// Only when both the message and the data equal this exact text is the response
				// treated as an empty list instead of an error.
				if (
					"Response is empty!".equals(ex.getMessage()) &&
					"Response is empty!".equals(data)
				) {
					final BaseActivity currentActivity = App.getCurrentActivity();
					if (currentActivity == null) {
						onSuccessWithData(new ArrayList<Channel>());
					} else if (currentActivity.getClass().equals(MainActivity.class)) {
						onSuccessWithData(new ArrayList<Channel>());
					} else {				
						currentActivity.showYesNo(
							L10N.getTarget("messages/lbl_error_home_empty_title", "Upozorenje"), 
							L10N.getTarget("messages/lbl_error_home_empty_content", "Informacije o preporučenim kanalima nisu prikupljene te oni neće biti prikazani!"),
							L10N.getTarget("messages/lbl_error_home_empty_btn_ok", "Nastavi"), 
							L10N.getTarget("messages/lbl_error_home_empty_btn_cancel", "Odustani"), 
							new BaseActivity.PopupCallback() {
								
								// Continuing still calls the requester, with a map that holds no
								// channels.
								public void onSuccess() {
									currentActivity.showOverlay();
									List<Channel> emptyListChannels = new ArrayList<Channel>();
									onSuccessWithData(emptyListChannels);
								}
								
								public void onFailure() {
									currentActivity.terminate();							
								}	
							}
						);
					}
				} else {
					Log.e("RestClient", "Error while downloading recommended channels list: " + ex.toString());
					// Throwable.toString appends ": message" when there is one, so this matches
					// only a ConnectException without a message.
					if (ex.toString().equals("java.net.ConnectException")) {
						SpectarRestClient.reinitClients();
					}
					Log.e("RestClient", "Server responded with: " + data);
					
					handleError();
				}
			}
	
			@Override
			public void onSuccessWithData(final List<Channel> data) {
				Log.d("Testing", "RecommendedChannelsHelper / Obtained recommended channels");
				final List<Channel> recommendedChannelsList = data;
				// The day is fixed when the channel list arrives, before the EPG request, and that
				// day's programmes are used even if the EPG load finishes later.
				final Day today = Utilities.getTodaysDay();
				Log.d("RestClient", "List of recommended channels ("+data.size()+") successfully acquired...");
				Log.d("Testing", "RecommendedChannelsHelper / Got "+data.size()+" channels, begining loading data");

				EPGService.getSelf().getDataAsync(new DataRequester() {
					@Override
					public void onDataObtained(final ChannelMap channelMap) {
						try {	
							ChannelMap recommendedChannelsMap = new ChannelMap(recommendedChannelsList);
							mMap = recommendedChannelsMap;

							for (Channel recommendedChannel : recommendedChannelsList) {
								Channel epgChanel = channelMap.get(recommendedChannel.id);
								if (epgChanel != null) {
									// Recommended channels missing from the EPG map keep the
									// programmes their ChannelMap entry already had.
									recommendedChannelsMap.get(recommendedChannel.id).programmes = epgChanel.programmesMap.get(today);
								}
							}
	
							requester.onDataObtained(recommendedChannelsMap);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				});
			}
	
			@Override
			public void onSuccessWithError(String data) {
				Log.e("RestClient", "Error while downloading recommended channels list: " + data);
				// The whole response text must equal the class name for the clients to be
				// reinitialised.
				if (data.equals("java.net.ConnectException")) {
					SpectarRestClient.reinitClients();
				}
				handleError();
			}
		}).execute();
	}
}
