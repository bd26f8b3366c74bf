/*
 * Runs a full-screen live and catch-up TV player. Touch gestures open four edge drawers: a top
 * menu, an up-next programme list on the right, a left drawer whose listeners keep the channel
 * list scrolled to the current channel, and a two-step current-programme shelf at the bottom.
 * Choosing a channel or programme stores a stream URL in static fields, which outlive the activity
 * instance, and then reopens ExoPlayerImpl through openVideo and preparePlayer before refreshing
 * the shelf and the programme list. Player callbacks drive the screen: READY hides the loading
 * overlay and opens the bottom drawer, while player errors and a 25-second idle timer raise a
 * retry popup.
 */
package co.quarevio.hometv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.ProgrammesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.Item;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.davor.MyListItem;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.debug.ViewServer;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.ErrorDescription;
import co.quarevio.hometv.player.PlaybackError;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.PopupLayout;
import co.quarevio.hometv.widget.PullToRefreshListView;
import co.quarevio.hometv.widget.UpNextListView;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.TwoStepDrawer;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.util.Util;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class MainActivity extends TouchActivity implements DrawerManagerExo, ClientProperties.PlayerActivity,
		SurfaceHolder.Callback, ExoPlayerImpl.Listener, AudioCapabilitiesReceiver.Listener {

	/**
	 * Chains drawers so that one finishes closing before the next one opens. closeActive closes
	 * the current drawer, and onClosed then opens whatever setNextDrawer queued. nextDrawer is
	 * cleared after use, so a later close with nothing queued opens nothing. initDrawers registers
	 * one instance on all four drawers.
	 */
	class DrawerManager extends Drawer.StateListener {
		private Drawer nextDrawer;

		/**
		 * Returns this so that a caller can write setNextDrawer(d).closeActive() in one
		 * expression.
		 */
		private DrawerManager setNextDrawer(final Drawer d) {
			nextDrawer = d;
			return this;
		}

		/**
		 * When no drawer is active, nothing closes, and the queued drawer stays pending until some
		 * drawer next reports closed.
		 */
		private void closeActive() {
			if (mActiveDrawer != null) {
				mActiveDrawer.close();
			}
		}

		@Override
		public void onClosed(final Drawer d) {
			if (nextDrawer != null) {
				nextDrawer.open();
				nextDrawer = null;
			}
		}
	}

	public static final String TAG = "MobileTVMainActivity";

	public static final String LOG_TAG = "MobileTV";
	/**
	 * Row index of the playing channel in the channel list, with the list's fromTop offset already
	 * added. The left drawer's listeners scroll to this row.
	 */
	private int channelPosition;
	/**
	 * These fields are static, so the current stream survives activity recreation. The *Old fields
	 * hold the stream that was playing before the last URL change, for startPrevious.
	 */
	private static String sStreamUrl, sStreamUrlOld;
	private static float mChannelAspectRatio, mChannelAspectRatioOld;
	private static String mLogoUrl, mLogoUrlOld;
	private static long mChannelId, mChannelIdOld;
	/**
	 * Set while the retry popup is up, so that repeated errors and idle timeouts do not stack
	 * popups. Both popup callbacks clear it.
	 */
	private boolean errorShown = false;
	/**
	 * A copy of the last ACTION_DOWN. It is replayed into the channel list once a drag is
	 * recognised, so the scroll starts from the original touch point.
	 */
	private MotionEvent touched;
	private float firstX;
	private float firstY;
	private boolean isFullscreen = false;
	private final Func func = new Func();
	private int screenHeight;
	private int screenWidth;
	private ScreenInfo screenInfo;
	private Integer Height;
	private Integer Width;

	/**
	 * When true, onCreate registers this window with ViewServer.
	 */
	private boolean useHierarchyViewer = false;

	private ScrollingListView mChannelList;

	private String mSelectedMediaPlayer = "mMediaPlayer";

	private MyListAdapter mChannelListAdapter;

	private DrawerManager drawerOpener = new DrawerManager();

	/**
	 * updatePlayerScreen sets this to true for radio channels. While it is true, onPause keeps the
	 * player running in the background instead of releasing it.
	 */
	private boolean enableBackgroundAudio = false;
	private LinearLayout mCredits;
	private ProgrammeItem mProgramme;
	/**
	 * Epoch seconds at which the pause button stopped playback. 0 means there is no pause to add
	 * to the stream delay.
	 */
	private static long pausedAt = 0;
	/**
	 * Seconds that the playing stream lags behind live. It is sent as the delay URL parameter and
	 * chooses the programme shown in the quick look; 0 means live.
	 */
	private static long timeInPast = 0;
	private View progress;
	/**
	 * Set once a horizontal drag on the channel list passes 5 px. From then on, move and up events
	 * go to the list rather than being treated as a tap.
	 */
	private boolean swiping = false;
	private Drawer mActiveDrawer, mLeftDrawer, mRightDrawer, mTopDrawer, mBottomDrawer;

	/**
	 * Pairs the bottom drawer with the programmes shelf. Opening, closing and hiding the bottom
	 * drawer go through this object so that the shelf follows.
	 */
	private TwoStepDrawer mBottomDrawerComposition;

	/**
	 * Plays an already aired programme from its start. The delay sent to the server is the time
	 * from the programme's start to now. Items without a channel are ignored.
	 */
	public void startProgrammeItem(final ProgrammeItem programmeItem) {
		if (programmeItem.channel != null) {
			// Runs before timeInPast and catchupData are set. Calling it afterwards would zero the
			// new offset and clear the catch-up item.
			resetCatchupData();
			final Channel channel = programmeItem.channel;
			// Example: now 1,700,000,000 and start 1,699,996,400 give timeInPast 3600, so the URL
			// gets "&chunk_time=1700000000&delay=3600".
			timeInPast = (System.currentTimeMillis() / 1000L) - programmeItem.start;
			setStreamUrl(channel.streamUrl + "&chunk_time=" + (System.currentTimeMillis() / 1000L) + "&delay="
					+ timeInPast, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
			backToLive.setVisibility(View.VISIBLE);
			// The new delay already covers everything before now, so an earlier pause must not be
			// added to it again.
			pausedAt = 0;
			// Set before the quick look and the programme list are rebuilt, so both see
			// isCatchup() as true and pick this programme.
			catchupData = programmeItem;
			showOverlay(channel.getLogoUrl());
			checkSubscription();
			initQuickLook();
			initProgrammesListForChannel(channel.id);
		}
	}

	/**
	 * Switches to the live stream of a channel from the EPG map. An unknown id does nothing.
	 * Resetting catch-up zeros timeInPast, so the quick look shows the programme running now.
	 */
	public void startStreamByChannelId(final long id) {
		final Channel channel = EPGData.channelMap.get(id);
		if (channel != null) {
			resetCatchupData();
			startStream(channel.streamUrl, id, channel.getLogoUrl(), channel.getAspectRatio());
		}
	}

	/**
	 * Starts a channel delayed by diffInTime seconds without touching catchupData or timeInPast.
	 * The pause handler and the seek bar set those fields themselves before calling this.
	 */
	public void startStreamByChannelId(final long id, final long diffInTime) {
		final Channel channel = EPGData.channelMap.get(id);
		if (channel != null) {
			backToLive.setVisibility(View.VISIBLE);
			startStream(channel.streamUrl + "&chunk_time=" + (System.currentTimeMillis() / 1000L) + "&delay="
					+ diffInTime, id, channel.getLogoUrl(), channel.getAspectRatio());
		}
	}

	/**
	 * Saves the current stream as "previous" only when one exists and the URL actually changes, so
	 * setting the same URL twice keeps the older entry. Example: A, then B, then B again leaves
	 * old = A. Returns the new URL.
	 */
	public static String setStreamUrl(final String url, final long id, final String logo, final float ratio) {
		if (sStreamUrl != null && !sStreamUrl.equals(url)) {
			sStreamUrlOld = sStreamUrl;
			mLogoUrlOld = mLogoUrl;
			mChannelIdOld = mChannelId;
			mChannelAspectRatioOld = mChannelAspectRatio;
		}
		sStreamUrl = url;
		mLogoUrl = logo;
		mChannelId = id;
		mChannelAspectRatio = ratio;
		return sStreamUrl;
	}

	/**
	 * Static form of the catch-up URL building in startProgrammeItem. It only stores the URL,
	 * offset and catch-up item; it starts no playback and leaves pausedAt unchanged.
	 */
	public static void setStreamCatchupStreamUrl(final ProgrammeItem overlayData) {
		final Channel channel = overlayData.channel;
		timeInPast = (System.currentTimeMillis() / 1000L) - overlayData.start;
		setStreamUrl(channel.streamUrl + "&chunk_time=" + (System.currentTimeMillis() / 1000L) + "&delay=" + timeInPast,
				channel.id, channel.getLogoUrl(), channel.getAspectRatio());
		catchupData = overlayData;
	}

	/**
	 * Goes back to the previous stream. When there is none, or it is empty or equal to the current
	 * one, it opens the home activity instead. onCreate clears the previous stream, so a fresh
	 * instance goes home until a channel has changed.
	 */
	public void startPrevious() {
		if (sStreamUrlOld == null || sStreamUrl.equals(sStreamUrlOld) || "".equals(sStreamUrlOld)) {
			final Intent playerIntent = new Intent(App.getContext(), App.getHomeActivityClass());
			startActivity(playerIntent);
		} else {
			startStream(sStreamUrlOld, mChannelIdOld, mLogoUrlOld, mChannelAspectRatioOld);
		}

	}

	public static String getStreamUrl() {
		return sStreamUrl;
	}

	public static long getChannelId() {
		return mChannelId;
	}

	public static String getChannelLogo() {
		return mLogoUrl;
	}

	/**
	 * Order matters: the URL is stored first, because openVideo (through checkSubscription) builds
	 * the renderer from sStreamUrl. The quick look and the programme list then read the new
	 * channel id.
	 */
	public void startStream(final String url, final long id, final String logo, final float ratio) {
		setStreamUrl(url, id, logo, ratio);
		showOverlay(logo);
		checkSubscription();
		initQuickLook();
		initProgrammesListForChannel(id);
	}

	public void setActiveDrawer(Drawer d) {
		mActiveDrawer = d;
	}

	public Drawer getActiveDrawer() {
		return mActiveDrawer;
	}

	/**
	 * The bottom drawer is closed through its composition so that the attached shelf closes with
	 * it. Any other drawer simply closes.
	 */
	public void closeActiveDrawer() {
		if (mActiveDrawer == mBottomDrawer) {
			mBottomDrawerComposition.closeAll();
		} else if (mActiveDrawer != null) {
			mActiveDrawer.close();
		}
	}

	public String getPlayer() {
		return mSelectedMediaPlayer;
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Static, so once onCreate has run it stays true for the whole process. onStart calls
	 * onCreate(null) only while it is false.
	 */
	private static boolean created = false;
	private SafeList<ProgrammeItem> todayProgrammes;
	private SafeList<ProgrammeItem> tomorrowProgrammes;
	/**
	 * One cookie store shared by every instance and installed as the process-wide CookieHandler.
	 * ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the server that sent them.
	 */
	private static final CookieManager defaultCookieManager;

	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	private SurfaceView surfaceView;
	private View shutterView;
	private AspectRatioFrameLayout videoFrame;
	private View mVideoErrorOverlay;
	private ViewGroup.MarginLayoutParams surfaceParamas;
	private ExoPlayerImpl player;
	/**
	 * Set when a new player is built or after an error. preparePlayer calls prepare() once while
	 * it is true and then clears it.
	 */
	private boolean playerNeedsPrepare;

	/**
	 * Position saved by releasePlayer and sought to by the next new player. onNewIntent zeroes it,
	 * so a new intent starts from the beginning.
	 */
	private long playerPosition;
	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
	private Uri contentUri;
	/**
	 * Static flags that coordinate fillCredits with credit loading. Credits are drawn only when
	 * loaded (emptyCredits false) and not yet drawn (filledCredits false). initQuickLook resets
	 * both for each new programme.
	 */
	public static boolean emptyCredits = true;
	public static boolean filledCredits = false;
	ImageView startOver, pause, backToLive;
	private View more;

	@Override
	public void onLongPress() {
	}

	/**
	 * Toggles the top menu drawer. It returns false before initDrawers has created the manager, so
	 * the key gets its default handling.
	 */
	@Override
	public boolean onMenuKeyPressed() {
		if (mMenuManager != null) {
			mMenuManager.postToggle();
			return true;
		}
		return false;
	}

	private MenuDrawerListenerExo mMenuManager;

	private Handler handler = new Handler();

	public boolean isCatchup() {
		return catchupData != null;
	}

	/**
	 * Closes the bottom shelf first. With no drawer open, it opens the left one. An open right
	 * drawer is dismissed. Any other open drawer is closed, and the left drawer opens in
	 * DrawerManager.onClosed. If the left drawer is already open, nothing changes.
	 */
	@Override
	public boolean onSwipeRight() {
		if (!mBottomDrawerComposition.isShelfClosed()) {
			mBottomDrawerComposition.closeAll();
		}
		if (mActiveDrawer == null) {
			mLeftDrawer.open();
		} else if (mRightDrawer == mActiveDrawer) {
			mRightDrawer.close();
		} else if (mActiveDrawer != mLeftDrawer) {
			drawerOpener.setNextDrawer(mLeftDrawer).closeActive();
		}
		return true;
	}

	/**
	 * Mirror of onSwipeRight: it opens the right drawer, dismisses an open left drawer, or closes
	 * another drawer first and then opens the right one.
	 */
	@Override
	public boolean onSwipeLeft() {
		if (!mBottomDrawerComposition.isShelfClosed()) {
			mBottomDrawerComposition.closeAll();
		}
		if (mActiveDrawer == null) {
			mRightDrawer.open();
		} else if (mLeftDrawer == mActiveDrawer) {
			mLeftDrawer.close();
		} else if (mActiveDrawer != mRightDrawer) {
			drawerOpener.setNextDrawer(mRightDrawer).closeActive();
		}
		return true;
	}

	/**
	 * With nothing open, it opens the bottom drawer. A second swipe on a fully OPEN bottom drawer
	 * expands it to the shelf. An open top drawer is dismissed. A left or right drawer is closed
	 * first, and the bottom drawer then opens.
	 */
	@Override
	public boolean onSwipeUp() {
		if (mActiveDrawer == null) {
			mBottomDrawerComposition.openDrawer();
		} else if (mBottomDrawer == mActiveDrawer) {
			if (mBottomDrawer.getState() == Drawer.State.OPEN) {
				mBottomDrawerComposition.forceOpenShelf();
			}
		} else if (mTopDrawer == mActiveDrawer) {
			mTopDrawer.close();
		} else if (mActiveDrawer != mBottomDrawer) {
			drawerOpener.setNextDrawer(mBottomDrawer).closeActive();
		}
		return true;
	}

	/**
	 * Opens the top drawer, or closes the bottom composition together with its shelf. A left or
	 * right drawer is closed before the top one opens.
	 */
	@Override
	public boolean onSwipeDown() {
		if (mActiveDrawer == null) {
			mTopDrawer.open();
		} else if (mBottomDrawer == mActiveDrawer) {
			mBottomDrawerComposition.closeAll();
		} else if (mActiveDrawer != mTopDrawer) {
			drawerOpener.setNextDrawer(mTopDrawer).closeActive();
		}
		return true;
	}

	/**
	 * A tap toggles: with nothing open, it opens the bottom drawer; otherwise it closes the active
	 * one. A NullPointerException is printed and swallowed, and the tap is still reported as
	 * handled.
	 */
	@Override
	public boolean onTap() {
		try {
			if (mActiveDrawer == null) {
				mBottomDrawerComposition.openDrawer();
			} else {
				closeActiveDrawer();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        // Set before anything else, so that onStart does not run onCreate a second time.
        created = true;
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the video out of screenshots and shows it as secure on non-secure
        // displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

		// A new instance starts with no previous stream, so startPrevious goes home until the
		// channel changes.
		sStreamUrlOld = null;
		mLogoUrlOld = null;
		mChannelIdOld = -1;
		mChannelAspectRatioOld = -1;
		// The HRT and KOPERNIKUS layout must contain the more, start_over, pause and live views
		// that initHRTApp looks up.
		if(App.getCurrentType() == App.Type.HRT || App.getCurrentType() == App.Type.KOPERNIKUS){
			setContentView(R.layout.hrt_video);
		}else{
			setContentView(R.layout.video);
		}


		shutterView = findViewById(R.id.shutter);
		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		// Lets surfaceCreated and surfaceDestroyed attach and detach the player's surface.
		surfaceView.getHolder().addCallback(this);
		CookieHandler currentHandler = CookieHandler.getDefault();
		// Installs the shared cookie store only when another handler is the default.
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}
		// Registered here and unregistered in onDestroy. It calls onAudioCapabilitiesChanged,
		// which rebuilds the player.
		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
		audioCapabilitiesReceiver.register();

		// TopDrawer title
		final TextView menuTitle = (TextView) findViewById(R.id.menu_caption);
		if (menuTitle != null) {
			menuTitle.setText(L10N.getTarget("video/lbl_title", "Kanali"));
		}

		mVideoErrorOverlay = findViewById(R.id.error_overlay);// set error overlay
		// The loader overlay is inflated only once, then shown with the static logo, which may
		// still belong to a channel from an earlier instance.
		if (mOverlay == null) {
			mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
		}
		showOverlay(mLogoUrl);
		/*initialize HRT */
		if(App.getCurrentType() == App.Type.HRT || App.getCurrentType() == App.Type.KOPERNIKUS){
			initHRTApp();
		}

		// The order is required. initDrawers assigns mRightDrawer and mBottomDrawerComposition,
		// which initProgrammesListForChannel and the menu lookup below need.
		initChannelList();
		initDrawers();
        initProgrammesListForChannel(getChannelId());
		initQuickLook();

		SelectorMenu menu = (SelectorMenu) mTopDrawer.findViewById(R.id.main_menu);
		final View scaleBtn = menu.findViewById(R.id.menu_scale_btn);
		setupScaling(scaleBtn);

		setupActivitySelector(menu);

		// -- NETWORK --
		boolean isMobileDataAllowed = App.getStorage().readBoolean("data3g", false);

		// check current network status; on mobile data continue only if it is allowed
		Network.ConnectionStatus status = Network.getConnectionStatus(this);
		// On mobile data without the stored data3g permission, playback does not start; an error
		// popup appears, and closing it goes back.
		if (status.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {

			if (isMobileDataAllowed) { // allowed, so continue with playback
				startPlayback();
			} else { // 3g access not allowed, so show some error and stop playback

				BaseActivity.ErrorPopupCallback callback = new ErrorPopupCallback() {

					@Override
					public void onClose() {
						MainActivity.this.performActionBack();
					}
				};

				showError(
						L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
						L10N.getTarget("messages/lbl_popup_3g_disabled",
								"Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
						callback);
			}

		} else if (status.equals(Network.ConnectionStatus.NO_CONNECTION)) {
			// no internet connection, so show some error and stop playback
			ErrorPopupCallback callback = new ErrorPopupCallback() {
				@Override
				public void onClose() {
					MainActivity.this.performActionBack();
				}
			};
			showError(
					L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
					L10N.getTarget("messages/lbl_error_no_internet_connection",
							"Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno."),
					callback);

		} else {
			// other connection established, so we can continue with playback
			startPlayback();
		}

		// The status listener is registered only while mobile data is not allowed. The popup is
		// built on the UI thread through runOnUiThread.
		if (!isMobileDataAllowed) {
			// register connection status listener - required in case user switches to mobile data
			Network.setConnectionStatusListener(this, new Network.ConnectionStatusListener() {

				@Override
				public void onStatusChanged(final Network.ConnectionStatus oldConnectionStatus,
						final Network.ConnectionStatus newConnectionStatus, final String extraInfo) {
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "Network status changed from [" + oldConnectionStatus + "] to ["
									+ newConnectionStatus + "], extraInfo = " + extraInfo);
							if (newConnectionStatus.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {

								// mobile user switched to 3g and we are not allowed to use 3g, so show error message.
								BaseActivity.ErrorPopupCallback callback = new ErrorPopupCallback() {

									@Override
									public void onClose() {
										MainActivity.this.performActionBack();
									}
								};

								showError(
										L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
										L10N.getTarget(
												"messages/lbl_popup_3g_disabled",
												"Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
										callback);
							}
						}
					});
				}
			});
		}

		if (useHierarchyViewer) {
			ViewServer.get(this).addWindow(this);
		}

		// Screen size is read once, after the layout is set.
		screenInfo = new ScreenInfo(getWindowManager().getDefaultDisplay());
		screenWidth = screenInfo.getWidth();
		screenHeight = screenInfo.getHeight();
	}

	/**
	 * Wires the start-over, pause and back-to-live buttons that exist only in the HRT and
	 * KOPERNIKUS layout. backToLive is visible only during catch-up.
	 */
	private void initHRTApp() {

		more = findViewById(R.id.more);
		startOver = (ImageView) findViewById(R.id.start_over);
		pause = (ImageView) findViewById(R.id.pause);
		backToLive = (ImageView) findViewById(R.id.live);
		if(isCatchup()){
			backToLive.setVisibility(View.VISIBLE);
		}else{
			backToLive.setVisibility(View.INVISIBLE);
		}

		// Restarts the current programme from its start: the catch-up item if one is playing,
		// otherwise the programme last shown in the quick look. Nothing happens without a player.
		startOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					videoIsPaused = false;
					pause.setImageResource(R.drawable.live_screen_pause);
					pausedAt = 0;
					backToLive.setVisibility(View.VISIBLE);
					if (isCatchup()) {
						startProgrammeItem(catchupData);
					} else {
						if(mProgramme!= null) {
							startProgrammeItem(mProgramme);
						}

					}
				}
			}
		});

		// Pausing records pausedAt and stops output through setPlayWhenReady(false). Resuming with
		// no recorded pause just plays again. Otherwise the paused seconds are added to the delay
		// and the stream is reopened. Example: timeInPast 600, pausedAt 1000, resumed at 1090
		// gives 690.
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					if (!videoIsPaused) {
						hideOverlay();
						videoIsPaused = true;
						backToLive.setVisibility(View.VISIBLE);
						pausedAt = System.currentTimeMillis() / 1000L;
						player.setPlayWhenReady(false);
						pause.setImageResource(R.drawable.live_screen_play);
					} else {
						videoIsPaused = false;
						if (pausedAt == 0) {
							player.setPlayWhenReady(true);
						} else {
							pause.setImageResource(R.drawable.live_screen_pause);
							timeInPast += (System.currentTimeMillis() / 1000L) - pausedAt;
							startStreamByChannelId(getChannelId(), timeInPast);
						}
					}
				}
			}
		});

		// Returns the current channel to live: resetCatchupData zeros the offsets and hides this
		// button, and the pause icon is reset.
		backToLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCatchupData();
				videoIsPaused = false;
				startStreamByChannelId(getChannelId());
				videoIsPaused = false;
				pause.setImageResource(R.drawable.live_screen_pause);
			}
		});
	}

	/**
	 * Rebuilds the right drawer's up-next list for one channel. Live mode shows one NEXT UP
	 * section of upcoming programmes. Catch-up mode also puts sections for the catch-up day onward
	 * above it. Pull-to-refresh adds earlier days. It returns early when the EPG or the channel is
	 * missing.
	 */
	private void initProgrammesListForChannel(final long id) {
		final Day today = Utilities.getTodaysDay();
		final Day tomorrow = today.getNextDay();

		final UpNextListView programmesList = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
		// The adapter and the day tracking are cleared before the early returns, so an unknown
		// channel leaves an empty list.
		programmesList.setAdapter(null);
		programmesList.resetDays();

		programmesList.setTextPullToRefresh(L10N.getTarget("video/lbl_pull_to_load", "Pull to load previous day"));
		programmesList.setTextReleaseToRefresh(L10N.getTarget("video/lbl_release_to_load",
				"Release to load previous day"));
		programmesList.setTextRefreshing(L10N.getTarget("video/lbl_loading_epg", "Loading..."));

		final Channel channel;
		final LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap;
		if (EPGData.channelMap != null) {
			channel = EPGData.channelMap.get(id);
			if (channel != null) {
				// Clicks start catch-up only on channels that allow it, and only for programmes
				// that have ended (stop at or before now) and have a nonzero dbId. The drawer then
				// closes.
				programmesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position,
							final long id) {
						if (channel.isCatchupEnabled() && parent != null) {
							ProgrammeItem clicked = (ProgrammeItem) parent.getItemAtPosition(position + 1);

							if (clicked != null
									&& clicked.stop <= (System.currentTimeMillis() / 1000L)
									&& !(clicked.dbId == 0)) {
								startProgrammeItem(clicked);
								closeActiveDrawer();
							}
						}
					}
				});
				programmesMap = channel.programmesMap;
				todayProgrammes = programmesMap.get(today);
				tomorrowProgrammes = programmesMap.get(tomorrow);
			} else {
				return;
			}
		} else {
			return;
		}
		final SafeList<String> programmeListHeader = new SafeList<String>();
		final SafeList<SafeList<ProgrammeItem>> programmeList = new SafeList<SafeList<ProgrammeItem>>();

		final SafeList<ProgrammeItem> programmes = new SafeList<ProgrammeItem>();
		final long currentTime = System.currentTimeMillis() / 1000L;
		// Keeps today's programmes that start now or later and are not parentally hidden. The
		// programme already running is therefore left out.
		for (final ProgrammeItem prog : todayProgrammes) {
			if (prog.getParentState() != ParentState.HIDDEN
					&& channel.getParentState() != ParentState.HIDDEN) {
				if (prog.start >= currentTime) {
					programmes.add(prog);
				}
			}
		}

		// Today's last programme marks where tomorrow's list may begin. Tomorrow's items that
		// start before its stop overlap it and are skipped.
		final ProgrammeItem lastProg = todayProgrammes.safeGet(todayProgrammes.size() - 1);
		if (lastProg != null) {
			final Channel ch = EPGData.channelMap.get(id);
			final ProgrammeItem firstProg = Utilities.getFirstProgrammeItem(ch.todayProgrammes);
			// If the channel has no current programme and nothing is upcoming today, no section is
			// built.
			if (firstProg == null) {
				if (programmes.size() == 0) {
					return;
				}
				final ProgrammeItem check = programmes.get(0);
				if (check == null) {
					return;
				}
			}

			// The current local hour. Example: 22:15 gives 22.
			final int currentHour = Integer.parseInt(Utilities.getLocalTime(System.currentTimeMillis() / 1000L, "HH:mm")
					.split(":")[0]);

			// Adds tomorrow's early programmes until one starts in a later hour than the current
			// hour or after 06:00. Example at 22:15: 00:30, 05:50 and 06:00 are added, and 06:05
			// stops the loop. At 03:10, a 04:00 item stops it.
			for (final ProgrammeItem prog : tomorrowProgrammes) {
				if (prog.start < lastProg.stop) {
					continue;
				} else {
					if (prog.getParentState() == ParentState.HIDDEN
							|| channel.getParentState() == ParentState.HIDDEN) {
						continue;
					}

					final String[] time = Utilities.getLocalTime(prog.start, "HH:mm").split(":");
					final int hour = Integer.parseInt(time[0]);
					final int min = Integer.parseInt(time[1]);

					if (hour > currentHour) {
						break;
					} else if (hour == 6 && min > 0) {
						break;
					} else if (hour > 6) {
						break;
					}

					programmes.add(prog);
				}
			}

			programmeList.add(programmes);
			programmeListHeader.add(L10N.getTarget("video/lbl_next", "NEXT UP"));

			final ProgrammesAdapter adapter = new ProgrammesAdapter(this, programmeListHeader, programmeList,
					isCatchup());
			if (!isCatchup()) {
				programmesList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// Builds catch-up sections from the days returned by getNextDaysCatchup. Each day
				// keeps only the programmes that have already started. The list is reversed and
				// every section is inserted at index 0, so the days end up in their original
				// order: [Mon,Tue,Wed] becomes Mon, Tue, Wed, NEXT UP.
				programmesList.setAdapter(adapter);

				SafeList<ProgrammeItem> nextPrograms = new SafeList<ProgrammeItem>();
				Day currentDay = Utilities.getDayOfCatchupProgrammeItem(channel.programmesMap, catchupData);
				if (currentDay != null) {
					programmesList.currentDay = currentDay.getDayNumber();
					ArrayList<Day> nextDays = currentDay.getNextDaysCatchup(channel.programmesMap);
					Collections.reverse(nextDays);

					for (Day d : nextDays) {
						nextPrograms = new SafeList<ProgrammeItem>();
						SafeList<ProgrammeItem> progmItems = programmesMap.get(d);
						long cTime = System.currentTimeMillis() / 1000L;
						// Stops at the first programme that has not started, so each section ends
						// at the present.
						for (ProgrammeItem p : progmItems) {
							if (p.start <= cTime) {
								nextPrograms.add(p);
							} else {
								break;
							}
						}
						programmeListHeader.add(0, d.label());
						programmeList.add(0, nextPrograms);
						adapter.notifyDataSetChanged();
					}

					if (currentDay == Utilities.getTodaysDay()) {
						programmesList.setNewDay(0);
					} else {
						programmesList.setNewDay();
					}
				}
			}

			// Channels without catch-up get blank pull texts and no refresh listener, so pulling
			// loads nothing.
			if (!channel.isCatchupEnabled()) {
				programmesList.setTextPullToRefresh("");
				programmesList.setTextReleaseToRefresh("");
				programmesList.setTextRefreshing("");
			} else {
				programmesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// In catch-up mode, each pull puts the previous day's visible programmes
						// on top. A null previous day just ends the refresh.
						if (isCatchup()) {

							Day prevDay = programmesList.getPreviousDay();
							if (prevDay == null) {
								programmesList.onRefreshComplete();
							} else {
								final SafeList<ProgrammeItem> programmes = channel.programmesMap.get(prevDay);
								final SafeList<ProgrammeItem> previousProgrammes = new SafeList<ProgrammeItem>();
								for (final ProgrammeItem prog : programmes) {
									if (prog.getParentState() != ParentState.HIDDEN
											&& channel.getParentState() != ParentState.HIDDEN) {
										previousProgrammes.add(prog);
									}
								}
								if (previousProgrammes.size() > 0) {
									programmeListHeader.add(0, prevDay.label());
									programmeList.add(0, previousProgrammes);
									adapter.notifyDataSetChanged();
								}
								programmesList.setNewDay();
								programmesList.onRefreshComplete();
							}
						} else {
							// In live mode, when the list reports current day 2, the first pull
							// adds today's already started programmes under a Today header. Later
							// pulls put whole earlier days on top.
							if (programmesList.getCurrentDay() == 2) {
								final SafeList<ProgrammeItem> previousToday = new SafeList<ProgrammeItem>();
								for (final ProgrammeItem prog : todayProgrammes) {
									if (prog.getParentState() != ParentState.HIDDEN
											&& channel.getParentState() != ParentState.HIDDEN) {
										if (prog.start < currentTime) {
											previousToday.add(prog);
										} else {
											break;
										}
									}
								}

								programmesList.setNewDay();
								programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
								programmeList.add(0, previousToday);
								adapter.notifyDataSetChanged();
							} else {
								final Day previousDay = programmesList.getPreviousDay();
								if (previousDay == null) {
									programmesList.onRefreshComplete();
									// The refresh is already completed here, so the shared
									// setNewDay and onRefreshComplete below are skipped.
									return;
								}
								final SafeList<ProgrammeItem> programmes = channel.programmesMap.get(previousDay);
								final SafeList<ProgrammeItem> previousProgrammes = new SafeList<ProgrammeItem>();
								for (final ProgrammeItem prog : programmes) {
									if (prog.getParentState() != ParentState.HIDDEN
											&& channel.getParentState() != ParentState.HIDDEN) {
										previousProgrammes.add(prog);
									}
								}
								if (previousProgrammes.size() > 0) {
									programmeListHeader.add(0, previousDay.label());
									programmeList.add(0, previousProgrammes);
									adapter.notifyDataSetChanged();
								}
							}
							programmesList.setNewDay();
							programmesList.onRefreshComplete();
						}
					}
				});
			}
		}
	}

	/**
	 * The stored forceFullscreen preference, false by default, hides the scale button. Otherwise
	 * the button is shown.
	 */
	private void setupScaling(final View scaleBtn) {
		if (scaleBtn != null) {
			boolean forceFullScreen = App.getStorage().readBoolean("forceFullscreen", false);
			if (forceFullScreen) {
				scaleBtn.setVisibility(View.GONE);
			} else {
				scaleBtn.setVisibility(View.VISIBLE);
				scaleBtn.setOnClickListener(new View.OnClickListener() {

					private boolean isSelected(final View v) {
						final boolean oldState = v.isSelected();
						v.setSelected(!oldState);
						return oldState;
					}

					@Override
					public void onClick(final View v) {
					}
				});
			}
		}
	}

	private void startPlayback() {
	}

	/**
	 * Reopens the video directly, rebuilding the player from the current sStreamUrl.
	 */
	private void checkSubscription() {
		openVideo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing stopped lets the next READY state run doPreparation again, after finishSoft or
		// a cancelled error.
		stopped = false;
		if (!created) {
			onCreate(null);
		}
	}

	/**
	 * Reloads the channel items into the adapter. When data arrives, the observer records the
	 * current channel's row as its index plus fromTop. Example: index 3 with fromTop 2 gives
	 * channelPosition 5.
	 */
	public void refreshAdapter() {
		final Item myList = new Item(getApplicationContext(), new Item.DataObserver() {
			@Override
			public void onDataObtained(final Object data) {
				final ArrayList<MyListItem> items = (ArrayList<MyListItem>) data;
				for (final MyListItem item : items) {
					if (item.channelId == getChannelId()) {
						channelPosition = items.indexOf(item) + mChannelList.fromTop();
					}
				}
			}
		});

		mChannelListAdapter.refreshItems(myList.getItems());
		mChannelList.requestLayout();
	}

	/**
	 * Builds the channel list and its two ways of choosing a channel. Both a tap on the overlay
	 * and an item click go through the same PIN check before startStreamByChannelId.
	 */
	public void initChannelList() {
		mChannelList = (ScrollingListView) findViewById(R.id.lista);
		final Item myList = new Item(getApplicationContext(), new Item.DataObserver() {
			@Override
			public void onDataObtained(final Object data) {
				final ArrayList<MyListItem> items = (ArrayList<MyListItem>) data;
				for (final MyListItem item : items) {
					if (item.channelId == getChannelId()) {
						channelPosition = items.indexOf(item) + mChannelList.fromTop();
					}
				}
			}
		});
		final ArrayList<MyListItem> items = myList.getItems();
		mChannelListAdapter = new MyListAdapter(this, items);
		mChannelList.setAdapter(mChannelListAdapter);

		mChannelList.setOverlayTouchHandler(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// MotionEvent.obtain copies the event so that it stays usable after the system
					// recycles the original.
					touched = MotionEvent.obtain(event);
					firstX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					if (swiping) {
						mChannelList.onTouchEvent(event);
					} else {
						// A horizontal move of more than 5 px turns the gesture into a scroll. The
						// saved down event is replayed first so the list has a full gesture.
						if (Math.abs(event.getX() - firstX) > 5) {
							swiping = true;

							mChannelList.onTouchEvent(touched);
							mChannelList.onTouchEvent(event);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (swiping) {
						swiping = false;
						mChannelList.onTouchEvent(event);
					} else {
						// Shows the pressed state briefly; it is cleared 10 ms later through a
						// Handler.
						v.setPressed(true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										v.setPressed(false);
									}
								}, 10);
							}
						});

						final MyListItem listItem = items.get(mChannelList.getCurrentProgram());
						// Tapping the channel already playing does nothing. For another channel,
						// enterPinInt runs with the item's ratings. When it returns false, the
						// loading overlay is shown and the popup's result decides: onSuccess
						// starts the channel, and onFailure removes the overlay.
						if (getChannelId() != listItem.channelId
								&& !enterPinInt(5, listItem.ratingInt, listItem.channelRatingInt,
										new PopupCallback() {
											@Override
											public void onSuccess() {
												resetCatchupData();
												videoIsPaused = false;
												channelPosition = mChannelList.getCurrentProgram()
														+ mChannelList.fromTop();
												startStreamByChannelId(listItem.channelId);
											}

											@Override
											public void onFailure() {
												removeOverlay();
											}
										})) {
							showOverlay(listItem.icon);
						}

					}
					break;
				}
				return true;
			}
		});

		mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Positions include fromTop padding rows. Example: position 4 with fromTop 2 gives
				// item 2. Rows outside the items are ignored.
				final int targetPos = position - mChannelList.fromTop();

				if (targetPos >= 0 && targetPos < items.size()) {
					final MyListItem listItem = items.get(targetPos);
					mChannelList.scrollToProgram(position);

					if (getChannelId() != listItem.channelId
							&& !enterPinInt(5, (listItem.ratingInt), (listItem.channelRatingInt),
									new PopupCallback() {
										@Override
										public void onSuccess() {
											resetCatchupData();
											videoIsPaused = false;
											// Stores the raw position, which already includes
											// fromTop, matching the row that the left drawer
											// scrolls to.
											channelPosition = position;
											startStreamByChannelId(listItem.channelId);
										}

										@Override
										public void onFailure() {
											removeOverlay();
										}
									})) {
						showOverlay(listItem.icon);
					}

				}
			}
		});
	}

	/**
	 * Looks up the four drawers and attaches listeners. Each drawer gets the shared active-drawer
	 * tracker, DrawerManager for chained opening, and the menu manager. The left drawer also gets
	 * a scroll keeper.
	 */
	private void initDrawers() {
		mLeftDrawer = (Drawer) findViewById(R.id.left_drawer);
		mTopDrawer = (Drawer) findViewById(R.id.top_drawer);
		mRightDrawer = (Drawer) findViewById(R.id.right_drawer);

		final UpNextListView upcomingProgrammes = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
		// Scrolling the up-next list restarts the drawer idle timer, so the drawer does not close
		// on its own while the user reads.
		upcomingProgrammes.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				Drawer.restartTimer();
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}
		});

		// Keeps the channel list on the playing channel whenever the left drawer starts opening,
		// finishes opening or closes. Opening it also closes the "more" popup.
		mLeftDrawer.addStateListener(new Drawer.StateListener() {

			@Override
			public void onOpen(final Drawer d) {
				mChannelList.scrollToProgram(channelPosition);
			}

			@Override
			public void onOpened(final Drawer d) {
				mChannelList.scrollToProgram(channelPosition);
				PopupLayout popup = (PopupLayout) findViewById(R.id.more);
				popup.close();
			}

			@Override
			public void onClosed(final Drawer d) {
				mChannelList.scrollToProgram(channelPosition);
			}
		});

		mBottomDrawer = (Drawer) findViewById(R.id.bottom_drawer);

		Shelf parentShelf = (Shelf) findViewById(R.id.programmes_listing);
		mBottomDrawerComposition = TwoStepDrawer.generateFrom(mBottomDrawer, parentShelf);

		// Tracks mActiveDrawer for the swipe handlers. While another drawer is open, the bottom
		// composition is hidden and then shown again when that drawer closes. The "more" popup is
		// open only with the bottom drawer.
		final Drawer.StateListener stateListener = new Drawer.StateListener() {

			@Override
			public void onOpen(final Drawer d) {
				Drawer.restartTimer();
				if (d != mBottomDrawer) {
					mBottomDrawerComposition.hide();
				}
				setActiveDrawer(d);
				Log.d(TAG, "mActiveDrawer = " + d.toString() + " ==> " + d.getTagStr() + " opened");
				PopupLayout popup = (PopupLayout) findViewById(R.id.more);
				if (d == mBottomDrawer) {
					popup.open();
				} else {
					popup.close();
				}
			}

			@Override
			public void onClosed(final Drawer d) {
				if(d != mBottomDrawer) {
					mBottomDrawerComposition.show();
				}
				PopupLayout popup = (PopupLayout) findViewById(R.id.more);
				popup.close();
				setActiveDrawer(null);
				mBottomDrawerComposition.closeAll();
				Log.d(TAG, "mActiveDrawer = null ==> all drawers closed");
			}
		};

		mLeftDrawer.addStateListener(stateListener);
		mTopDrawer.addStateListener(stateListener);
		mBottomDrawer.addStateListener(stateListener);
		mRightDrawer.addStateListener(stateListener);

		mLeftDrawer.addStateListener(drawerOpener);
		mTopDrawer.addStateListener(drawerOpener);
		mBottomDrawer.addStateListener(drawerOpener);
		mRightDrawer.addStateListener(drawerOpener);

		// When the drawer idle period elapses, the active drawer closes, and the bottom drawer
		// closes together with its shelf.
		Drawer.setOnIdleCallback(new Drawer.IdleCallback() {
			@Override
			public void onIdle() {
				Log.v(TAG, "Drawer idle period elapsed...");
				if (mActiveDrawer != null) {
					if (mActiveDrawer == mBottomDrawer) {
						mBottomDrawerComposition.closeAll();
					} else {
						mActiveDrawer.close();
					}
				}
			}
		});

		mMenuManager = new MenuDrawerListenerExo(this, mTopDrawer);
		mLeftDrawer.addStateListener(mMenuManager);
		mTopDrawer.addStateListener(mMenuManager);
		mBottomDrawer.addStateListener(mMenuManager);
		mRightDrawer.addStateListener(mMenuManager);

		// bringToFront moves each view to the end of its parent's children, so when the drawers
		// share a parent, the last call (right) is drawn on top.
		mLeftDrawer.bringToFront();
		mTopDrawer.bringToFront();
		mBottomDrawer.bringToFront();
		mRightDrawer.bringToFront();

		if (mOverlay != null) {
			mOverlay.invalidate();
			mOverlay.setVisibility(View.GONE);
			mOverlay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws credits once per quick-look programme. It needs loaded credits, a container, a
	 * programme and filledCredits false. Setting filledCredits makes repeat calls do nothing until
	 * initQuickLook resets the flags. Each section present (writers, directors, actors) adds a 24
	 * dp heading and one text of names joined by newlines, e.g. ["A","B"] gives "A\nB".
	 */
	public void fillCredits() {
		if (!emptyCredits && mCredits != null && mProgramme != null && !filledCredits) {

			removeProgress();

			filledCredits = true;
			emptyCredits = false;

			mCredits.removeAllViews();

			if (mProgramme.writers != null && mProgramme.writers.size() > 0) {
				final TextView tvw = new TextView(getBaseContext());
				tvw.setText(L10N.getTarget("video/lbl_writer", "Scenarist"));
				tvw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tvw.setGravity(Gravity.CENTER_VERTICAL);
				final TextView creditsListw = new TextView(getBaseContext());
				creditsListw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				String credits = "";
				int index = 0;
				for (final String listItem : mProgramme.writers) {
					if (index == 0) {
						credits = credits + listItem;
					} else {
						credits = credits + "\n" + listItem;
					}
					index++;
				}
				creditsListw.setText(credits);
				creditsListw.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				mCredits.addView(tvw,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(this).dp2px(24f)
								.intValue()));
				mCredits.addView(creditsListw);
			}

			if (mProgramme.directors != null && mProgramme.directors.size() > 0) {
				final TextView tvd = new TextView(getBaseContext());
				tvd.setText(L10N.getTarget("video/lbl_director", "Redatelj"));
				tvd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tvd.setGravity(Gravity.CENTER_VERTICAL);
				final TextView creditsListd = new TextView(getBaseContext());
				creditsListd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				String credits = "";
				int index = 0;
				for (final String listItem : mProgramme.directors) {
					if (index == 0) {
						credits = credits + listItem;
					} else {
						credits = credits + "\n" + listItem;
					}
					index++;
				}
				creditsListd.setText(credits);
				creditsListd.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				mCredits.addView(tvd,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(this).dp2px(24f)
								.intValue()));
				mCredits.addView(creditsListd);
			}

			if (mProgramme.actors != null && mProgramme.actors.size() > 0) {
				final TextView tva = new TextView(getBaseContext());
				tva.setText(L10N.getTarget("video/lbl_actors", "Glumci"));
				tva.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tva.setGravity(Gravity.CENTER_VERTICAL);
				final TextView creditsLista = new TextView(getBaseContext());
				creditsLista.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				String credits = "";
				int index = 0;
				for (final String listItem : mProgramme.actors) {
					if (index == 0) {
						credits = credits + listItem;
					} else {
						credits = credits + "\n" + listItem;
					}
					index++;
				}
				creditsLista.setText(credits);
				creditsLista.setTextColor(getBaseContext().getResources().getColor(R.color.white));
				mCredits.addView(tva,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(this).dp2px(24f)
								.intValue()));
				mCredits.addView(creditsLista);
			}
		}
	}

	public void removeProgress() {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	public void showProgress() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each move restarts the drawer idle timer. Returning false leaves the scroll view to scroll
	 * normally.
	 */
	private View.OnTouchListener scrollListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				Drawer.restartTimer();
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	};

	public void initProgrammesItem() {
		initProgrammesListForChannel(getChannelId());
	}

	public void initQuickLook() {
		initQuickLook(getChannelId());
	}

	/**
	 * Fills the bottom shelf for a channel: logo, title, times, progress, description, genres and
	 * credits. With timeInPast 0, it shows today's first programme. Otherwise it uses catchupData
	 * when the moment being played falls inside it, else a lookup by offset. Example: now 10,000
	 * and timeInPast 1,800 give 8,200, which lies in a catch-up item from 7,000 to 9,000.
	 */
	private void initQuickLook(final long id) {
		final Shelf programmesListing = (Shelf) findViewById(R.id.programmes_listing);
		final ImageView channelLogo = (ImageView) programmesListing.findViewById(R.id.pl_current_programme_logo);
		final TextField currentProgrammeTitle = (TextField) programmesListing
				.findViewById(R.id.pl_current_programme_title);
		final TextField currentProgrammeDuration = (TextField) programmesListing
				.findViewById(R.id.pl_current_programme_duration);
		final TextField currentProgrammeStart = (TextField) programmesListing
				.findViewById(R.id.pl_current_programme_start);
		final TextField currentProgrammeEnd = (TextField) programmesListing.findViewById(R.id.pl_current_programme_end);

		final ProgressIndicator currentProgrammeProgress = (ProgressIndicator) programmesListing
				.findViewById(R.id.pl_current_programme_progress);

		final ImageView programmeImage = (ImageView) programmesListing.findViewById(R.id.programme_image);
		final TextField programmeDescription = (TextField) programmesListing.findViewById(R.id.programme_description);
		final ImageView programmeIcon = (ImageView) programmesListing.findViewById(R.id.programme_type_icon);
		final TextView programmeType = (TextView) programmesListing.findViewById(R.id.programme_type_label);

		final LinearLayout credits = (LinearLayout) programmesListing.findViewById(R.id.credits_layout);
		final View progress = programmesListing.findViewById(R.id.progressBar);

		final View scroller = findViewById(R.id.credits_scroll);
		scroller.setOnTouchListener(scrollListener);

		// The shelf is unlocked for each channel and locked again below when there is no
		// programme, so an empty shelf cannot expand.
		programmesListing.hardUnlock();

		UrlImageViewHelper.setUrlDrawable(channelLogo, getChannelLogo());

		if (EPGData.channelMap != null) {
			final Channel channel = EPGData.channelMap.get(id);

			// The "more" view exists only in the HRT and KOPERNIKUS layout and is shown only for
			// channels with catch-up.
			if(more != null){
				if (channel.isCatchupEnabled()) {
					more.setVisibility(View.VISIBLE);
				} else {
					more.setVisibility(View.GONE);
				}
			}

			final ProgrammeItem firstProgramme;

			if (timeInPast == 0) {
				firstProgramme = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
			} else {
				long startingTime = (System.currentTimeMillis() / 1000L) - timeInPast;
				if (catchupData != null && catchupData.start <= startingTime && catchupData.stop >= startingTime) {
					firstProgramme = catchupData;
				} else {
					firstProgramme = Utilities.getFirstProgrammeItem(channel, timeInPast);
				}
			}

			// With no programme data, it shows the channel name with placeholder times and a
			// disabled, empty progress bar.
			if (firstProgramme == null) {
				currentProgrammeTitle.setText(channel.name);
				currentProgrammeDuration.setText("");
				currentProgrammeStart.setText("--:--");

                /* the end time view may be missing from the layout */
                if(currentProgrammeEnd!=null) {
                    currentProgrammeEnd.setText("--:--");
                }

				programmesListing.hardLock();
				currentProgrammeProgress.setPercent(0);
				currentProgrammeProgress.disable();
				startOver.setVisibility(View.INVISIBLE);
			} else {
				startOver.setVisibility(View.VISIBLE);
				if (channel.isCatchupEnabled()) {
					currentProgrammeProgress.enable();
					// On release, the seek bar percent is turned into a time inside the programme.
					// Example: a programme from 1000 to 4600 (3600 s) at 50% gives 2800; at now
					// 5000 the delay is 2200. A target at or after now snaps the bar to the live
					// percent and leaves catch-up.
					currentProgrammeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							Drawer.restartTimer();
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							final long currentTime = System.currentTimeMillis() / 1000L;
							long maxDiff = firstProgramme.stop - firstProgramme.start;
							long fromStart = (long) (seekBar.getProgress() * maxDiff / 100.0);
							long timeToOpen = fromStart + firstProgramme.start;
							videoIsPaused = false;
							pause.setImageResource(R.drawable.live_screen_pause);
							pausedAt = 0;
							if (timeToOpen >= currentTime) {
								currentProgrammeProgress
										.setPercent((float) (currentTime - firstProgramme.start) / maxDiff
												* 100.0f);
								if (catchupData != null) {
									startStreamByChannelId(getChannelId());
								}
							} else {
								catchupData = firstProgramme;
								timeInPast = currentTime - timeToOpen;
								startStreamByChannelId(getChannelId(), timeInPast);
							}
						}
					});
				} else {
					currentProgrammeProgress.disable();
					currentProgrammeProgress.setOnSeekBarChangeListener(null);
				}

				UrlImageViewHelper.setUrlDrawable(programmeImage, firstProgramme.getImageUri());
				currentProgrammeTitle.setText(firstProgramme.title);
				// Other app types show only the start time; HRT and KOPERNIKUS show "start -
				// stop".
				if(App.getCurrentType() != App.Type.HRT && App.getCurrentType() != App.Type.KOPERNIKUS) {
					currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm"));
				}else if(App.getCurrentType() == App.Type.HRT || App.getCurrentType() == App.Type.KOPERNIKUS ) {
					currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm") +" - "+ Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
				}

                /* the end time view may be missing from the layout */
                if(currentProgrammeEnd != null) {
                    currentProgrammeEnd.setText(Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
                }
				// While paused, the bar is left where playback stopped.
				if (!videoIsPaused) {
					currentProgrammeProgress.setPercent(firstProgramme.getProgressWithOffset(timeInPast));
				}
				// Integer minutes: 5400 s shows as 90'.
				final int durationInMinutes = (int) ((firstProgramme.stop - firstProgramme.start) / 60);
				currentProgrammeDuration.setText(durationInMinutes + "'");
				programmeDescription.setText(firstProgramme.description);

				UrlImageViewHelper.setUrlDrawable(programmeIcon, firstProgramme.getCategoryIconUrl());

				// Genres not loaded yet are fetched by LoadGenres, which fills the label and icon.
				if (firstProgramme.emptyGenres) {
					new LoadGenres().execute(firstProgramme, programmeType, null, programmeIcon);
				} else {
					programmeType.setText(FiltersHelper.getGenreNamesString(firstProgramme.genres));
				}
				// These fields feed fillCredits. Unloaded credits show the spinner and start
				// LoadCredits with this activity; loaded ones are drawn at once.
				mCredits = credits;
				mProgramme = firstProgramme;
				this.progress = progress;
				emptyCredits = true;
				filledCredits = false;
				if (firstProgramme.emptyCredits) {
					showProgress();
					new LoadCredits().execute(firstProgramme, null, this);
				} else {
					emptyCredits = false;
					fillCredits();
				}
			}
		}
	}

	private boolean videoIsPaused = false;

	/**
	 * The old player is released with position 0, so the next prepare starts fresh. getIntent then
	 * returns the new intent.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		releasePlayer();
		playerPosition = 0;
		setIntent(intent);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "Hidding system bar...");
		// On KitKat and later, it hides the status and navigation bars in sticky immersive mode.
		// Older versions only dim the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		super.onResume();

		// A player released in onPause is rebuilt here, except on mobile data that is not allowed.
		// One kept for background audio is only brought back to the foreground.
		if (player == null) {
			if (!Network.getConnectionStatus(this).equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)
					|| App.getStorage().readBoolean("data3g", false)) {
				preparePlayer(true);
				sIdleTimer.restart();
			}
		} else {
			player.setBackgrounded(false);
		}
	}

	/**
	 * A background-audio (radio) player is kept and marked backgrounded. Otherwise the player is
	 * released and the idle timer is stopped so that no timeout fires while paused. The shutter
	 * covers the surface in both cases.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!enableBackgroundAudio) {
			releasePlayer();
			sIdleTimer.stop();
		} else {
			player.setBackgrounded(true);
		}
		shutterView.setVisibility(View.VISIBLE);
	}

	/**
	 * Releases the player and detaches every drawer listener. Catch-up state is static and would
	 * carry over into the next instance, so it is cleared here too.
	 */
	@Override
	public void onDestroy() {
		audioCapabilitiesReceiver.unregister();
		releasePlayer();

		mBottomDrawerComposition.clearData();
		mBottomDrawerComposition = null;

		mBottomDrawer.removeAllStateListeners();
		mBottomDrawer = null;

		mLeftDrawer.removeAllStateListeners();
		mLeftDrawer = null;

		mRightDrawer.removeAllStateListeners();
		mRightDrawer = null;

		mTopDrawer.removeAllStateListeners();
		mTopDrawer = null;

		mActiveDrawer = null;
		mCredits = null;
		mMenuManager = null;
		mProgramme = null;
		progress = null;

		if (handler != null) {
			handler.removeCallbacks(runnable);
		}

		resetCatchupData();

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The channel drawer is closed whenever the activity leaves the screen.
		mLeftDrawer.close();
	}

	/**
	 * With only one child in the content view and no drawer open, touches go straight to
	 * onTouchEvent for gesture handling. Any extra child, such as a popup, or an open drawer
	 * restores normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final ViewGroup contentView = Utilities.getContentView(this);
		if(contentView.getChildCount() == 1 && mActiveDrawer == null) {
			return onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void pausePlay() {
		if (player != null) {
			player.setPlayWhenReady(false);
		}

	}

	void reOpenVideo() {
		openVideo();
	}

	/**
	 * Plays on after a pause, e.g. the parental re-check's.
	 */
	public void restartVideo() {
		// Resumes only when the activity is visible and a player exists.
		if (isVisible() && player != null) {
			player.setPlayWhenReady(true);
		}
	}

	private boolean stopped = false;

	/**
	 * Discards any current player without saving its position, so the new one starts from
	 * playerPosition. The idle timer restarts: if READY does not stop it within 25 s, errorOccured
	 * fires.
	 */
	void openVideo() {
		stopped = false;
		if (player != null) {
			player.release();
			player = null;
		}
		preparePlayer(true);
		sIdleTimer.restart();
	}

	private void errorOccured() {
		errorOccured(0);
	}

	/**
	 * Stops the idle timer and shows at most one retry popup. A nonzero code is logged in hex,
	 * e.g. 255 as "0xff". Retry reopens the video behind the loading overlay. Cancel covers the
	 * video, opens the channel list with a right swipe, and sets stopped so that a later READY
	 * does nothing.
	 */
	private void errorOccured(int extra) {
		sIdleTimer.stop();
		if (!errorShown) {
			if (extra != 0) {
				ErrorDescription error = PlaybackError.getDescription(extra);
				String errorCode = "0x" + Integer.toHexString(extra);
				Log.e(TAG, "code: " + errorCode + " [" + (error != null ? error.description : "Unknown error") + "]");
			}
			showYesNo(L10N.getTarget("messages/lbl_player_error_title", "Greška"),
					L10N.getTarget("messages/lbl_player_error_content", "Došlo je do greške prilikom reprodukcije video sadržaja!"),
					L10N.getTarget("messages/lbl_playback_error_btn_ok", "Pokušaj ponovo"),
					L10N.getTarget("messages/lbl_playback_error_btn_cancel", "Odustani"),
					new PopupCallback() {
						@Override
						public void onSuccess() {
							showOverlay(getChannelLogo());
							reOpenVideo();
							errorShown = false;
						}

						@Override
						public void onFailure() {
							shutterView.setVisibility(View.VISIBLE);
							onSwipeRight();
							stopped = true;
							errorShown = false;
						}
					}
			);
			errorShown = true;
		}
	}

	/**
	 * Runs when the player is READY and set to play. The shutter is hidden first, except for
	 * background audio. It returns while stopped or while an error popup is up. Otherwise it
	 * resets the pause button, hides the overlay, stops the idle timer and opens the bottom
	 * drawer, waiting for the left drawer to close.
	 */
	private void doPreparation() {

		if (!enableBackgroundAudio) {
			shutterView.setVisibility(View.GONE);
		}

		if (stopped || errorShown) {
			return;
		}

        if(pause!=null){
            pause.setImageResource(R.drawable.live_screen_pause);
            videoIsPaused = false;
        }

		hideOverlay();
		sIdleTimer.stop();
		if (mLeftDrawer.getState().equals(Drawer.State.CLOSED)) {
			showChannelInfo();
		} else {
			mLeftDrawer.addStateListener(new Drawer.StateListener() {
				@Override
				public void onClosed(Drawer d) {
					showChannelInfo();
					// The one-off listener removes itself, so the channel info opens only once per
					// close.
					mLeftDrawer.removeStateListener(this);
				}
			});
			mLeftDrawer.close();
		}
	}

	private void showChannelInfo() {
		mBottomDrawerComposition.openDrawer();
	}

	public void finishSoft() {
		// stopped keeps a later READY from opening drawers. The home button is then clicked if the
		// layout has one.
		stopped = true;

		if (findViewById(R.id.menu_home_btn) != null) {
			findViewById(R.id.menu_home_btn).performClick();
		}
	}

	// AudioCapabilitiesReceiver.Listener methods

	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
		// Rebuilds the player so that its renderers use the new audio capabilities. releasePlayer
		// saves the position, and the previous play-when-ready and backgrounded states are
		// restored.
		if (player != null) {
			boolean backgrounded = player.getBackgrounded();
			boolean playWhenReady = player.getPlayWhenReady();
			releasePlayer();
			preparePlayer(playWhenReady);
			player.setBackgrounded(backgrounded);
		}
	}

	// Internal methods

	private ExoPlayerImpl.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
		// Built from the current sStreamUrl, so the URL must be set before a new player is
		// created.
		return new HlsRendererBuilder(this, userAgent, sStreamUrl);
	}

	/**
	 * A new player is created only when none exists. It is given listeners, sought to the saved
	 * position and marked for prepare. Internal errors are only logged. The surface and
	 * play-when-ready are applied on every call; if the surface does not exist yet, surfaceCreated
	 * attaches it later.
	 */
	private void preparePlayer(boolean playWhenReady) {
		Log.d("preparePlayer", "player prepare: player = " + player + ", playwhenready = " + playWhenReady);
		if (player == null) {
			player = new ExoPlayerImpl(getRendererBuilder());
			player.addListener(this);
			player.setInternalErrorListener(new ExoPlayerImpl.InternalErrorListener() {
				@Override public void onRendererInitializationError(Exception e) {
					Log.d("preparePlayer", "error");
				}
				@Override public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
					Log.d("preparePlayer", "error");
				}
				@Override public void onAudioTrackWriteError(AudioTrack.WriteException e) {
					Log.d("preparePlayer", "error");
				}
				@Override public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
					Log.d("preparePlayer", "error");
				}
				@Override public void onCryptoError(MediaCodec.CryptoException e) {
					Log.d("preparePlayer", "error");
				}
				@Override public void onLoadError(int sourceId, IOException e) {
					Log.d("preparePlayer", "error");
				}
				@Override public void onDrmSessionManagerError(Exception e) {
					Log.d("preparePlayer", "error");
				}
			});
			player.seekTo(playerPosition);
			playerNeedsPrepare = true;
		}
		if (playerNeedsPrepare) {
			player.prepare();
			playerNeedsPrepare = false;
		}
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
		updatePlayerScreen();
	}

	/*
	* For radio channels the shutter stays visible and the audio is allowed to keep playing in the background.
	* */
	private void updatePlayerScreen() {
		// Radio channels turn on background audio and keep the shutter over the empty video area.
		// For id 0 or a channel missing from the EPG, the flag keeps its previous value.
		if(getChannelId() != 0 && EPGData.channelMap != null && EPGData.channelMap.get(getChannelId()) != null) {
			Channel c = EPGData.channelMap.get(getChannelId());
			if (c.isRadio()) {
				enableBackgroundAudio = true;
				shutterView.setVisibility(View.VISIBLE);
			} else {
				enableBackgroundAudio = false;
			}
		}
	}

	public void releasePlayer() {
		if (player != null) {
			// The position is saved first so that the next new player can seek back to it.
			playerPosition = player.getCurrentPosition();
			player.release();
			player = null;
		}
	}

	// ExoPlayerImpl.Listener implementation

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {

		switch (playbackState) {
			case ExoPlayer.STATE_IDLE:
				Log.d("preparePlayer", "state idle");
				break;
			case ExoPlayer.STATE_PREPARING:
				Log.d("preparePlayer", "state preparing");
				break;
			case ExoPlayer.STATE_BUFFERING:
				// Buffering shows the loading overlay with the channel logo unless the overlay is
				// already up.
				if (!isOverlayVisible()) {
					showOverlay(getChannelLogo());
				}
				Log.d("preparePlayer", "state buffering");
				break;
			case ExoPlayer.STATE_READY:
				Log.d("preparePlayer", "state ready");
				if (playWhenReady) doPreparation(); // a pause is reported too; it must not undo the pause
				break;
			case ExoPlayer.STATE_ENDED:
				Log.d("preparePlayer", "state ended");
				break;
		}
	}

	@Override
	public void onError(Exception e) {
		// Only the cause's message is read. The device's ABI, hardware, maker and model are logged
		// with the exception before the retry popup. playerNeedsPrepare makes the next
		// preparePlayer call prepare again.
		String error = null;
		if (e != null && e.getCause() != null) {
			error = e.getCause().getMessage();
		}

		Crashlytics.log("processor: " + android.os.Build.CPU_ABI + ", hardware: " + android.os.Build.HARDWARE
				+ ", device: " + Build.MANUFACTURER + "; " + Build.MODEL);

		Crashlytics.logException(e);

		errorOccured();
		playerNeedsPrepare = true;
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
		shutterView.setVisibility(View.GONE);
		// Display ratio is width times the pixel ratio over height. Example: 1280x720 with pixel
		// ratio 1 gives about 1.78. A zero height falls back to 1.
		videoFrame.setAspectRatio(
				height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
	}

	// SurfaceHolder.Callback implementation

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Do nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Clears the surface synchronously so the player stops drawing before the surface is
			// gone.
			player.blockingClearSurface();
		}
	}

	/**
	 * The aired programme being replayed; null means live. It is static so that
	 * setStreamCatchupStreamUrl can set it from outside an instance.
	 */
	private static ProgrammeItem catchupData;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Closes the bottom drawer and shelf unless the activity is finishing. onDestroy
			// removes any pending post of this runnable.
			if (!isFinishing()) {
				mBottomDrawerComposition.closeAll();
				handler.removeCallbacks(this);
			}
		}
	};

	/**
	 * Fires after 25000 ms (25 s) and is treated as a playback error. It is stopped on ready, on
	 * error and when onPause releases the player; onResume restarts it with a new player.
	 */
	private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000L).setAction(new Runnable() {
		@Override
		public void run() {
			errorOccured();
		}
	});

	/**
	 * Returns to a live state: no catch-up item, no pause and no delay. The back-to-live button
	 * exists only in the HRT and KOPERNIKUS layout, hence the null check.
	 */
	private void resetCatchupData() {
		catchupData = null;
		pausedAt = 0;
		timeInPast = 0;

        if (backToLive != null) {
		    backToLive.setVisibility(View.INVISIBLE);
        }
	}

}
