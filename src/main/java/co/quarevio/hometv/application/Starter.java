/*
 * Starts the client and identifies it to the server in two stages. On first use the class
 * initialises the REST client and prepares a storage directory holding a hidden UUID file.
 * identifyClient uses the UUID already on file, or otherwise sends an "identify" request with
 * method 0 to get one and stores it. onUUIDobtained then sends "identify" again with method 1 and
 * that UUID, and spreads the response over static state in AppData, DataLoginHelper, Data and app
 * storage before driving the login, update and push-notification steps. obtainParams builds the
 * positional parameters for both requests and waits for the push token before handing them over.
 */
package co.quarevio.hometv.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.DataLoginHelper;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.RememberMeActivity;
import co.quarevio.hometv.client.DeviceInfo;
import co.quarevio.hometv.client.DeviceStorage;
import co.quarevio.hometv.client.Memory;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.UUIDResponse;
import co.quarevio.hometv.rest.xml.variable;
import co.quarevio.hometv.utilities.DataCallback;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.Data;
import co.quarevio.notifications.PushNotifications;
import co.quarevio.xliff.LocalizationManager;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds only static members; the static blocks below run on first use of the class, before any of
 * its methods.
 */
public class Starter {

	/**
	 * Directory under the root from Utilities.getInternalStorage() that holds the UUID file;
	 * assigned once in the static block below.
	 */
	private static final File sAppStorageExternalDir;
		
	static {
		// The REST client is initialised on class load, so init has run before any method here
		// builds a request.
		SpectarRestClient.init();

		sAppStorageExternalDir = new File(Utilities.getInternalStorage(), "Android/data/co.quarevio.hometv/files/");

		// The mkdirs result is not checked; if the directory is missing, the FileWriter in
		// storeUUID throws an IOException and the UUID goes to app storage instead.
		if (!sAppStorageExternalDir.exists()) {
			sAppStorageExternalDir.mkdirs();
		}
	}
	
	/**
	 * Hidden file whose first line is the UUID.
	 */
	private static File sUUIDStorage = null;
	
	static {
		// Static blocks run in textual order, so sAppStorageExternalDir is already set when this
		// one runs.
		sUUIDStorage = new File (sAppStorageExternalDir, ".hometv");
	}
	
	/**
	 * Reads the first line of the UUID file into AppData.UUID and returns it; an empty file gives
	 * null. On any IOException, such as a missing file, it returns the value stored under
	 * "appUUID" in app storage, or null, and leaves AppData.UUID untouched.
	 */
	public static String readUUID() {
		String uuid = null;
		
		if(!sUUIDStorage.exists()) {
			sUUIDStorage = new File (sAppStorageExternalDir, ".hometv");
		}
		
		try (BufferedReader file = new BufferedReader(new FileReader(sUUIDStorage))) {
			AppData.UUID = file.readLine();
			Log.d("Identify:", "AppData.UUID 3: "+AppData.UUID);
			uuid = AppData.UUID;
		} catch (IOException e) {
			// Fall back to the copy kept in app storage
			uuid = App.getStorage().readString("appUUID", null);
		}
		
		
		return uuid;
	}
	
	/**
	 * Overwrites the UUID file, since append is false. Returns true only when the file write
	 * succeeds; on an IOException the UUID is saved under "appUUID", the key readUUID falls back
	 * to, and false is still returned.
	 */
	public static boolean storeUUID(String uuid) {
		
		boolean result = false;
		
		try (FileWriter writer = new FileWriter(sUUIDStorage, false)) {
			writer.write(uuid);
			writer.close();
			
			result = true;
		} catch (IOException ex) {
			App.getStorage().storeString("appUUID", uuid);
		}
		
		return result;
	}

	/**
	 * Registers for push only when no registration ID exists yet. Success needs no action; failure
	 * shows an error dialog on the given activity and reports the exception at ERR level.
	 */
	public static void setupPushNotifications(final BaseActivity activity) {

		PushNotifications pushNotifications = PushNotifications.getInstance(App.getContext());
		String registrationID = pushNotifications.getRegistarationID();
		if (registrationID == null) {
			pushNotifications.registerGCMAsync(new PushNotifications.RegistrationCallback() {

				@Override
				public void onSuccess(String result) {

				}

				@Override
				public void onFailure(Exception exception) {
					activity.showError(
						L10N.getTarget("messages/lbl_gcm_error_title", "Greška"),
						L10N.getTarget("messages/lbl_gcm_error_content", "Došlo je do pogreške u registriranju push notifikacija")
					);
					SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, "GCM registration failure", Utilities.getStackTrace(), null);
				}
			});
		}
	}
	
	/**
	 * Tells UrlImageViewHelper not to use the HTTP expiration header for the images it caches.
	 */
	public static void setupWebImageHelper() {
		UrlImageViewHelper.useHTTPExpirationHeader(false);
	}
	
	/**
	 * Hands the push token to the callback: the existing registration ID at once, the result of an
	 * async registration, or null when there is no instance or registration fails. A null callback
	 * does nothing.
	 */
	public static void getGCMToken(final DataCallback<String> request) {
		if (request != null) {
			final PushNotifications pushNotifications = PushNotifications.getInstance(App.getContext());
			if (pushNotifications == null) {
				request.onDataObtained(null);
			} else {
				String registrationID = pushNotifications.getRegistarationID();
				if (registrationID != null) {
					request.onDataObtained(registrationID);
				} else {
					pushNotifications.registerGCMAsync(new PushNotifications.RegistrationCallback() {

						@Override
						public void onSuccess(String result) {
							request.onDataObtained(result);
						}

						@Override
						public void onFailure(Exception exception) {
							request.onDataObtained(null);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Builds the parameter array for an "identify" request and delivers it through the callback,
	 * possibly asynchronously once the push token arrives. method is sent first as "HTTPmethod";
	 * identifyClient passes 0 with no UUID, and onUUIDobtained passes 1 with the stored UUID.
	 */
	public static void obtainParams(final int method, String UUID, final DataCallback<Object[]> request) {
		final DeviceInfo deviceInfo = new DeviceInfo();
		final ScreenInfo screenInfo = new ScreenInfo(((WindowManager) App.getSelf().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		
		String uid = App.getDeviceId_2();
		
		// Insertion order matters: the values are sent as positional parameters
		final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>() {
			{
				put("HTTPmethod", method);
				put("appPubId", "kopernikus_mobile_android");
				put("timezone", Calendar.getInstance().getTimeZone().getID());
				put("deviceModel", deviceInfo.product.getModel());
				put("os", "android");
				put("osVer", deviceInfo.version.getRelease());
				put("apiVer", "1.0");
				put("appVer", App.getVersion());
				// The empty placeholder fixes the token's slot as the ninth value. The put in the
				// callback below only replaces the value, and LinkedHashMap keeps the original
				// position when an existing key is put again.
				put("pushNotificationToken", "");
				// Without a UUID, the device id from App.getDeviceId_2() is sent in its place.
				put("UUID", UUID != null ? UUID : uid);
				put("screenWidth", screenInfo.getWidth());
				put("screenHeight", screenInfo.getHeight());
				// Both DPI entries get the same getDPI() value.
				put("screenDpiX", screenInfo.getDPI());
				put("screenDpiY", screenInfo.getDPI());
				put("HWDecoding", true);
				put("deviceStorageCapacity", DeviceStorage.totalSpace(false));
				put("deviceStorageFree", DeviceStorage.freeSpace(false));
				put("deviceMemoryCapacity", Memory.getTotalSize());
				put("deviceMemoryFree", Memory.getFreeSize());
			}
		};
		
		Starter.getGCMToken(new DataCallback<String>() {

			@Override
			public void onDataObtained(String data) {
				// A null token, from a missing instance or a failed registration, becomes "", so
				// the callback still receives the parameters.
				String token = (data == null) ? "" : data;
				params.put("pushNotificationToken", token);
				// values() follows insertion order, so the array holds 19 entries in exactly the
				// order they were put above.
				request.onDataObtained(params.values().toArray());
			}
		});
	}

	/**
	 * First stage of identification. The choice rests on AppData.UUID, which readUUID sets only
	 * from the file. A non-empty value skips straight to the session step; otherwise a new UUID is
	 * requested with method 0 and the device id.
	 */
	public static void identifyClient() {
		Log.d("Testing", "Identify client");
		readUUID();

		if(!TextUtils.isEmpty(AppData.UUID)) {
			onUUIDobtained(AppData.UUID);
			
		} else {
			
			obtainParams(0, null, new DataCallback<Object[]>() {

				@Override
				public void onDataObtained(Object[] data) {
					// Sends the "identify" action with the positional parameters and parses the
					// reply into a UUIDResponse.
					SpectarRestClient.Config
					.action("identify")
					.withParams(data)
					.withHandler(
							new XMLResponseHandler<UUIDResponse>(UUIDResponse.class) {

								// A ConnectException or UnknownHostException anywhere in the
								// exception text reinitialises the clients and calls
								// handleError(null), which chooses its dialog from the connection
								// status. Any other failure shows the exception text itself.
								@Override
								public void onFailure(Throwable e, String content) {
									Log.e("RestClient", "Obtaining UUID failure: " + e.toString());
									if (e.toString().contains("java.net.ConnectException") || e.toString().contains("UnknownHostException")) {
										SpectarRestClient.reinitClients();
										handleError(null);
									} else {
										Log.e("RestClient", "Server responded with: " + content);
										handleError(e.toString());
									}
								}

								@Override
								public void onSuccessWithData(UUIDResponse data) {
									Log.d("RestClient", "UUID received: " + data.UUID);
									Log.d("Identify:", "Data UUID" + data.UUID);
									AppData.UUID = data.UUID;
									Starter.storeUUID(AppData.UUID);
									onUUIDobtained(data.UUID);
								}

								@Override
								public void onSuccessWithError(String errorMessage, int errorCode) {
									Log.e("RestClient", "Obtaining UUID failure: " + errorMessage);
									// Here ConnectException must match the whole message, while
									// UnknownHostException only needs to appear somewhere in it.
									if (errorMessage.equals("java.net.ConnectException") || errorMessage.contains("java.net.UnknownHostException")) {
										SpectarRestClient.reinitClients();
										handleError(null);
									} else {
										handleError(errorMessage);
									}
								}

								// Does nothing when there is no current activity. A non-empty
								// message is shown as it is. Otherwise the user sees either a
								// no-connection error or a retry dialog: yes shows the overlay and
								// calls resendRequest on the inherited handler, and no leaves the
								// login screen as it is but, on any other screen, redirects to
								// login and finishes the current activity.
								public void handleError(String errorMessage) {
									BaseActivity activity = App.getCurrentActivity();
									if (activity != null) {
										if (!TextUtils.isEmpty(errorMessage)) {
											activity.showError(
													L10N.getTarget("messages/lbl_error_login_title", "Greška"),
													errorMessage
											);
										} else {
											Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(activity);
											if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {

												activity.showError(
														L10N.getTarget("messages/lbl_error_login_title", "Greška"),
														L10N.getTarget("messages/lbl_error_no_internet_connection",
																"Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
											} else {

												final BaseActivity currentActivity = activity;
													activity.showYesNo(
														L10N.getTarget("messages/lbl_client_identify_network_error_title", "Greška"),
														L10N.getTarget("messages/lbl_client_identify_network_error_content", "Došlo je do greške prilikom kontaktiranja udaljenog poslužitelja!"),
														L10N.getTarget("messages/lbl_client_identify_network_error_btn_ok", "Pokušaj ponovo"),
														L10N.getTarget("messages/lbl_client_identify_network_error_btn_cancel", "Odustani"),
														new BaseActivity.PopupCallback() {
		
															@Override
															public void onSuccess() {
																currentActivity.showOverlay();
																handler.resendRequest();
															}
		
															@Override
															public void onFailure() {
																if (!(App.getCurrentActivity() instanceof LoginActivity)) {
																	App.getCurrentActivity().redirectLogin();
																	App.getCurrentActivity().finish();
		
																}
															}
														}
													);
											}
										}
									}
								}
							}
					)
					.execute();
				}
				
			});
		}
	}

	/**
	 * Wires the legal and help buttons, but only while a LoginActivity instance exists. Text
	 * starting with "http" opens through ACTION_VIEW; anything else is shown in an info dialog. A
	 * successful identify sets both texts through ensureString, so they are non-null afterwards.
	 */
	public static void setupTouchEvents() {
		LoginActivity loginActivity = LoginActivity.getSelf();
		if (loginActivity != null) {
			final LoginActivity activity = loginActivity;
			ViewGroup layout = Utilities.getContentView(activity);
			View btnLegal = layout.findViewById(R.id.btnLegal);
			btnLegal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (AppData.legalData.startsWith("http")) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.legalData));
						activity.startActivity(browserIntent);
					} else {
						activity.showInfo(AppData.legalData);
					}
				}

			});

			View btnHelp = layout.findViewById(R.id.btnHelp);
			btnHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (AppData.helpData.startsWith("http")) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.helpData));
						activity.startActivity(browserIntent);
					} else {
						activity.showInfo(AppData.helpData);
					}
				}

			});
		}
	}
	
	/**
	 * Second stage: opens a session with method 1 and the UUID. doesDataExist is cleared first and
	 * is set back to true only in the non-RememberMe success branch.
	 */
	private static void onUUIDobtained(String UUID) {
		
		DataLoginHelper.doesDataExist = false;
		
		obtainParams(1, UUID, new DataCallback<Object[]>() {

			@Override
			public void onDataObtained(Object[] data) {
				SpectarRestClient.Config
				.action("identify")
				.withParams(data)
				.withHandler(
						new XMLResponseHandler<IdentifyResponse>(IdentifyResponse.class) {
							
							// Opens the URL with ACTION_VIEW through the caller, then finishes the
							// current activity.
							private void startUpgrade(Context caller, String url) {
								Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								caller.startActivity(upgradeIntent);
								App.getCurrentActivity().finish();
							}
							
							// Maps null to "" so the replaceAll chain below always has a string to
							// work on.
							private String ensureString(String s) {
								return (s != null) ? s : "";
							}
							
							// Copies the response into AppData, persists part of it, and hands
							// resources to either RememberMeActivity or DataLoginHelper. It then
							// handles remember-me on the login screen, bitrates, languages,
							// localization, the DB URL and update prompts, and finishes with touch
							// wiring and loginSync.
							@Override
							public void onSuccessWithData (final IdentifyResponse data) {
								
								Log.d("Identify ZZZZZZ", "called");
								
								Log.d("RestClient", "Session initialized...");

								AppData.sessionId = data.sessionId;
								Log.d("Identify:", "Session id:"+data.sessionId);
								AppData.deliveryMethod = data.deliveryMethod;
								
								AppData.epgImagesBaseUrl = data.epgImgBaseUrl;
								AppData.genresIconsBaseUrl = data.genreIconBaseUrl;
								AppData.categoryIconsBaseUrl = data.categoryIconBaseUrl;
								AppData.currency = data.currency;
								// For example "<p>Terms</p>" becomes "Terms"; a bare URL passes
								// through unchanged, so setupTouchEvents can open it in a browser.
								AppData.legalData = ensureString(data.legalData).replaceAll("<p>", "").replaceAll("</p>", "").trim();
								AppData.helpData = ensureString(data.helpData).replaceAll("<p>", "").replaceAll("</p>", "").trim();
				
								AppData.dbUrl = data.dbUrl;
								// When the response has no localization URL, the previous one is
								// kept and reused further down.
								if (data.localizationUrl != null) {
									AppData.localizationUrl = data.localizationUrl;
								}
								AppData.defaultLanguage = data.defaultLanguage;
								if(data.variables != null) {
									// "{vsc}" is looked up before the map is filled. _variables is
									// replaced by a fresh map, so a repeated name keeps its last
									// value. When variables is null, the old values stay.
									AppData.vscVariable = data.variables.getValueByName("{vsc}");
									AppData._variables = new HashMap<>();
									for (variable v : data.variables) {
										AppData._variables.put(v.variableName, v.variableValue);
									}
								}
								
								App.getStorage().storeString("legal_data", AppData.legalData);
								App.getStorage().storeString("help_data", AppData.helpData);
				
								App.getStorage().storeString("application_id", data.applicationID);
				
								// The refresh intervals come from static resource groups on
								// IdentifyResponse, not from this response instance.
								App.getStorage().storeInteger("user-profile-refresh-interval",
										IdentifyResponse.userResources.getRefreshIntervalFor("profile"));

								App.getStorage().storeInteger("channel-home-refresh-interval",
										IdentifyResponse.channelResources.getRefreshIntervalFor("home"));

								App.getStorage().storeInteger("reminder-list-refresh-interval",
										IdentifyResponse.reminderResources.getRefreshIntervalFor("list"));
								
								App.getStorage().storeInteger("favorite-list-refresh-interval",
										IdentifyResponse.favoriteChannelResources.getRefreshIntervalFor("list"));

								App.getStorage().storeString("subscriberId", data.subscriberID);
								App.getStorage().storeBoolean("hideSubscriberId", data.hideSubscriberId());
								
								// On the remember-me screen the response goes straight to
								// executeLogin, and DataLoginHelper is neither filled nor marked
								// as holding data.
								if(App.getCurrentActivity() instanceof RememberMeActivity) {

									RememberMeActivity.getSelf().executeLogin(data);
									
								} else {
								
									DataLoginHelper.doesDataExist = true;
		
									DataLoginHelper.imageResources = data.imageResources;
									DataLoginHelper.vodCatalogResources = data.vodCatalogResources;
									DataLoginHelper.vodResources = data.vodResources;
									DataLoginHelper.vodRatingResources = IdentifyResponse.vodRatingResources;
									DataLoginHelper.epgResources = data.epgResources;
									DataLoginHelper.errorResources = IdentifyResponse.errorResources;
									DataLoginHelper.favoriteChannelResources = IdentifyResponse.favoriteChannelResources;
									DataLoginHelper.playReadyResources = data.playReadyResources;
									
									DataLoginHelper.channelResources = IdentifyResponse.channelResources; 
									DataLoginHelper.reminderResources = IdentifyResponse.reminderResources;
									DataLoginHelper.purchaseResources = IdentifyResponse.purchaseResources;
									
									DataLoginHelper.catchupResources = IdentifyResponse.catchupResources;
									
									// Resources are saved only when an access token already
									// exists; otherwise they stay in DataLoginHelper's static
									// fields.
									if (AppData.accessToken != null){
										DataLoginHelper.saveData(AppData.accessToken);
									}
								}
								
								// On the login screen the remember_me flag is consumed, reset to
								// false before any auto-login, and auto-login runs only when both
								// stored username and password are non-empty. An empty
								// subscriberID then calls finishedStarter(true, false); otherwise
								// the ID is filled in. Hiding the subscriber ID applies in both
								// cases.
								if (App.getCurrentActivity() instanceof LoginActivity) {
									
									if(App.getStorage().readBoolean("remember_me", false)) {
									
										App.getStorage().storeBoolean("remember_me", false);
										
										String usr = App.getStorage().readString("username", "");
										String pass = App.getStorage().readString("password", "");
										String sID = App.getStorage().readString("subscriberId", "");
										
										if(!TextUtils.isEmpty(usr) && !TextUtils.isEmpty(pass)) {
											LoginActivity.getSelf().setRememberMe(true);
											LoginActivity.getSelf().setLoginForm(usr, pass);
											
											LoginActivity.getSelf().executeLogin(LoginActivity.getSelf().loginClickL, usr, pass, sID);
										}
									}
									
									if (TextUtils.isEmpty(data.subscriberID)) {
										((LoginActivity) App.getCurrentActivity()).finishedStarter(true, false);
									} else {
										((LoginActivity) App.getCurrentActivity()).setSubscriberID(data.subscriberID);
									}
									((LoginActivity) App.getCurrentActivity()).hideSubscriberId(data.hideSubscriberId());

								}
								
								// Bitrates and languages replace the shared Data lists and are
								// written to storage.
								Data.bitrates = data.bitrates;
								Data.bitrates.dumpToStorage(App.getStorage());

								Data.languages = data.languages;
								Data.languages.dumpToStorage(App.getStorage());

								// The response URL wins. For example, a null response URL with an
								// earlier AppData URL updates from the earlier one, and with
								// neither present no update runs.
								if (data.localizationUrl == null){
									if (AppData.localizationUrl != null)
										LocalizationManager.updateLocalization(AppData.localizationUrl);
									Log.d("MyDebug:", "Translation"+AppData.localizationUrl);
								} else {
									LocalizationManager.updateLocalization(data.localizationUrl);
									Log.d("MyDebug:", "Translation"+AppData.localizationUrl);
								}
								
								// A stored "app-lang" wins, then the response default, then "en".
								// For example, with nothing stored and no default in the response,
								// "en" is selected.
								String defaultLang = "en";
								if (data.defaultLanguage != null) {
									defaultLang = data.defaultLanguage;
								}

								AppData.defaultLanguage = App.getStorage().readString("app-lang", defaultLang);
								
								L10N.selectLanguage(AppData.defaultLanguage);

								SpectarRestClient.Database.setURL(AppData.dbUrl);
								
								// May be null when no login screen exists; the update prompts,
								// overlay removal and push setup below all require it.
								final BaseActivity currentActivity = LoginActivity.getSelf();
								
								// The URL is XML-unescaped before use, so "&amp;" becomes "&". A
								// forced update shows an error whose close opens the update; an
								// optional one asks yes/no. Push setup runs after either answer.
								if (data.appUpdateUrl != null) {
									final String url = StringEscapeUtils.unescapeXml(data.appUpdateUrl); 
									Log.i("RestClient", "Received update url: " + url);
									if (data.appForceUpdate) {
										Log.i("RestClient", "Forcing app update to version: " + data.appLatestVersion + ", current: " + App.getVersion());
										if (currentActivity != null) {
											currentActivity.showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
																	  L10N.getTarget("messages/lbl_update_true", "Kako biste nastavili koristiti aplikaciju morat cete je nadograditi"),
																	  new BaseActivity.ErrorPopupCallback() {
										
												@Override
												public void onClose() {
													startUpgrade(currentActivity, url);
													Starter.setupPushNotifications(currentActivity);
												}
												
											});
										}
									} else {
										Log.i("RestClient", "Notifying user about latest version: " + data.appLatestVersion + ", current: " + App.getVersion());
										if (currentActivity != null) {
											currentActivity.showYesNo(
												L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
												L10N.getTarget("messages/lbl_update_false", "Dostupna je nadogradnja"),
												new BaseActivity.PopupCallback() {
		
													@Override
													public void onSuccess() {
														startUpgrade(currentActivity, url);
														Starter.setupPushNotifications(currentActivity);
													}
		
													@Override
													public void onFailure() {
														Starter.setupPushNotifications(currentActivity);
													}
												}
											);
										}
									}
								} else if (currentActivity != null) {
									// With no update, the overlay is removed on the main looper
									// unless the login screen was reached from logout, and push
									// setup follows.
									if (!LoginActivity.calledFromLogout) {
										new Handler(currentActivity.getMainLooper()).post(new Runnable() {

											@Override
											public void run() {
												currentActivity.removeOverlay();
											}
										});
									}
									
									Starter.setupPushNotifications(currentActivity);
								}
								
								// Touch wiring comes after legalData and helpData have been set
								// above.
								Starter.setupTouchEvents();

								// Runs last, after all of the state above has been stored.
								LoginActivity.loginSync.notifySync();
							}
							
							// finishedStarter() runs first. An error code of 5, or a message
							// containing "UUID", is handled as a wrong UUID; anything else goes
							// down the network-error path.
							@Override
							public void onSuccessWithError(String errorMessage, int errorCode) {

								if (App.getCurrentActivity() instanceof LoginActivity) {
									((LoginActivity) App.getCurrentActivity()).finishedStarter();
								}
								Log.e("RestClient", "Identify failure: " + errorMessage);
								if ((errorCode == 5) || ((errorMessage != null) && errorMessage.contains("UUID"))) {
									
									handleError(true);
								} else {
									handleError(false);
								}
							}

							@Override
							public void onFailure(Throwable e, String content) {

								if (App.getCurrentActivity() instanceof LoginActivity) {
									((LoginActivity) App.getCurrentActivity()).finishedStarter();
								}
								Log.e("RestClient", "Identify failure: " + e);
								Log.e("RestClient", "Server responded with:" + content);
								// handleError runs only when failureHasNoMessage(content) returns
								// true; otherwise the failure is just logged.
								if (failureHasNoMessage(content))
									handleError(false);
							}
							
							// The remember-me screen is sent to login first. With no connection
							// the user sees an error. Otherwise a non-wrong UUID gets the retry
							// dialog, with the same yes and no behaviour as in identifyClient,
							// while a wrong UUID calls finishedStarter(true, true) on the login
							// screen without any dialog.
							public void handleError(final boolean wrongUUID) {

								if(App.getCurrentActivity() instanceof RememberMeActivity) {
									
									RememberMeActivity.getSelf().redirectLogin();
								}
								
								final BaseActivity activity = App.getCurrentActivity();
								if (activity != null) {
									Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(activity);
									if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {

										activity.showError(
												L10N.getTarget("messages/lbl_error_login_title", "Greška"),
												L10N.getTarget("messages/lbl_error_no_internet_connection",
												"Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
									} else {
										if (!wrongUUID) {
											activity.showYesNo(
												L10N.getTarget("messages/lbl_client_handshake_network_error_title", "Greška"),
												L10N.getTarget("messages/lbl_client_handshake_network_error_content", "Došlo je do greške prilikom kontaktiranja udaljenog poslužitelja!"),
												L10N.getTarget("messages/lbl_client_handshake_network_error_btn_ok", "Pokušaj ponovo"),
												L10N.getTarget("messages/lbl_client_handshake_network_error_btn_cancel", "Odustani"),
												new BaseActivity.PopupCallback() {
	
													@Override
													public void onSuccess() {
														activity.showOverlay();
														handler.resendRequest();
														
													}
	
													@Override
													public void onFailure() {
														if (!(App.getCurrentActivity() instanceof LoginActivity)) {
															App.getCurrentActivity().redirectLogin();
															App.getCurrentActivity().finish();
		
														}
													}
												}
											);
										} else {
											
											if (App.getCurrentActivity() instanceof LoginActivity) {
												((LoginActivity) App.getCurrentActivity()).finishedStarter(true, true);
											}
										}
									}
								}
							}
						}
				)
				.execute();
			}
			
		});
		
	}

}
