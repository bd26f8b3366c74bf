/*
 * Runs the sign-in screen: it builds a brand-specific login form, checks the typed values,
 * identifies the client device when no session exists yet, then posts the credentials. On success
 * it stores the returned service flags, tokens and user settings, starts the background services
 * and opens the home activity. Other code reaches the live instance through getSelf and calls
 * finishedStarter, setSubscriberID and hideSubscriberId to hide the loading overlay and adjust the
 * form once startup work ends. The static loginSync carries control from client identification to
 * the login request. An optional web view in the same layout shows the password recovery and
 * registration pages.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.DataLoginHelper;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;

import com.crashlytics.android.Crashlytics;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "HomeTV Login";
	private EditText emailLoginForm;
	private WebView webView;
	private ProgressBar webProgress;
	/**
	 * Read in onCreate, where together with a null session it forces a fresh client identification
	 * with the UUID cleared; onDestroy resets it to false.
	 */
	public static boolean calledFromLogout = false;
	/**
	 * Holds the same listener that onCreate attaches to the login button, so outside code can
	 * reuse the full validate-and-login flow.
	 */
	public View.OnClickListener loginClickL;

	/**
	 * Lets outside code tick or clear the remember-me box; executeLogin reads this box after a
	 * successful login to decide whether the remember_me flag is stored as true.
	 */
	public void setRememberMe(boolean rememberMe) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.cbRememberMe);
		checkBox.setChecked(rememberMe);
	}

	/**
	 * Fills the username and password boxes only; the subscriber ID field and the email box are
	 * left as they are.
	 */
	public void setLoginForm(String email, String password) {
		mUsernameBox.setText(email);
		mPasswordBox.setText(password);
	}

	/**
	 * Metoda, ki skrije ali pokaze vsebino login activity-ja.
	 * 
	 * @param status - true za skrivanje
	 */
	private boolean formHidden = false;

	/**
	 * Toggles only the form and footer, not the overlay; onCreate passes true for a remembered
	 * login and the login error path passes false so the user can retry by hand. formHidden keeps
	 * the last value passed.
	 */
	public void hideInterFace(boolean status) {
		if (status) {
			mLoginForm.setVisibility(View.INVISIBLE);
			mFooter.setVisibility(View.INVISIBLE);
		} else {
			mLoginForm.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.VISIBLE);
		}

		formHidden = status;
	}

	/**
	 * Metoda, ki nastavi in zazene glavne servise v aplikaciji, ter zaupa drugi activity.
	 */
	private void proceed() {
		// Starts the EPG, data, user, reminder and favorite services before the home screen opens,
		// so they are running when it needs them.
		Log.d("Testing", "LoginActivity / Starting up services and going to Home activity");
		ServiceManager.startService(EPGService.class);
		ServiceManager.startService(SpectarDataService.class);
		ServiceManager.startService(UserDataUpdater.class);
		ServiceManager.startService(ReminderListUpdater.class);
		ServiceManager.startService(FavoriteListUpdater.class);

		Intent homeScreen = new Intent(App.getContext(), App.getHomeActivityClass());
		// CLEAR_TOP with SINGLE_TOP reuses a home activity already in the task and drops any
		// activities above it instead of stacking a second home screen.
		homeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		// no transition animation

		// Both home classes get the flag because App.getHomeActivityClass decides which one the
		// intent actually opens.
		HRTHomeActivity.showLoading = true;
		HomeActivity.showLoading = true;

		startActivity(homeScreen);
		// Finishing removes the login screen from the back stack, so Back on the home screen does
		// not return here.
		finish();
	}

	/**
	 * Repeats the no-connection check each time the screen becomes visible, but skips it while a
	 * popup is already active, such as the one onCreate may have just shown for the same
	 * condition.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		// check internet
		if (getActivePopup() == null && Network.getConnectionStatus(this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
			showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
		}

		super.onStart();
	}

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this instance, so a
	 * newer login screen is never cleared by an older one being destroyed.
	 */
	private static LoginActivity sInstance = null;

	private EditText mUsernameBox;
	private EditText mPasswordBox;
	private EditText mSubscriberID;
	private LinearLayout mLoginForm;
	private LinearLayout mFooter;

	/**
	 * Its click listener is removed while a login request is pending, and the error handlers in
	 * executeLogin put it back.
	 */
	private Button mLoginBtn;

	/**
	 * Shared between the click handler and client identification: the handler attaches an observer
	 * whose onSynced call starts executeLogin. It is emptied and recycled before each new use so
	 * observers from an earlier attempt cannot fire a second login.
	 */
	public static Synchronizer loginSync = new Synchronizer(1);

	// remember the form status
	private boolean hideSubscriberId = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first so that getSelf already returns this instance while the rest of onCreate
		// runs and while startup callbacks arrive.
		sInstance = this;
		loginSync.removeAllObservers();
		loginSync.recycle();

		App.getStorage().storeBoolean("remember_me", false);
		super.onCreate(savedInstanceState);

		// Picks the layout by brand; later lookups such as email, webView, btnRegister and ver_box
		// may return null when a layout lacks them, which is why those views are null-checked.
		if (App.getCurrentType() == App.Type.HRT) {
			setContentView(R.layout.hrt_login);
		} else if (App.getCurrentType() == App.Type.KOPERNIKUS) {
			setContentView(R.layout.kopernikus_login);
		} else {
			setContentView(R.layout.login);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// whole app focus listener
		Starter.setupTouchEvents();

		// check internet connection
		Network.ConnectionStatus status = Network.getConnectionStatus(this);

		// check bundled data
		Bundle b = getIntent().getExtras();

		// With extras, no_connection shows the error only if the device is still offline, and
		// wait_starter shows the logo overlay until finishedStarter hides it. Without extras and
		// with no UUID yet, the overlay is only inflated, so a later showOverlay has a view ready.
		if (b != null) {
			if (b.getBoolean("no_connection") && status.equals(Network.ConnectionStatus.NO_CONNECTION)) {
				showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
			} else if (b.getBoolean("wait_starter")) {
				if (mOverlay == null) {
					mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
				}

				this.showOverlay(App.getAppLogoDrawable());
			}
		} else {
			if (AppData.UUID == null) {
				mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
			}
		}

		// write version
		echoVersionData();

		// subscriberIdLoginForm and emailLoginForm are the two alternatives that hideSubscriberId
		// swaps between on the HRT brand.
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mUsernameBox = (EditText) findViewById(R.id.username);
		mPasswordBox = (EditText) findViewById(R.id.password);
		mSubscriberID = (EditText) findViewById(R.id.subscriber_id);
		mLoginForm = (LinearLayout) findViewById(R.id.login_form);
		mFooter = (LinearLayout) findViewById(R.id.footer);
		subscriberIdLoginForm = findViewById(R.id.user_subscriber_container);
		emailLoginForm = (EditText) findViewById(R.id.email);

		// set default font, otherwise hidden password is unstyled
		mPasswordBox.setInputType(128 + 1);
		// The typeface must be set after setInputType, as the comment above notes, so the masked
		// text keeps the default font.
		mPasswordBox.setTypeface(Typeface.DEFAULT);

		Log.d("TestingLogin", "get sid");

		// A stored externalId takes precedence over a stored subscriberId; either one is shown
		// read-only and focus skips from username straight to password. With neither stored, the
		// field stays editable and sits between username and password in the focus order.
		if (!TextUtils.isEmpty(App.getStorage().readString("externalId", null))) {
			mSubscriberID.setText(App.getStorage().readString("externalId", ""));
			mUsernameBox.setNextFocusForwardId(R.id.password);
			mSubscriberID.setEnabled(false);
		} else if (!TextUtils.isEmpty(App.getStorage().readString("subscriberId", null))) {
			mSubscriberID.setText(App.getStorage().readString("subscriberId", ""));
			mUsernameBox.setNextFocusForwardId(R.id.password);
			mSubscriberID.setEnabled(false);
		} else {
			mUsernameBox.setNextFocusDownId(R.id.subscriber_id);
			mSubscriberID.setNextFocusDownId(R.id.password);
			mSubscriberID.setEnabled(true);
		}

		Log.d("TestingLogin", "got sid");

		// move focus manually on next/done
		mUsernameBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent arg2) {

				// On Next or Done the cursor goes to the subscriber field if it is editable,
				// otherwise to the password; returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					if (mSubscriberID.isEnabled()) {
						mSubscriberID.setFocusableInTouchMode(true);
						mSubscriberID.requestFocus();
					} else {
						mPasswordBox.setFocusableInTouchMode(true);
						mPasswordBox.requestFocus();
					}
				}

				return false;
			}
		});

		Log.d("Testing:", "Pass 2");
		View.OnClickListener loginClickListener = new View.OnClickListener() {
			public void onClick(final View view) {
				Log.d("Testing", "LoginActivity / Clicked on login");
				final String usr, pass, sID;

				// hideSubscriberId starts as true, so the email box is the username source
				// whenever the layout has one; otherwise the username box is used.
				if(hideSubscriberId && emailLoginForm != null) {
					usr = emailLoginForm.getText().toString();
				} else {
					usr = mUsernameBox.getText().toString();
				}


				pass = mPasswordBox.getText().toString();
				sID = mSubscriberID.getText().toString();

				// Checks run in order username, password, subscriber ID and only the first failure
				// is shown; the subscriber ID is required only while hideSubscriberId is false,
				// and focus is then moved to that field.
				if (usr == null || usr.length() <= 0) {
					showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_login_username_empty", "Niste upisali profil"));
				} else if (pass == null || pass.length() <= 0) {
					showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_login_password_empty", "Molimo upisali lozinku"));
				} else if ((sID == null || sID.length() <= 0) && !hideSubscriberId) {
					showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_login_subscriber_id_empty", "Niste upisali ID korisnika!"));
					mSubscriberID.setFocusableInTouchMode(true);
					mSubscriberID.requestFocus();


				} else {
					// The login name sent is the username joined to the subscriber ID with "@":
					// user "ana" and ID "123" give "ana@123"; an empty ID allowed by the email
					// form gives "ana@".
					Starter.readUUID();
					if (mOverlay == null) {
						mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
					}
					showOverlay(App.getAppLogoDrawable());
					Log.d("Testing:", "Pass 3");
					// Without a session the client is identified first. The observer is registered
					// before identifyClient is started and calls executeLogin with the values read
					// at click time; this handler is passed along so the error paths can restore
					// it.
					if (AppData.sessionId == null) {
						Log.d("Testing:", "sessionid is null");
						Log.d("Testing", "LoginActivity / Starting client identification");
						loginSync.removeAllObservers();
						loginSync.recycle();
						final View.OnClickListener listener = this;
						loginSync.addObserver(new SynchronizationObserver() {

							@Override
							public void onSynced(Synchronizer s) {
								Log.d("Testing", "LoginActivity / Client identified");
								executeLogin(listener, usr + "@" + sID, pass, sID);
							}
						});

						Starter.identifyClient();
					} else {
						// With a session already present the button is disabled at once to stop
						// repeated submissions; onSuccessWithError and onFailure reattach the
						// listener.
						view.setOnClickListener(null);
						executeLogin(this, usr + "@" + sID, pass, sID);
					}
				}
			}
		};

		// After a logout with no session left, the UUID is cleared and identification starts again
		// so the next login uses a fresh identity.
		if (AppData.sessionId == null && calledFromLogout) {
			AppData.UUID = null;
			Starter.identifyClient();
		}

		mLoginBtn.setOnClickListener(loginClickListener);
		loginClickL = loginClickListener;

		// check if remember me is set - hide LoginActivity if user is supposed to
		// automatically be logged in
		if (App.getStorage().readBoolean("remember_me", false) && !b.getBoolean("no_connection") && !status.equals(Network.ConnectionStatus.NO_CONNECTION)) {
			hideInterFace(true);
		} else {
			App.getStorage().storeBoolean("remember_me", false);
		}

		// web view for password recovery and registration
		webView = (WebView) findViewById(R.id.webView);
		// Only layouts that contain a web view get the recovery and registration pages; JavaScript
		// and DOM storage are enabled for them, and history and cache are cleared each time the
		// screen is created.
		if (webView != null) {
			webProgress = (ProgressBar) findViewById(R.id.webProgress);
			if (webView != null) {

				webView = (WebView) findViewById(R.id.webView);
				webView.getSettings().setJavaScriptEnabled(true); // enable javascript
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.clearHistory();
				webView.clearCache(true);
				// The progress bar is shown when a page starts loading and hidden when it
				// finishes, and is brought to the front both times so it stays above the web view.
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						webProgress.setVisibility(View.VISIBLE);
						webProgress.bringToFront();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						webProgress.setVisibility(View.GONE);
						webProgress.bringToFront();
					}

				});
				// Each button is optional in the layout; a click makes the web view visible and
				// loads the matching portal page, and onBackKeyPressed hides it again.
				if(findViewById(R.id.btn_forgot_password) != null) {
					findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl("https://portal.example/#/password-recovery?layout=0&offer_native_apllication_installation=0");
						}
					});
				}
				if(findViewById(R.id.btnRegister) != null) {
					findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl("https://portal.example/#/register?layout=0&offer_native_apllication_installation=0");
						}
					});
				}
			}
		}
	}

	/**
	 * Hides the overlay after a 500 ms delay through a Handler created on the calling thread, so
	 * this must be called on a thread with a Looper, such as the UI thread used by
	 * setSubscriberID.
	 */
	public void finishedStarter() {
		// hide overlay
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				hideOverlay();
			}
		}, 500);
	}

	/**
	 * Besides hiding the overlay, removeUUID clears the subscriber ID in the field and in storage
	 * and makes the field editable again in the focus order; sendUUID also clears the stored and
	 * in-memory UUID so the client is identified anew.
	 */
	public void finishedStarter(boolean removeUUID, final boolean sendUUID) {
		finishedStarter();

		if (removeUUID) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSubscriberID.setText("");
					mUsernameBox.setNextFocusForwardId(R.id.subscriber_id);
					mUsernameBox.invalidate();
					mSubscriberID.setNextFocusForwardId(R.id.password);
					mSubscriberID.invalidate();
					mSubscriberID.setEnabled(true);
					mSubscriberID.requestLayout();
					App.getStorage().storeString("subscriberId", null);

					if (sendUUID) {
						Starter.storeUUID("");
						AppData.UUID = null;
					}
				}
			});
		}
	}

	public void setSubscriberID(final String sID) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("TestingLogin", "set sid");
				finishedStarter();
				if (sID != null) {
					mSubscriberID.setText(sID);
					mUsernameBox.setNextFocusForwardId(R.id.password);
					mUsernameBox.invalidate();
					mSubscriberID.setEnabled(false);
					mSubscriberID.requestLayout();

					TextView textView = (TextView) findViewById(R.id.copyright);
					textView.setText(L10N.getTarget("login/lbl_copyright", "Home tv copyright"));
				}
			}
		});
	}

	/**
	 * Container of the subscriber ID input; hideSubscriberId shows either it or the email box.
	 */
	private View subscriberIdLoginForm;

	/**
	 * Only has an effect on the HRT brand. The flag it sets decides both which box the click
	 * handler reads the username from and whether an empty subscriber ID is rejected.
	 */
	public void hideSubscriberId(final boolean hide) {
		if (App.getCurrentType() == App.Type.HRT) {
			runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					hideSubscriberId = hide;
					if (hide) {
						subscriberIdLoginForm.setVisibility(View.GONE);
						emailLoginForm.setVisibility(View.VISIBLE);
					} else {
						subscriberIdLoginForm.setVisibility(View.VISIBLE);
						emailLoginForm.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// load help and legal data from storage
		if (TextUtils.isEmpty(AppData.helpData)) {
			AppData.helpData = App.getStorage().readString("help_data", null);
		}
		if (TextUtils.isEmpty(AppData.legalData)) {
			AppData.legalData = App.getStorage().readString("legal_data", null);
		}
	}

	/**
	 * self is the click listener to put back on the login button if the request fails, so the user
	 * can try again.
	 */
	public void executeLogin(final View.OnClickListener self, final String username,
			final String password, final String subscriberId) {
		Log.d("Testing", "LoginActivity / Starting login execute");
		SpectarRestClient.User.login(AppData.sessionId, username, password, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {

			@Override
			public void onSuccessWithData(LoginResponse response) {
				Log.d("Testing login", "LoginActivity / User successfully logged in");
				Log.d("Testing login", "User successfully logged in...");
				Log.d("Testing login", String.valueOf(response.services));

				if (response.services != null) {
					if (response.services.adds != null) {
						// Each service flag is a numeric string in which "0" means off and any
						// other number means on: "0" gives false, while "1" or "2" give true.
						// Flags missing from the response keep their earlier values.
						AppData._adds = (Integer.parseInt(response.services.adds) == 0) ? false : true;
					}
					if (response.services.affiliates != null) {
						AppData._affiliates = (Integer.parseInt(response.services.affiliates) == 0) ? false : true;
					}
					if (response.services.catchupTV != null) {
						AppData._catchupTV = (Integer.parseInt(response.services.catchupTV) == 0) ? false : true;
					}
					if (response.services.clientApi != null) {
						AppData._clientApi = (Integer.parseInt(response.services.clientApi) == 0) ? false : true;
					}
					if (response.services.cms != null) {
						AppData._cms = (Integer.parseInt(response.services.cms) == 0) ? false : true;
					}
					if (response.services.epg != null) {
						AppData._epg = (Integer.parseInt(response.services.epg) == 0) ? false : true;
					}
					if (response.services.geoLock != null) {
						AppData._geoLock = (Integer.parseInt(response.services.geoLock) == 0) ? false : true;
					}
					if (response.services.linearChannel != null) {
						AppData._linearChannel = (Integer.parseInt(response.services.linearChannel) == 0) ? false : true;
					}
					if (response.services.localization != null) {
						AppData._localization = (Integer.parseInt(response.services.localization) == 0) ? false : true;
					}
					if (response.services.notifications != null) {
						AppData._notifications = (Integer.parseInt(response.services.notifications) == 0) ? false : true;
					}
					if (response.services.parentalControll != null) {
						AppData._parental_control = (Integer.parseInt(response.services.parentalControll) == 0) ? false : true;
					}
					if (response.services.playlist != null) {
						AppData._playlist = (Integer.parseInt(response.services.playlist) == 0) ? false : true;
					}
					if (response.services.pushNotifications != null) {
						AppData._pushNotifications = (Integer.parseInt(response.services.pushNotifications) == 0) ? false : true;
					}
					if (response.services.secureStreaming != null) {
						AppData._secureStreaming = (Integer.parseInt(response.services.secureStreaming) == 0) ? false : true;
					}
					if (response.services.selfCarePortal != null) {
						AppData._selfCarePortal = (Integer.parseInt(response.services.selfCarePortal) == 0) ? false : true;
					}
					if (response.services.statistics != null) {
						AppData._statistics = (Integer.parseInt(response.services.statistics) == 0) ? false : true;
					}
					if (response.services.subscribers != null) {
						AppData._subscribers = (Integer.parseInt(response.services.subscribers) == 0) ? false : true;
					}
					if (response.services.vod != null) {
						AppData._vod = (Integer.parseInt(response.services.vod) == 0) ? false : true;
					}
					if (response.services.watchFolder != null) {
						AppData._watch_folder = (Integer.parseInt(response.services.watchFolder) == 0) ? false : true;
					}
					if (response.services.webcast != null) {
						AppData._webcast = (Integer.parseInt(response.services.webcast) == 0) ? false : true;
					}
					if (response.services.vodCatalog != null) {
						AppData._vod_catalog = (Integer.parseInt(response.services.vodCatalog) == 0) ? false : true;
					}
					if (response.services.dailymotionSync != null) {
						AppData._dailymotion_sync = (Integer.parseInt(response.services.dailymotionSync) == 0) ? false : true;
					}
					if (response.services.youtube_sync != null) {
						AppData._youtube_sync = (Integer.parseInt(response.services.youtube_sync) == 0) ? false : true;
					}

					// VOD, catch-up and EPG availability is also copied into App so other screens
					// can read it there.
					App.vodActive = AppData._vod;
					App.catchupActive = AppData._catchupTV;
					App.epgActive = AppData._epg;
				}

				App.getSelf().setLastUsername(mUsernameBox.getText().toString());

				AppData.sessionToken = response.sessionToken;
				AppData.streamingToken = response.streamingToken;
				// The access token is a SHA-1 hash over the UUID and the session token, so it
				// changes whenever either of them changes; the profile request below uses it.
				AppData.accessToken = Utilities.hashWith("SHA-1", AppData.UUID, AppData.sessionToken);

				if (DataLoginHelper.doesDataExist) {
					DataLoginHelper.saveData(AppData.accessToken);
				}

				AppData.profileId = String.valueOf(response.id);
				AppData.store();

				Crashlytics.setUserName("Profile ID: " + AppData.profileId);
				Crashlytics.setUserEmail("AppPublication ID: YOUR_APP_PUBLICATION_ID");
				Crashlytics.setUserIdentifier("UUID: " + AppData.UUID);

				final KeyValueStorage storage = App.getStorage();

				// store data if remember me is set
				CheckBox chkBoxRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
				// Without the checkbox ticked, remember_me is stored as false, so the next start
				// shows the form again.
				if (chkBoxRememberMe.isChecked()) {
					App.keepUserLoggedIn = true;
					storage.storeBoolean("remember_me", true);
					storage.storeString("username", username);
					storage.storeString("password", password);
				} else {
					storage.storeBoolean("remember_me", false);
				}
				storage.storeBoolean("data3g", response.use3g.value);
				storage.storeBoolean("data3g_readonly", response.use3g.isReadOnly);

				storage.storeString("pin", response.pin);
				storage.storeString("name", response.firstName);
				storage.storeString("surname", response.lastName);
				storage.storeString("email", response.email);
				storage.storeString("userRating", response.rating);
				JustData.setRating(response.rating);
				JustData.setRatingInt(response.rating);
				// store pin
				storage.storeBoolean("pinEntered", false);
				JustData.pinEntered = false;

				storage.storeString("pin", response.pin);
				JustData.pin = response.pin;

				storage.storeString("subscriberId", subscriberId);
				storage.storeBoolean("hidePrograms", response.hidePrograms());
				JustData.setHidePrograms(response.hidePrograms());

				Log.d("Testing", "LoginActivity / Stored user data");
				Log.d("Testing", "LoginActivity / Starting getting user profile.");

				// The profile request is asynchronous and proceed() runs right after it is sent,
				// so the home screen opens before the profile arrives. The handler writes only to
				// the captured storage and to static data, not to this activity's views.
				SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken,
						new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {

							@Override
							public void onSuccessWithData(ProfileResponse data) {
								Log.d("RememberMe", "LoginActivity / Got user profile " + data.subscriberId + " " + data.subscriptionExpirationDate + " " + data.activeDevices + " " + data.rating);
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
								// subscriberId is written twice in a row, so the value stored last
								// is the externalId.
								storage.storeString("subscriberId", data.externalId);
								storage.storeString("externalId", data.externalId);
								storage.storeString("username", data.username);

								// pin and purchasePin
								storage.storeString("pin", data.pin);
								JustData.pin = data.pin;
								storage.storeString("purchasePin", data.purchasePin);
								JustData.purchasePin = data.purchasePin;

								// language
								storage.storeString("app-lang", data.activeLanuage);

								// forced fullscreen
								storage.storeBoolean("forceFullscreen", data.forceFullscreen());

								// filters
								FiltersHelper.setupFilters(data.activeFilters);

								// hide programs
								storage.storeBoolean("hidePrograms", data.hidePrograms());
								JustData.setHidePrograms(data.hidePrograms());

								// Falls back to English when the profile has no active language.
								L10N.selectLanguage(data.activeLanuage != null ? data.activeLanuage : "en");

								Log.d("filters", "got and setuped filters: "+data.activeFilters);

								// store packages
								SpectarData.packages = data.packages;
							}

							@Override
							public void onSuccessWithError(String message, int statusCode) {
								Log.e("RestClient", "RememberMe: " + message);
							}

							@Override
							public void onFailure(Throwable e, String response) {
								Log.e("RestClient", "Error obtaining profile info: " + e);
								Log.e("RestClient", "Server responded with: " + response);
							}
						});

				proceed();
			}

			@Override
			public void onSuccessWithError(String message, int statusCode) {
				Log.d("Testing login", "Error logging in: " + message);
				Log.d("Testing login", "Status:" + statusCode);
				mLoginBtn.setOnClickListener(self);
				if (Network.getConnectionStatus(getSelf()).equals(Network.ConnectionStatus.NO_CONNECTION)) {
					showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
				} else {
					Utilities.showErrorMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.d("Testing login", String.valueOf(response));
				Log.d("Testing login", "Error code" + e.toString());
				// Only failures that failureHasNoMessage accepts are reported, re-enable the
				// button and reach handleError; for any other failure this handler does nothing
				// further.
				if (failureHasNoMessage(response)) {
					SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, "Error during login: " + response, Utilities.getStackTrace(), null);

					Log.d("Login", "Error logging in: " + e.toString());
					Log.d("Login", "Server responded with: " + response);
					mLoginBtn.setOnClickListener(self);
					handleError();
				}
			}

			// Shows the form again, since an automatic login may have hidden it. When an activity
			// is current, it shows either the offline error or a yes/no popup; Yes shows the
			// overlay and retries with the same arguments, and Cancel only logs.
			public void handleError() {
				LoginActivity.this.hideInterFace(false);

				BaseActivity activeActivity = App.getCurrentActivity();

				if (activeActivity != null) {
					Network.ConnectionStatus status = Network.getConnectionStatus(getSelf());
					Log.d("Login", "Active connection: " + status.getString());

					if (status.equals(Network.ConnectionStatus.NO_CONNECTION)) {
						showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno"));
					} else {
						activeActivity.showYesNo(L10N.getTarget("messages/lbl_error_login_title", "Greška"), L10N.getTarget("messages/lbl_error_login_content", "Došlo je do greške prilikom prijave!"), L10N.getTarget("messages/lbl_error_login_btn_ok", "Pokušaj ponovo"), L10N.getTarget("messages/lbl_error_login_btn_cancel", "Odustani"), new BaseActivity.PopupCallback() {
							@Override
							public void onSuccess() {
								LoginActivity.this.showOverlay(App.getAppLogoDrawable());
								executeLogin(self, username, password, subscriberId);
							}

							@Override
							public void onFailure() {
								Log.d("Testing login", "login failure");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Only layouts that contain the version text view show the app version.
	 */
	private void echoVersionData() {
		TextView versionBox = (TextView) findViewById(R.id.ver_box);
		if (versionBox != null) {
			versionBox.setText("(ver: " + App.getVersion() + ")");
		}
	}

	@Override
	protected void onDestroy() {
		// Resetting the flag here means a later, normal launch of this screen does not repeat the
		// logout-time re-identification.
		LoginActivity.calledFromLogout = false;
		if (sInstance == this) sInstance = null;

		super.onDestroy();
	}

	@Override
	public boolean onBackKeyPressed() { // close activity instead exit
		if (webView != null && webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.GONE);
			webView.loadUrl("");
			webProgress.setVisibility(View.GONE);
		} else {
			this.finish();
		}
		return true;
	}

	/**
	 * Returns the instance last created, or null once it has been destroyed; callers must check
	 * for null before use.
	 */
	public static LoginActivity getSelf() {
		return sInstance;
	}
}
