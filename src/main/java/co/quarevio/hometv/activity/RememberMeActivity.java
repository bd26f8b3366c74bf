/*
 * Shows a splash screen and signs in again from saved credentials, so the user skips the login
 * form. executeLogin() sends the login request. On success it copies the service flags, tokens,
 * user fields and the resource URLs taken from the identify response into the shared static state
 * in AppData, JustData and App, and into the KeyValueStorage. It then asks for the user profile
 * and calls proceed(), which starts the background services, opens the home activity and finishes
 * this one. When login fails, the user is sent back to the login flow with redirectLogin(), and
 * may be offered a retry.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.crashlytics.android.Crashlytics;

/**
 * Splash activity that holds a static reference to itself for getSelf(). All login callbacks run
 * as anonymous handlers that read this activity's identify response and its storage.
 */
public class RememberMeActivity extends BaseActivity {
    /**
     * Points to the live instance from the start of onCreate until onDestroy. It is null outside
     * that window.
     */
    private static RememberMeActivity sInstance;

    public static String _vodCatalogStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getSelf() already returns this activity while the
        // base class sets itself up.
        sInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        /* Setup activity selector */
        setupActivitySelector((SelectorMenu) this.findViewById(R.id.main_menu));
        // The layout may have no scale button. The lookup is checked for null first, so the hide
        // step is skipped instead of failing.
        if (findViewById(R.id.menu_scale_btn) != null) {
            findViewById(R.id.menu_scale_btn).setVisibility(View.GONE);
        }
        // Picks the saved language, or "en" if none is stored, before any localized text is read.
        // The title lookup below then uses that language.
        L10N.selectLanguage(App.getStorage().readString("app-lang", "en"));
        TextView menuTitle = (TextView) findViewById(R.id.menu_caption);
        if (menuTitle != null)
            menuTitle.setText(L10N.getTarget("home/lbl_title", "Naslovnica"));


        // The loader overlay is inflated only when the base class has not set one yet.
        // showOverlay() below then shows it with the app logo for as long as the sign-in runs.
        if (mOverlay == null)
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

        showOverlay(App.getAppLogoDrawable());
    }

    @Override
    protected void onStart() {
        // The connection check runs only when no popup is active. With no connection it shows the
        // error and calls redirectLogin() before super.onStart().
        if (getActivePopup() == null) {
            if (Network.getConnectionStatus(this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
                showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
                redirectLogin();
            }
        }
        super.onStart();
    }

    /**
     * Reads the saved username, password and subscriber id, and logs in with a combined id:
     * username "user" and subscriber "42" give "user@42". Missing values default to empty strings.
     * The identifyResponse is kept for the callbacks, which read its resource URLs, and is passed
     * again on retry.
     */
    public void executeLogin(final IdentifyResponse identifyResponse) {
        Log.d("Testing", "LoginActivity / Starting login execute");

        String username = App.getStorage().readString("username", "");
        String password = App.getStorage().readString("password", "");
        final String subscriberId = App.getStorage().readString("subscriberId", "");

        // Only whether a session id exists is logged, not its value.
        Log.d("SESSION_ID", "Session id present: " + (AppData.sessionId != null));

        SpectarRestClient.User.login(AppData.sessionId, username + "@" + subscriberId, password, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            // Sends the user back to login first. If an activity is still current, it then shows
            // either the no-connection error or a yes/no dialog offering a retry.
            public void handleError() {
                redirectLogin();

                BaseActivity currentActivity = App.getCurrentActivity();

                if (currentActivity != null) {
                    Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(RememberMeActivity.this);
                    Log.d("Login", "Active connection: " + connectionStatus.getString());

                    if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {
                        showError(
                                L10N.getTarget("messages/lbl_error_login_title", "Greška"),
                                L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno")
                        );
                    } else {
                        // The dialog is shown on whichever activity App reports as current, not
                        // necessarily this one.
                        currentActivity.showYesNo(
                                L10N.getTarget("messages/lbl_error_login_title", "Greška"),
                                L10N.getTarget("messages/lbl_error_login_content", "Došlo je do greške prilikom prijave!"),
                                L10N.getTarget("messages/lbl_error_login_btn_ok", "Pokušaj ponovo"),
                                L10N.getTarget("messages/lbl_error_login_btn_cancel", "Odustani"),
                                new PopupCallback() {

                                    @Override
                                    public void onSuccess() {
                                        // The retry shows the splash overlay again and calls
                                        // executeLogin with the same identify response, so the
                                        // flow starts over from the saved credentials.
                                        RememberMeActivity.this.showOverlay(App.getAppLogoDrawable());
                                        executeLogin(identifyResponse);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // Choosing cancel only logs. No further navigation happens
                                        // here.
                                        Log.d("Testing login", "login failure");
                                    }

                                });

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("Testing login", String.valueOf(content));
                Log.d("Testing login", "Error code" + error.toString());
                // Only when failureHasNoMessage(content) is true is the failure reported to the
                // server and handleError() run. Otherwise the failure is only logged.
                if (failureHasNoMessage(content)) {
                    SpectarRestClient.Error.reportException(
                            null,
                            SpectarRestClient.Error.Level.ERR,
                            "Error during login: " + content,
                            Utilities.getStackTrace(),
                            null
                    );
                    Log.d("Login", "Error logging in: " + error.toString());
                    Log.d("Login", "Server responded with: " + content);
                    handleError();
                }
            }

            @Override
            public void onSuccessWithData(LoginResponse data) {
                Log.d("Testing login", "LoginActivity / User successfully logged in");
                Log.d("Testing login", "User successfully logged in...");

                // Each service flag arrives as a numeric string and becomes true for any nonzero
                // value: "0" gives false, while "1" or "2" give true. A null field leaves the
                // previous AppData value as it was. A non-numeric string makes Integer.parseInt
                // throw NumberFormatException.
                if (data.services != null) {
                    if (data.services.adds != null)
                        AppData._adds = Integer.parseInt(data.services.adds) != 0;

                    if (data.services.affiliates != null)
                        AppData._affiliates = Integer.parseInt(data.services.affiliates) != 0;

                    if (data.services.catchupTV != null)
                        AppData._catchupTV = Integer.parseInt(data.services.catchupTV) != 0;

                    if (data.services.clientApi != null)
                        AppData._clientApi = Integer.parseInt(data.services.clientApi) != 0;

                    if (data.services.cms != null)
                        AppData._cms = Integer.parseInt(data.services.cms) != 0;

                    if (data.services.epg != null)
                        AppData._epg = Integer.parseInt(data.services.epg) != 0;

                    if (data.services.geoLock != null)
                        AppData._geoLock = Integer.parseInt(data.services.geoLock) != 0;

                    if (data.services.linearChannel != null)
                        AppData._linearChannel = Integer.parseInt(data.services.linearChannel) != 0;

                    if (data.services.localization != null)
                        AppData._localization = Integer.parseInt(data.services.localization) != 0;

                    if (data.services.notifications != null)
                        AppData._notifications = Integer.parseInt(data.services.notifications) != 0;

                    if (data.services.parentalControll != null)
                        AppData._parental_control = Integer.parseInt(data.services.parentalControll) != 0;

                    if (data.services.playlist != null)
                        AppData._playlist = Integer.parseInt(data.services.playlist) != 0;

                    if (data.services.pushNotifications != null)
                        AppData._pushNotifications = Integer.parseInt(data.services.pushNotifications) != 0;

                    if (data.services.secureStreaming != null)
                        AppData._secureStreaming = Integer.parseInt(data.services.secureStreaming) != 0;

                    if (data.services.selfCarePortal != null)
                        AppData._selfCarePortal = Integer.parseInt(data.services.selfCarePortal) != 0;

                    if (data.services.statistics != null)
                        AppData._statistics = Integer.parseInt(data.services.statistics) != 0;

                    if (data.services.subscribers != null)
                        AppData._subscribers = Integer.parseInt(data.services.subscribers) != 0;

                    if (data.services.vod != null)
                        AppData._vod = Integer.parseInt(data.services.vod) != 0;

                    if (data.services.watchFolder != null)
                        AppData._watch_folder = Integer.parseInt(data.services.watchFolder) != 0;

                    if (data.services.webcast != null)
                        AppData._webcast = Integer.parseInt(data.services.webcast) != 0;

                    if (data.services.vodCatalog != null) {
                        AppData._vod_catalog = Integer.parseInt(data.services.vodCatalog) != 0;
                    }

                    if (data.services.dailymotionSync != null) {
                        AppData._dailymotion_sync = Integer.parseInt(data.services.dailymotionSync) != 0;
                    }

                    if (data.services.youtube_sync != null) {
                        AppData._youtube_sync = Integer.parseInt(data.services.youtube_sync) != 0;
                    }

                    // App's three active flags copy the parsed values. They are updated only when
                    // the response carries a services block.
                    App.vodActive = AppData._vod;
                    App.catchupActive = AppData._catchupTV;
                    App.epgActive = AppData._epg;
                }

                // Both tokens are replaced on every successful login. The values before this point
                // belong to the earlier session.
                AppData.sessionToken = data.sessionToken;
                AppData.streamingToken = data.streamingToken;
                // The access token is derived with SHA-1 from the device UUID and the new session
                // token. It must be computed after sessionToken is assigned above. The profile
                // request below uses it.
                AppData.accessToken = Utilities.hashWith("SHA-1", AppData.UUID, AppData.sessionToken);
                AppData.profileId = String.valueOf(data.id);

                // The user profile service URL comes from the static userResources of the identify
                // data. It is only set when that resource group exists.
                if (IdentifyResponse.userResources != null) {
                    AppData.userProfileService = IdentifyResponse.userResources.getValueByName("profile");
                }

                // store() runs at this point. The resource URLs assigned further down are set
                // after this call.
                AppData.store();

                // Tags crash reports with this profile and device so they can be matched to a
                // session.
                Crashlytics.setUserName("Profile ID: " + AppData.profileId);
                Crashlytics.setUserEmail("AppPublication ID: YOUR_APP_PUBLICATION_ID");
                Crashlytics.setUserIdentifier("UUID: " + AppData.UUID);

                final KeyValueStorage storage = App.getStorage();

                // Mobile data use and its read-only flag are saved together, so settings can show
                // the choice and whether the user may change it.
                storage.storeBoolean("data3g", data.use3g.value);
                storage.storeBoolean("data3g_readonly", data.use3g.isReadOnly);
                storage.storeString("pin", data.pin);
                storage.storeString("name", data.firstName);
                storage.storeString("surname", data.lastName);
                storage.storeString("email", data.email);
                storage.storeString("userRating", data.rating);

                // Both the text rating and its integer form are set from the same value, keeping
                // JustData consistent with the stored userRating.
                JustData.setRating(data.rating);
                JustData.setRatingInt(data.rating);

                // The PIN-entered state is reset to false on every login, in storage and in
                // JustData alike, so the PIN has to be entered again in the new session.
                storage.storeBoolean("pinEntered", false);
                JustData.pinEntered = false;
                storage.storeString("pin", data.pin);
                JustData.pin = data.pin;

                // Saves the subscriber id that was used for this login, read at the start of
                // executeLogin.
                storage.storeString("subscriberId", subscriberId);
                storage.storeBoolean("hidePrograms", data.hidePrograms());
                JustData.setHidePrograms(data.hidePrograms());


                // Each resource group is copied only when it is non-null. Each URL is looked up by
                // name, so a missing group leaves the earlier AppData values in place.
                if (IdentifyResponse.userResources != null) {
                    AppData._userLogin = IdentifyResponse.userResources.getValueByName("login");
                    AppData._userLogout = IdentifyResponse.userResources.getValueByName("logout");
                    AppData._userPasswordRecovery = IdentifyResponse.userResources.getValueByName("password_recovery");
                    AppData._userProfile = IdentifyResponse.userResources.getValueByName("profile");
                    AppData._userUpdate = IdentifyResponse.userResources.getValueByName("update");
                }


                if (identifyResponse.imageResources != null)
                    AppData._imageTransform = identifyResponse.imageResources.getValueByName("transform");

                // The catalog structure and search URLs go into AppData's fields, not into this
                // class's static field of the same name.
                if (identifyResponse.vodCatalogResources != null) {
                    AppData._vodCatalogStructure = identifyResponse.vodCatalogResources.getValueByName("structure");
                    AppData._vodCatalogSearch = identifyResponse.vodCatalogResources.getValueByName("search");
                }

                if (identifyResponse.vodResources != null) {
                    AppData._vodChannel = identifyResponse.vodResources.getValueByName("channel");
                    AppData._vodList = identifyResponse.vodResources.getValueByName("list");
                }

                if (IdentifyResponse.vodRatingResources != null) {
                    AppData._vodRatingCreate = IdentifyResponse.vodRatingResources.getValueByName("create");
                    AppData._vodRatingList = IdentifyResponse.vodRatingResources.getValueByName("list");
                }

                if (identifyResponse.epgResources != null) {
                    AppData._epgGenre = identifyResponse.epgResources.getValueByName("genre");
                    AppData._epgLastUpdated = identifyResponse.epgResources.getValueByName("last_updated");
                    AppData._epgList = identifyResponse.epgResources.getValueByName("list");
                    AppData._epgProgramCategory = identifyResponse.epgResources.getValueByName("program_category");
                    AppData._epgRecomended = identifyResponse.epgResources.getValueByName("recomended");
                }

                // Sets the URL used to report exceptions, including reports like the one sent from
                // onFailure above.
                if (IdentifyResponse.errorResources != null)
                    AppData._errorReporting = IdentifyResponse.errorResources.getValueByName("report_exception");

                if (IdentifyResponse.favoriteChannelResources != null) {
                    AppData._favoriteCreate = IdentifyResponse.favoriteChannelResources.getValueByName("create");
                    AppData._favoriteDelete = IdentifyResponse.favoriteChannelResources.getValueByName("delete");
                    AppData._favoriteList = IdentifyResponse.favoriteChannelResources.getValueByName("list");
                }

                if (identifyResponse.playReadyResources != null) {
                    AppData._playReadyLicence = identifyResponse.playReadyResources.getValueByName("licence");
                }

                if (IdentifyResponse.channelResources != null) {
                    AppData._channelList = IdentifyResponse.channelResources.getValueByName("list");
                    AppData._channelHome = IdentifyResponse.channelResources.getValueByName("home");
                }

                if (IdentifyResponse.reminderResources != null) {
                    AppData._reminderCreate = IdentifyResponse.reminderResources.getValueByName("create");
                    AppData._reminderDelete = IdentifyResponse.reminderResources.getValueByName("delete");
                    AppData._reminderList = IdentifyResponse.reminderResources.getValueByName("list");
                }

                if (IdentifyResponse.purchaseResources != null) {
                    AppData._purchaseContentBuyOptions = IdentifyResponse.purchaseResources.getValueByName("content_buy_options");
                    AppData._purchaseCreate = IdentifyResponse.purchaseResources.getValueByName("create");
                    AppData._purchaseList = IdentifyResponse.purchaseResources.getValueByName("list");
                    AppData._purchaseTransactionLog = IdentifyResponse.purchaseResources.getValueByName("transaction_log");
                }

                if (IdentifyResponse.catchupResources != null)
                    AppData._catchupList = IdentifyResponse.catchupResources.getValueByName("list");

                Log.d("Testing","Remember / Stored user data");

                Log.d("Testing", "Remember / Starting getting user profile.");
                // Fetches the profile with the session id and the access token derived above. Its
                // callback updates storage and JustData whenever the reply arrives.
                SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken, new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On transport failure the profile values already in storage stay as they
                        // are. Only a log entry is written.
                        Log.e("RestClient", "Error obtaining profile info: " + error);
                        Log.e("RestClient", "Server responded with: " + content);
                    }

                    @Override
                    public void onSuccessWithData(ProfileResponse data) {
                        Log.d("RememberMe", "RememberMe / Got user profile " + data.subscriberId + " " + data.subscriptionExpirationDate + " " + data.activeDevices + " " + data.rating);

                        // Copies subscription, device and rating details into storage.
                        // profileUpdatedAt is written only when the date is present, and is stored
                        // as epoch milliseconds.
                        storage.storeString("subscriptionExpirationDate", data.subscriptionExpirationDate);

                        if (data.profileUpdateDate != null) {
                            storage.storeLong("profileUpdatedAt", data.profileUpdateDate.getTime());
                        }

                        storage.storeString("maxAllowedDevices", data.maxAllowedDevices);
                        storage.storeString("activeDevices", data.activeDevices);
                        storage.storeString("ratingType", data.ratingType);
                        storage.storeString("rating", data.rating);
                        storage.storeString("userRating", data.rating);

                        // The rating from the profile replaces the one set from the login response
                        // above.
                        JustData.setRating(data.rating);
                        JustData.setRatingInt(data.rating);

                        // Both subscriberId writes go to the same key, so the value saved last,
                        // externalId, is what stays.
                        storage.storeString("subscriberId", data.subscriberId);
                        storage.storeString("subscriberId", data.externalId);
                        storage.storeString("externalId", data.externalId);
                        storage.storeString("username", data.username);
                        storage.storeString("pin", data.pin);
                        JustData.pin = data.pin;
                        storage.storeString("purchasePin", data.purchasePin);
                        JustData.purchasePin = data.purchasePin;
                        // The profile's language is saved for the next start, where onCreate reads
                        // it.
                        storage.storeString("app-lang", data.activeLanuage);
                        storage.storeBoolean("forceFullscreen", data.forceFullscreen());
                        // Sets up content filters from the profile's active filter list.
                        FiltersHelper.setupFilters(data.activeFilters);
                        storage.storeBoolean("hidePrograms", data.hidePrograms());
                        JustData.setHidePrograms(data.hidePrograms());

                        // A null language falls back to "en", the same default onCreate uses.
                        L10N.selectLanguage(data.activeLanuage != null ? data.activeLanuage : "en");

                        Log.d("filters", "got and setuped filters: " + data.activeFilters);

                        // Stores the profile's packages in the shared SpectarData state.
                        SpectarData.packages = data.packages;
                    }

                    @Override
                    public void onSuccessWithError(String message, int status) {
                        Log.e("RestClient", "Error obtaining profile info: " + message);
                    }
                });


                // proceed() is called right after the profile request is sent, not from its
                // callback. The home activity can therefore start before the profile data is
                // stored.
                RememberMeActivity.this.proceed();
            }

            @Override
            public void onSuccessWithError(String message, int status) {
                Log.d("Testing login", "Error logging in: " + message);
                Log.d("Testing login", "Status:" + status);

                if (status == 9) {
                    Utilities.showErrorMessage(message, new ErrorPopupCallback() {

                        @Override
                        public void onClose() {
                            redirectLogin();
                        }

                    });
                } else if (Network.getConnectionStatus(RememberMeActivity.this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
                    showError(
                            L10N.getTarget("messages/lbl_error_login_title", "Greška"),
                            L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno")
                    );
                } else {
                    Utilities.showErrorMessage(message);
                }
            }
        });
    }

    /**
     * Starts the EPG, data, user, reminder and favorite background services, then opens the home
     * activity. CLEAR_TOP together with SINGLE_TOP reuses a running home instance and drops the
     * activities above it. NO_ANIMATION skips the transition. finish() removes this splash screen
     * from the back stack.
     */
    private void proceed() {
        Log.d("Testing", "LoginActivity / Starting up services and going to Home activity");

        ServiceManager.startService(EPGService.class);
        ServiceManager.startService(SpectarDataService.class);
        ServiceManager.startService(UserDataUpdater.class);
        ServiceManager.startService(ReminderListUpdater.class);
        ServiceManager.startService(FavoriteListUpdater.class);

        Intent intent = new Intent(App.getContext(), App.getHomeActivityClass());

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The loading flag is set on both home activity classes before the start, so whichever
        // class App.getHomeActivityClass() returns shows its loading state.
        HRTHomeActivity.showLoading = true;
        HomeActivity.showLoading = true;

        startActivity(intent);
        finish();
    }

    /**
     * Gives other code access to the running instance. It returns null before onCreate and after
     * onDestroy.
     */
    public static RememberMeActivity getSelf() {
        return sInstance;
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back closes the splash screen. Returning true marks the key as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so getSelf() stops returning this activity as soon as it
        // is being torn down.
        sInstance = null;
        super.onDestroy();
    }
}
