/*
 * Plays one TV channel stream on a SurfaceView, with four edge drawers driven by swipes and taps:
 * a channel list on the left, a menu on top, upcoming programmes on the right, and a two-step
 * bottom panel with details of the current programme. Static fields hold the current stream URL,
 * channel id, logo and aspect ratio, plus the previous set, so setStreamUrl can be called before
 * the activity exists and startPrevious can switch back. A stream switch goes through setStreamUrl
 * and then openVideo, which builds or resets the player, attaches a fresh DroidPlayerAdapter and
 * prepares asynchronously; onPrepared then starts playback through doPreparation. Catch-up, pause
 * and seeking are all expressed as a delay in seconds appended to the stream URL, tracked in the
 * static timeInPast, pausedAt and catchupData. A 25-second idle timer and player errors both lead
 * to one retry/cancel popup, guarded by errorShown.
 */
package co.quarevio.hometv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.FrameLayout;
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
import co.quarevio.hometv.player.DroidMediaPlayer;
import co.quarevio.hometv.player.ErrorDescription;
import co.quarevio.hometv.player.IMediaPlayer;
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

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The DrawerManager in the implements clause is written with its package so that it names the
 * activity-package interface, not the inner DrawerManager class declared below, which has the same
 * simple name.
 */
public class MainActivityOld extends TouchActivity implements co.quarevio.hometv.activity.DrawerManager,
        ClientProperties.PlayerActivity {
    public static final String LOG_TAG = "MobileTV";
    public static final String TAG = LOG_TAG + "MainActivityOld";

    /**
     * Static, so catch-up state outlives a single instance and can be set by
     * setStreamCatchupStreamUrl before the activity starts. Null means live playback, which is
     * what isCatchup tests.
     */
    private static ProgrammeItem catchupData = null;
    /**
     * Epoch seconds at which the pause button paused playback. A value of 0 means there is no
     * timed pause, and the resume path then reopens the stream instead of adding the paused time
     * to the delay.
     */
    private static long pausedAt = 0;
    /**
     * Seconds the playing stream lags behind live. It is sent as the delay URL parameter and used
     * by initQuickLook to pick the programme shown. Example: a programme that started 1800 s ago
     * is played with timeInPast 1800.
     */
    private static long timeInPast = 0;
    /**
     * Set at the start of onCreate and cleared in onStop. While it is false, onStart rebuilds the
     * whole screen by calling onCreate(null).
     */
    private static boolean created = false;

    /**
     * Credit flags read by fillCredits. initQuickLook sets emptyCredits to true and filledCredits
     * to false before loading. fillCredits runs only while emptyCredits is false and filledCredits
     * is false, so the credits layout is filled once per programme.
     */
    public static boolean emptyCredits = true;
    public static boolean filledCredits = false;

    /**
     * True while a lag question or an error popup is open. It blocks a second popup, and
     * doPreparation does not start a prepared player while it is set.
     */
    private boolean errorShown = false;

    private Drawer mTopDrawer;
    private Drawer mLeftDrawer;
    private Drawer mRightDrawer;
    private Drawer mBottomDrawer;
    private TwoStepDrawer mBottomDrawerComposition;
    private Drawer mActiveDrawer;
    private ScrollingListView mChannelList;
    private MyListAdapter mChannelListAdapter;

    private ProgrammeItem mProgramme;
    private LinearLayout mCredits;
    private boolean isFullscreen = false;

    /**
     * Current and previous stream settings. setStreamUrl moves the current set into the Old fields
     * only when a different URL arrives. onCreate resets the Old fields to null and -1.
     */
    private static String sStreamUrl;
    private static String sStreamUrlOld;
    private static String mLogoUrl;
    private static String mLogoUrlOld;
    private static long mChannelId;
    private static long mChannelIdOld;
    private static float mChannelAspectRatio;
    private static float mChannelAspectRatioOld;
    private SafeList<ProgrammeItem> todayProgrammes;
    private SafeList<ProgrammeItem> tomorrowProgrammes;
    private final Func func = new Func();
    private boolean useHierarchyViewer = false;
    private MenuDrawerListener mMenuManager;
    public IMediaPlayer mMediaPlayer = null;
    /**
     * Label returned by getPlayer. onCreate changes it to "mMediaPlayer2" between its two
     * ClientProperties.obtain calls.
     */
    private String mSelectedMediaPlayer = "mMediaPlayer";
    /**
     * Listener object of the current player. openVideo replaces it on every open, so each stream
     * starts with lastWarningTime at 0.
     */
    private DroidPlayerAdapter mpAdapter;

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private FrameLayout mVideoFrame = null;

    private View mVideoErrorOverlay;

    ImageView favorite;
    ImageView startOver;
    ImageView pause;
    ImageView backToLive;
    private View more;

    private DrawerManager drawerOpener = new DrawerManager();

    private boolean videoIsPaused = false;
    private boolean favoriteUpdating = false;
    private int channelPosition;

    private ScreenInfo screenInfo;
    private int screenWidth;
    private int screenHeight;
    /**
     * Copy of the surface margins taken just before the video is enlarged. It is static, and
     * setStreamUrl clears it on each new stream.
     */
    private static ViewGroup.MarginLayoutParams origVideoMargins;
    private ViewGroup.MarginLayoutParams surfaceParamas;
    /**
     * Video size last reported by onVideoSizeChanged. It is null until the first report, and
     * resizeVideoSize treats null or 0 as an unknown size. resizeVideoSize overwrites Width with a
     * value derived from the aspect ratio.
     */
    private Integer Width;
	private Integer Height;

    /**
     * Gesture state for the channel-list overlay. firstX and touched are captured on ACTION_DOWN,
     * and swiping becomes true once horizontal movement exceeds 5 px.
     */
    private float firstX;
    private float firstY;
    private boolean swiping = false;
    private MotionEvent touched;

    /**
     * Attached to the credits scroller in initQuickLook. Each move event restarts the shared
     * drawer idle timer, so the panel does not close while the user reads. Returning false lets
     * the scroller still handle the event.
     */
    private View.OnTouchListener scrollListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    Drawer.restartTimer();
                    break;
            }

            return false;
        }
    };

    /**
     * Restarted by openVideo after prepareAsync and by a channel pick. Stopped by doPreparation,
     * buffering end, errorOccured and onStop. If 25000 ms pass with none of these, the generic
     * error popup appears.
     */
    private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000L).setAction(new Runnable() {
        @Override
        public void run() {
            errorOccured();
        }
    });

    /**
     * When run, runnable closes the bottom panel and its shelf unless the activity is finishing.
     * onDestroy removes any pending post of it from handler before the drawers are cleared.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (!isFinishing()) {
                mBottomDrawerComposition.closeAll();
                handler.removeCallbacks(this);
            }
        }
    };


    public void setActiveDrawer(Drawer d) {
        mActiveDrawer = d;
    }

    public Drawer getActiveDrawer() {
        return mActiveDrawer;
    }

    /**
     * The bottom drawer is closed through its TwoStepDrawer so the attached shelf closes with it.
     * Any other drawer closes on its own, and nothing happens when no drawer is active.
     */
    public void closeActiveDrawer() {
        if (mActiveDrawer == mBottomDrawer) {
            mBottomDrawerComposition.closeAll();
        } else if (null != mActiveDrawer) {
            mActiveDrawer.close();
        }
    }

    public String getPlayer() {
        return mSelectedMediaPlayer;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void onLongPress() {
        // intentionally empty
    }

    /**
     * Returns true only once initDrawers has created mMenuManager. Before that, and after
     * onDestroy clears it, the key is left to other handlers.
     */
    @Override
    public boolean onMenuKeyPressed() {
        if (null != mMenuManager) {
            mMenuManager.postToggle();
            return true;
        }

        return false;
    }

    public boolean isCatchup() {
        return null != catchupData;
    }

    /**
     * Swiping right opens the left drawer or closes the right one; an open shelf is collapsed
     * first. When the top or bottom drawer is active, drawerOpener records the left drawer and
     * closes the active one. Its onClosed then opens the left drawer, so only one drawer is open
     * at a time.
     */
    @Override
    public boolean onSwipeRight() {
        if (!mBottomDrawerComposition.isShelfClosed())
            mBottomDrawerComposition.closeAll();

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
     * Mirror of onSwipeRight for the right drawer, which holds the upcoming-programmes list.
     */
    @Override
    public boolean onSwipeLeft() {
        if (!mBottomDrawerComposition.isShelfClosed())
            mBottomDrawerComposition.closeAll();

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
     * Swiping up opens the bottom drawer. A second swipe while that drawer is fully OPEN extends
     * it to show the shelf. An active top drawer is only closed. The last branch covers the side
     * drawers and chains to the bottom drawer through drawerOpener.
     */
    @Override
    public boolean onSwipeUp() {
        if (mActiveDrawer == null) {
            mBottomDrawerComposition.openDrawer();
        } else if (mBottomDrawer == mActiveDrawer) {
            if (mBottomDrawer.getState() == Drawer.State.OPEN)
                mBottomDrawerComposition.forceOpenShelf();
        } else if (mTopDrawer == mActiveDrawer) {
            mTopDrawer.close();
        } else if (mActiveDrawer != mBottomDrawer) {
            drawerOpener.setNextDrawer(mBottomDrawer).closeActive();
        }

        return true;
    }

    /**
     * Swiping down opens the top menu drawer, closes the bottom composition, or chains from a side
     * drawer to the top one. A swipe while the top drawer is already active changes nothing.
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
     * A tap toggles the panels: it opens the bottom panel when no drawer is active and otherwise
     * closes the active one. A NullPointerException, raised when a drawer field is null, is
     * printed and swallowed, and the tap still counts as handled.
     */
    @Override
    public boolean onTap() {
        try {
            if (null == mActiveDrawer) {
                mBottomDrawerComposition.openDrawer();
            } else {
                closeActiveDrawer();
            }
        } catch (NullPointerException e) { e.printStackTrace(); }

        return true;
    }

	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Marked first, so that onStart does not run onCreate again until onStop clears the flag.
        created = true;
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Opening player with streamUrl = " + sStreamUrl);

        // FLAG_SECURE keeps the video out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Clears the previous-stream fields, so in a fresh activity startPrevious goes to the home
        // activity rather than back to a stream left over in the static fields.
        sStreamUrlOld = null;
        mLogoUrlOld = null;
        mChannelIdOld = -1;
        mChannelAspectRatioOld = -1;

        Log.i(TAG, "Hidding system bar...");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Only the HRT layout carries the pause, start-over, live, favorite and more controls that
        // initHRTApp binds. With the other layout those fields stay null, which is why they are
        // null-checked everywhere they are used.
        if (App.getCurrentType() == App.Type.HRT){
            setContentView(R.layout.hrt_video);
        } else {
            setContentView(R.layout.video);
        }

        TextView menuTitle = (TextView) findViewById(R.id.menu_caption);
        if (menuTitle != null) {
            menuTitle.setText(L10N.getTarget("video/lbl_title", "Kanali"));
        }

        mVideoErrorOverlay = findViewById(R.id.error_overlay);

        // The loader overlay is inflated once and reused. showOverlay with the current logo
        // displays it while the stream loads, and doPreparation hides it.
        if (null == mOverlay) {
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
        }

        showOverlay(mLogoUrl);

        if (App.getCurrentType() == App.Type.HRT){
            initHRTApp();
        }
        // The order matters. initDrawers adds listeners that scroll mChannelList, so the channel
        // list must exist first. The programme list and quick look look up views inside
        // mRightDrawer and the shelf, so they run after the drawers.
        initChannelList();
        initDrawers();
        initProgrammesListForChannel(getChannelId());
        initQuickLook();

        // setupScaling hides the scale button when the forceFullscreen setting is on and otherwise
        // wires it to toggle the crop mode.
        SelectorMenu menu = (SelectorMenu) mTopDrawer.findViewById(R.id.main_menu);
        View scaleBtn = menu.findViewById(R.id.menu_scale_btn);
        setupScaling(scaleBtn);
        setupActivitySelector(menu);

        func.determineSQLiteVersion();

        ClientProperties clientProp;

        clientProp = ClientProperties.obtain(this);
        Log.d(TAG, clientProp.getMediaPlayerSignature());
        Log.d(TAG, clientProp.getMediaPlayerVersion());
        Log.d(TAG, clientProp.getScreenInfo().toString());
        Log.d(TAG, String.valueOf(clientProp.getScreenInfo().getDensity()));
        Log.d(TAG, String.valueOf(clientProp.getScreenInfo().getDPI()));
        clientProp.getDeviceInfo();

        // ClientProperties is obtained again after the player label changes, so both signatures
        // and versions are logged.
        mSelectedMediaPlayer = "mMediaPlayer2";

        clientProp = ClientProperties.obtain(this);
        Log.d(TAG, clientProp.getMediaPlayerSignature());
        Log.d(TAG, clientProp.getMediaPlayerVersion());

        // The data3g setting decides whether playback may run over mobile data; it defaults to
        // false when unset.
        boolean isMobileDataAllowed = App.getStorage().readBoolean("data3g", false);

        // Playback begins only on a non-mobile connection, or on mobile data when it is allowed;
        // otherwise a popup explains why, and closing it leaves through performActionBack.
        // startPlayback only adds the surface, and the stream opens once the surface is created.
        Network.ConnectionStatus status = Network.getConnectionStatus(this);
        if(status.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
            if(isMobileDataAllowed) {
                startPlayback();
            } else {
                showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                        L10N.getTarget("messages/lbl_popup_3g_disabled", "Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
                        new ErrorPopupCallback() {
                	@Override
                		public void onClose() {
                		performActionBack();
                	}
                });
            }
        } else if(status.equals(Network.ConnectionStatus.NO_CONNECTION)) {
            showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                    L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno."),
                    new ErrorPopupCallback() {
                @Override
                    public void onClose() {
                    performActionBack();
                }
            });
        } else {
            startPlayback();
        }

        // The listener is registered only when mobile data is disallowed. A switch to mobile
        // mid-stream then pauses the player and shows the same warning. runOnUiThread moves the
        // work onto the UI thread, where the views and the player are touched.
        if(!isMobileDataAllowed) {
            Network.setConnectionStatusListener(this, new Network.ConnectionStatusListener() {
                @Override
                public void onStatusChanged(
                        final Network.ConnectionStatus oldConnectionStatus,
                        final Network.ConnectionStatus newConnectionStatus,
                        final String extraInfo) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i(TAG, "Network status changed from [" + oldConnectionStatus  + "] to [" + newConnectionStatus  + "], extraInfo = " + extraInfo);
                            if(newConnectionStatus.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
                                if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                                    mMediaPlayer.pause();
                                    if (pause != null) {
                                        pause.setImageResource(R.drawable.live_screen_play);
                                        videoIsPaused = true;
                                    }
                                }
                                showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                                        L10N.getTarget("messages/lbl_popup_3g_disabled", "Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."),
                                        new ErrorPopupCallback() {
                                    @Override
                                        public void onClose() {
                                        performActionBack();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        if (useHierarchyViewer) {
            ViewServer.get(this).addWindow(this);
        }

        // resizeVideoSize reads screenInfo, so screenInfo must be set before the player can report
        // a video size. enlargeVideoSize uses the cached width and height.
        screenInfo = new ScreenInfo(getWindowManager().getDefaultDisplay());
        screenWidth = screenInfo.getWidth();
        screenHeight = screenInfo.getHeight();
    }

    /**
     * Binds the HRT-only controls. backToLive is visible only during catch-up, and the favorite
     * icon changes when the channel id is in EPGData.favoriteList.
     */
    private void initHRTApp(){
        more = findViewById(R.id.more);
        favorite = (ImageView) findViewById(R.id.favorite);
        startOver = (ImageView) findViewById(R.id.start_over);
        pause = (ImageView) findViewById(R.id.pause);
        backToLive = (ImageView) findViewById(R.id.live);
        if (isCatchup()){
            backToLive.setVisibility(View.VISIBLE);
        } else {
            backToLive.setVisibility(View.INVISIBLE);
        }

        if (EPGData.favoriteList.contains(getChannelId())) {
            favorite.setImageResource(R.drawable.live_screen_favorite);
        }

        // Start over replays the current programme from its beginning: catchupData when watching
        // the past, otherwise the live programme that initQuickLook stored in mProgramme.
        // startProgrammeItem computes the delay from the programme start.
        startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null){
                    backToLive.setVisibility(View.VISIBLE);
                    if (isCatchup()) {
                        startProgrammeItem(catchupData);
                    } else if (mProgramme != null) {
                        startProgrammeItem(mProgramme);
                    }
                }
            }
        });

        // The first press records pausedAt in epoch seconds, pauses the player and shows the play
        // icon. backToLive appears because resuming will leave the stream behind live.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null){
                    if (!videoIsPaused) {
                        videoIsPaused = true;
                        backToLive.setVisibility(View.VISIBLE);
                        pausedAt = System.currentTimeMillis()/1000;
                        mMediaPlayer.pause();
                        pause.setImageResource(R.drawable.live_screen_play);
                    } else {
                        videoIsPaused = false;
                        // pausedAt is 0 here only when the pause came from the network, error or
                        // completion paths, which set videoIsPaused without a timestamp. Then the
                        // stream is opened again, as a stopped player cannot start. Otherwise the paused seconds are added to
                        // the delay, so playback resumes where it stopped instead of at live:
                        // paused at 1000, resumed at 1060 with timeInPast 0 gives delay=60.
                        if (pausedAt == 0) {
                            showOverlay(getChannelLogo());
                            openVideo();
                        } else {
                            pause.setImageResource(R.drawable.live_screen_pause);
                            timeInPast += (System.currentTimeMillis()/1000) - pausedAt;
                            // The two-argument overload keeps catchupData, so a resumed catch-up
                            // programme is still treated as catch-up.
                            startStreamByChannelId(getChannelId(), timeInPast);
                        }
                    }
                }
            }
        });

        // Returning to live clears the catch-up item, pause time and delay through
        // resetCatchupData, then restarts the plain stream URL without a delay.
        backToLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCatchupData();
                videoIsPaused = false;
                startStreamByChannelId(getChannelId());
            }
        });
    }

    /**
     * Rebuilds the right drawer's upcoming list for a channel. Live mode shows one "NEXT UP"
     * section with today's programmes not yet started, plus tomorrow's early ones. Catch-up mode
     * adds sections for the catch-up day and the following days above it. Pull-to-refresh prepends
     * earlier days. When the channel is not in EPGData.channelMap, the list is left without an
     * adapter.
     */
    private void initProgrammesListForChannel(long channelId) {
        final Day today = Utilities.getTodaysDay();
        final Day tomorrow = today.getNextDay();

        final UpNextListView programmesList = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);

        // The adapter is cleared and the day tracking reset first, so a channel switch never shows
        // the previous channel's rows, even when the method returns early below.
        programmesList.setAdapter(null);
        programmesList.resetDays();
        programmesList.setTextPullToRefresh(L10N.getTarget("video/lbl_pull_to_load", "Pull to load previous day"));
        programmesList.setTextReleaseToRefresh(L10N.getTarget("video/lbl_release_to_load", "Release to load previous day"));
        programmesList.setTextRefreshing(L10N.getTarget("video/lbl_loading_epg", "Loading..."));

        if (null != EPGData.channelMap) {
            final Channel channel = EPGData.channelMap.get(channelId);
            if (null != channel) {
                programmesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {

                        // A tapped row starts catch-up only when the channel supports it, the
                        // programme has already ended (stop at or before now in seconds) and dbId
                        // is nonzero. The drawer then closes.
                        if (channel.isCatchupEnabled() && null != parent) {
                            ProgrammeItem programmeItem = (ProgrammeItem) parent.getItemAtPosition(position+1);
                            if (null != programmeItem) {
                                if (
                                    programmeItem.stop <= (System.currentTimeMillis()/1000) &&
                                    programmeItem.dbId != 0
                                   ) {
                                    startProgrammeItem(programmeItem);
                                    closeActiveDrawer();
                                }
                            }
                        }
                    }
                });

                LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = channel.programmesMap;
                todayProgrammes = programmesMap.get(today);
                tomorrowProgrammes = programmesMap.get(tomorrow);

                final SafeList<String> programmeListHeader = new SafeList<String>();
                final SafeList<SafeList<ProgrammeItem>> programmeList = new SafeList<SafeList<ProgrammeItem>>();
                SafeList<ProgrammeItem> programmes = new SafeList<ProgrammeItem>();

                // Captured once, so the initial list and a later pull-to-refresh split today's
                // programmes at the same instant.
                final long currentTime = (System.currentTimeMillis()/1000);

                // Keeps programmes that start now or later. A programme is dropped when parental
                // state hides either the programme or the whole channel.
                for (ProgrammeItem prog: todayProgrammes) {
                    if (prog.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {
                        if (prog.start >= currentTime) {
                            programmes.add(prog);
                        }
                    }
                }

                // The tomorrow part is built only when safeGet yields a last programme for today.
                final ProgrammeItem lastProg = (ProgrammeItem) todayProgrammes.safeGet(todayProgrammes.size() - 1);

                if (null != lastProg) {
                    // When no current programme is found, the first upcoming one stands in. When
                    // there is none at all, the method returns and the list keeps no adapter.
                    ProgrammeItem firstItem = Utilities.getFirstProgrammeItem(EPGData.channelMap.get(channelId).todayProgrammes);
                    if (null == firstItem) {
                        if (0 != programmes.size()) {
                            firstItem = programmes.get(0);
                            if (null == firstItem)
                                return;
                        } else {
                            return;
                        }
                    }
                    // firstItemHour holds the current local hour, parsed from an "HH:mm" string.
                    int firstItemHour = Integer.parseInt(Utilities.getLocalTime(System.currentTimeMillis(), "HH:mm").split(":")[0]);

                    // Tomorrow's items are taken in order from the end of today's last programme.
                    // The loop stops at the first one whose start hour is past the current hour,
                    // or which starts after 06:00. Example at 14:30: items at 05:30 and 06:00 are
                    // kept, and 06:10 stops the loop. At 03:00, an item at 04:00 already stops it.
                    for (ProgrammeItem prog: tomorrowProgrammes) {
                        if (
                            prog.start >= lastProg.stop &&
                            prog.getParentState() != ParentState.HIDDEN &&
                            channel.getParentState() != ParentState.HIDDEN
                           ) {
                            String[] time = Utilities.getLocalTime(prog.start, "HH:mm").split(":");
                            int hour = Integer.parseInt(time[0]);
                            int min = Integer.parseInt(time[1]);
                            if (hour > firstItemHour || (hour == 6 && min > 0) || hour > 6) {
                                break;
                            }
                            programmes.add(prog);
                        }
                    }

                    // Headers and sections are parallel lists that the adapter reads by index.
                    // Here they start with the single "NEXT UP" pair.
                    programmeList.add(programmes);
                    programmeListHeader.add(L10N.getTarget("video/lbl_next", "NEXT UP"));

                    final ProgrammesAdapter adapter = new ProgrammesAdapter(this, programmeListHeader, programmeList, isCatchup());

                    // In catch-up, for each day from the catch-up day onward, the programmes that
                    // have started by now are inserted above NEXT UP.
                    if (!isCatchup()){
                        programmesList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        programmesList.setAdapter(adapter);
                        SafeList<ProgrammeItem> nextPrograms = new SafeList<ProgrammeItem>();
                        Day currentDay = Utilities.getDayOfCatchupProgrammeItem(channel.programmesMap, catchupData);
                        if (currentDay != null) {
                            programmesList.currentDay = currentDay.getDayNumber();
                            ArrayList<Day> nextDays = currentDay.getNextDaysCatchup(channel.programmesMap);
                            // Each insert at index 0 puts the last inserted day on top, so the
                            // reversal restores the order of nextDays. Example: [A, B] is reversed
                            // to [B, A]; B goes to index 0, then A, giving A, B, NEXT UP.
                            Collections.reverse(nextDays);
                            for (Day d : nextDays) {
                                nextPrograms = new SafeList<ProgrammeItem>();
                                SafeList<ProgrammeItem> progmItems = programmesMap.get(d);
                                long cTime = (System.currentTimeMillis() / 1000);
                                // Stops at the first programme starting after now, so a day's
                                // section holds only aired or airing programmes. This relies on
                                // each day's list being in start order.
                                for (ProgrammeItem p : progmItems) {
                                    if (p.start > cTime) {
                                        break;
                                    }
                                    nextPrograms.add(p);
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

                    // Pull-to-refresh prepends earlier days. In live mode at current day 2, the
                    // first pull adds today's already-started programmes under a "Today" header;
                    // later pulls add the previous day from the channel map. In catch-up every
                    // pull adds the previous day. When there is no previous day, the refresh ends
                    // without changes.
                    programmesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (!isCatchup()) {
                                if (programmesList.getCurrentDay() == 2) {
                                    SafeList<ProgrammeItem> previousToday = new SafeList<ProgrammeItem>();

                                    for (ProgrammeItem prog: todayProgrammes) {
                                        if (prog.getParentState() == ParentState.HIDDEN || channel.getParentState() == ParentState.HIDDEN)
                                            continue;

                                        // Today's list is cut at the first visible programme
                                        // starting at or after the captured currentTime, so these
                                        // rows complement those already in NEXT UP.
                                        if (prog.start < currentTime) {
                                            previousToday.add(prog);
                                        } else {
                                            break;
                                        }
                                    }

                                    programmesList.setNewDay();
                                    programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
                                    programmeList.add(0, previousToday);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Day previousDay = programmesList.getPreviousDay();
                                    if (null == previousDay) {
                                        programmesList.onRefreshComplete();
                                        return;
                                    }

                                    SafeList<ProgrammeItem> programmes = channel.programmesMap.get(previousDay);
                                    SafeList<ProgrammeItem> previousProgrammes = new SafeList<ProgrammeItem>();

                                    for (ProgrammeItem prog: programmes) {
                                        if (prog.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {
                                            previousProgrammes.add(prog);
                                        }
                                    }

                                    // An empty or fully hidden day adds no section. setNewDay
                                    // still runs after it, so the next pull reaches further back.
                                    if (previousProgrammes.size() > 0) {
                                        programmeListHeader.add(0, previousDay.label());
                                        programmeList.add(0, previousProgrammes);

                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                programmesList.setNewDay();
                                programmesList.onRefreshComplete();
                            } else {
                                Day previousDay = programmesList.getPreviousDay();
                                if (null == previousDay) {
                                    programmesList.onRefreshComplete();
                                    return;
                                } else {
                                    SafeList<ProgrammeItem> programmes = channel.programmesMap.get(previousDay);
                                    SafeList<ProgrammeItem> previousProgrammes = new SafeList<ProgrammeItem>();
                                    for (ProgrammeItem prog : programmes) {
                                        if (prog.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {
                                            previousProgrammes.add(prog);
                                        }
                                    }
                                    if (previousProgrammes.size() > 0){
                                        programmeListHeader.add(0, previousDay.label());
                                        programmeList.add(0, previousProgrammes);
                                        adapter.notifyDataSetChanged();
                                    }
                                    programmesList.setNewDay();
                                    programmesList.onRefreshComplete();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The scale button switches between cropping the video to fill the screen (enlargeVideoSize)
     * and fitting it (resetVideoSize). The view's selected state records the mode, so a click on a
     * selected button resets.
     */
    private void setupScaling(View scaleBtn) {
        if (null != scaleBtn) {
            if (App.getStorage().readBoolean("forceFullscreen", false)) {
                scaleBtn.setVisibility(View.GONE);
            } else {
                scaleBtn.setVisibility(View.VISIBLE);
                scaleBtn.setOnClickListener(new View.OnClickListener() {
                    // Toggles the selection state and returns the previous one
                    private boolean isSelected(View v) {
                        boolean oldState = v.isSelected();
                        v.setSelected(!oldState);
                        return oldState;
                    }

                    @Override
                    public void onClick(View v) {
                        if (isSelected(v)) {
                            resetVideoSize();
                        } else {
                            enlargeVideoSize();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only attaches a new SurfaceView. mSurfaceHolderCallback opens the video once the surface
     * exists, because the player needs the holder for setDisplay.
     */
    private void startPlayback() {
        mVideoFrame = (FrameLayout) findViewById(R.id.video_frame);
        mSurfaceView = new SurfaceView(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        mVideoFrame.addView(mSurfaceView);
    }

    /**
     * Every stream start reaches openVideo through here, from startStream, startProgrammeItem and
     * surface creation.
     */
    private void checkSubscription() {
        openVideo();
    }

    /**
     * After onStop has released the player and cleared created, returning to the activity rebuilds
     * the whole screen through onCreate(null), including a new surface that opens the stream.
     */
    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        if (!created) {
            onCreate(null);
        }
    }

    /**
     * Clears catch-up, pause and delay state and hides the back-to-live button. The one-argument
     * startStreamByChannelId calls this, so a live start always runs with zero delay.
     */
    private void resetCatchupData() {
        catchupData = null;
        pausedAt = 0;
        timeInPast = 0;
        if (backToLive != null){
            backToLive.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plays a past programme from its start, with delay = now - start. Example: a start 1000 s ago
     * gives delay=1000, and chunk_time carries the current epoch seconds. resetCatchupData must
     * run before timeInPast and catchupData are set; calling it afterwards would wipe them. Items
     * without a channel are ignored.
     */
    public void startProgrammeItem(ProgrammeItem programmeItem) {
        if (null != programmeItem.channel) {
            resetCatchupData();

            Channel channel = programmeItem.channel;

            timeInPast = (System.currentTimeMillis()/1000) - programmeItem.start;
            setStreamUrl(
                    channel.streamUrl + "&chunk_time=" + (System.currentTimeMillis()/1000) + "&delay=" + timeInPast,
                    channel.id, channel.getLogoUrl(), channel.getAspectRatio());

            if (backToLive != null) {
                backToLive.setVisibility(View.VISIBLE);
            }
            pausedAt = 0;
            catchupData = programmeItem;
            showOverlay(channel.getLogoUrl());

            checkSubscription();

            initQuickLook();
            initProgrammesListForChannel(channel.id);
        }
    }

    /**
     * Live start for a channel id; ids missing from EPGData.channelMap are ignored.
     */
    public void startStreamByChannelId(long channelId) {
        Channel currentChannel = EPGData.channelMap.get(channelId);

        if (null != currentChannel) {
            resetCatchupData();
            startStream(currentChannel.streamUrl, channelId, currentChannel.getLogoUrl(), currentChannel.getAspectRatio());
        }
    }

    /**
     * Delayed start used by pause-resume and seeking. It keeps catchupData and only shows
     * backToLive. The timeInPast parameter hides the static field, and the parameter is the value
     * that goes into the URL.
     */
    public void startStreamByChannelId(long channelId, long timeInPast) {
        Channel currentChannel = EPGData.channelMap.get(channelId);

        if (null != currentChannel) {
            if (backToLive != null) {
                backToLive.setVisibility(View.VISIBLE);
            }
            startStream(currentChannel.streamUrl + "&chunk_time=" + (System.currentTimeMillis()/1000) + "&delay=" + timeInPast,
                        channelId, currentChannel.getLogoUrl(), currentChannel.getAspectRatio());
        }
    }

    /**
     * Static, so callers can set the stream before launching the activity. The previous set is
     * saved only when a current URL exists and differs, so repeating the same URL keeps the older
     * set available to startPrevious. Returns the new URL.
     */
    public static String setStreamUrl(String url, long channelId, String channelLogo, float aspectRatio) {
        if (null != sStreamUrl && !sStreamUrl.equals(url)) {
            sStreamUrlOld = sStreamUrl;
            mLogoUrlOld = mLogoUrl;
            mChannelIdOld = mChannelId;
            mChannelAspectRatioOld = mChannelAspectRatio;
        }

        sStreamUrl = url;
        mLogoUrl = channelLogo;
        mChannelId = channelId;
        mChannelAspectRatio = aspectRatio;

        origVideoMargins = null;
        return sStreamUrl;
    }

    /**
     * Prepares a catch-up stream without touching any views. It uses the same delay arithmetic as
     * startProgrammeItem and marks the programme as catch-up.
     */
    public static void setStreamCatchupStreamUrl(ProgrammeItem programmeItem) {
        Channel channel = programmeItem.channel;

        timeInPast = (System.currentTimeMillis()/1000) - programmeItem.start;
        setStreamUrl(
                channel.streamUrl + "&chunk_time=" + (System.currentTimeMillis()/1000) + "&delay=" + timeInPast,
            channel.id, channel.getLogoUrl(), channel.getAspectRatio());

        catchupData = programmeItem;
    }

    /**
     * Returns to the previous distinct stream when one exists, otherwise starts the home activity.
     * startStream makes the previous URL current and stores the current one as previous, so a
     * second call swaps back.
     */
    public void startPrevious() {
        if (null != sStreamUrlOld &&
                !sStreamUrl.equals(sStreamUrlOld) &&
                !"".equals(sStreamUrlOld)) {

            startStream(sStreamUrlOld, mChannelIdOld, mLogoUrlOld, mChannelAspectRatioOld);
        } else {
            Intent playerIntent = new Intent(App.getContext(), App.getHomeActivityClass());
            startActivity(playerIntent);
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
     * Shared path for stream switches. It records the settings, shows the loader with the channel
     * logo, opens the video, then refreshes the shelf and the upcoming list for the channel.
     */
    public void startStream(String url, long channelId, String channelLogoUrl, float channelAspectRatio) {
        setStreamUrl(url, channelId, channelLogoUrl, channelAspectRatio);
        showOverlay(channelLogoUrl);

        checkSubscription();

        initQuickLook();
        initProgrammesListForChannel(channelId);
    }

    /**
     * The surface lifecycle drives the player. Creation opens the video into the new holder.
     * Destruction releases the player, so the next openVideo builds a new one.
     */
    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "CREATE_SURFACE");
            mSurfaceHolder = holder;

            Log.i(TAG, "Video surface created...");

            checkSubscription();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            Log.d(TAG, "CHANGE_SURF");

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "DESTROY_SURF");
            mSurfaceHolder = null;

            if(mMediaPlayer != null){
    			mMediaPlayer.release();
    			mMediaPlayer = null;
    		}
        }
    };

    /**
     * Set when the user cancels after an error or a lag warning, and by finishSoft; openVideo
     * clears it. doPreparation does not start a prepared player while it is true.
     */
    private boolean stopped = false;

    /** A class for monitoring our DroidMediaPlayer - we use this as callback  */
    public class DroidPlayerAdapter implements
                    MediaPlayer.OnPreparedListener,
                    MediaPlayer.OnErrorListener,
                    MediaPlayer.OnInfoListener,
                    MediaPlayer.OnVideoSizeChangedListener {

        /**
         * Epoch seconds. A lag warning is shown only when at least warningInterval seconds have
         * passed since this time, so a value in the future silences warnings until it is reached.
         */
        private long lastWarningTime = 0;
        private int warningInterval = 4; // seconds

        /**
         * delay is added in seconds. With the 4 s interval, a delay of 10 silences warnings for 14
         * s, and 10000 silences them for about 10004 s.
         */
        public void setLastWarningTime(int delay){
            this.lastWarningTime = (System.currentTimeMillis()/1000) + delay;
        }

        public void escape() {
            performActionBack();
        }

        /**
         * Always returns true, so every check that combines it with mMediaPlayer.isPlaying depends
         * only on the player.
         */
        public boolean isPlaying(){
            return true;
        }

        /**
         * Only errors with both codes nonzero reach errorOccured. Returning true tells MediaPlayer
         * the error was handled, so the completion listener is not called for it.
         */
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Log.d(TAG, "ERROR");
            if (0 != what && 0 != extra) {
                errorOccured(extra);
            }
            return true;
        }

        @Override
        public boolean onInfo(final MediaPlayer mediaPlayer, int what, int extra) {
            Log.d(TAG, "INFO");
            boolean handled = false;
            switch(what){
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    handled = true;
                    break;
                // On video lag the user is asked whether to continue. The question is skipped when
                // a popup is already shown, when another view sits over the content (child count
                // above 1), or when the last warning was under 4 s ago. Continue restarts the
                // player; cancel stops it and leaves the screen.
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    if (errorShown) {
                        handled = true;
                        break;
                    }
                    if (Utilities.getContentView(getActivity()).getChildCount() > 1) {
                        handled = true;
                        break;
                    }
                    if ((System.currentTimeMillis()/1000) - lastWarningTime < warningInterval) {
                        // Just skip this warning if it was already shown "a couple of seconds" ago
                        handled = true;
                        break;
                    }
                    // Inform about slowness of media:
                    mediaPlayer.pause();
                    showYesNo(
                        L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                        L10N.getTarget("messages/lbl_playback_jam_content", "Reprodukcija televizijskog sadržaja je otežana. Nastaviti izvođenje?"),
                        L10N.getTarget("messages/lbl_playback_jam_btn_ok", "Nastavi"),
                        L10N.getTarget("messages/lbl_playback_jam_btn_cancel", "Odustani"),
                        new PopupCallback() {
                            @Override
                            public void onSuccess() {
                                errorShown = false;
                                lastWarningTime = (System.currentTimeMillis()/1000);
                                mediaPlayer.start();
                            }

                            @Override
                            public void onFailure() {
                                errorShown = false;
                                stopped = true;
                                lastWarningTime = (System.currentTimeMillis()/1000);
                                mediaPlayer.stop();
                                escape();
                            }
                        });

                    errorShown = true;
                    handled = true;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Media is pausing for buffering
                    showOverlay(getChannelLogo());
                    handled = true;
                    break;
                // Buffering end counts as a successful start for the idle timer, so the 25 s error
                // popup is cancelled. Lag warnings are then silenced through
                // setLastWarningTime(10000).
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Buffering finished, playback continues
                    hideOverlay();
                    sIdleTimer.stop();
                    setLastWarningTime(10000);
                    handled = true;
                    break;
                default:
                    break;
            }
            return handled;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d(TAG, "PREPEARED");
            doPreparation();
        }

    	/**
    	 * Stores the reported video size and refits the surface, unless the user chose the
    	 * enlarged mode, which keeps its own size.
    	 */
    	@Override
    	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    		Log.d(TAG, "VIDEOSIZECHANGED");
    		Width = width;
            Height = height;

            if (!isFullscreen) {
                resizeVideoSize();
            }
    	}
    };

    /**
     * Chains drawer switches. setNextDrawer stores the target and closeActive closes the open
     * drawer. When any drawer reports closed, the stored target opens and is cleared. It is
     * registered on all four drawers, so a close with no pending target does nothing.
     */
    class DrawerManager extends Drawer.StateListener {
        private Drawer nextDrawer;

        private DrawerManager setNextDrawer(Drawer d) {
            nextDrawer = d;
            return this;
        }

        private void closeActive() {
            if (null != mActiveDrawer) {
                mActiveDrawer.close();
            }
        }

        @Override
        public void onClosed(Drawer d) {
            if (null != nextDrawer) {
                nextDrawer.open();
                nextDrawer = null;
            }
        }
    }

    /**
     * Reloads the channel items into the existing adapter. The observer records the playing
     * channel's position, offset by the list's fromTop rows, which the left drawer scrolls to.
     */
    public void refreshAdapter() {
        Item myList = new Item(getApplicationContext(), new Item.DataObserver() {
            @Override
            public void onDataObtained(Object data) {
                ArrayList<MyListItem> items = (ArrayList<MyListItem>) data;
                for (MyListItem item: items) {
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
     * Builds the channel list in the left drawer. A touch overlay forwards horizontal swipes to
     * the list and treats a release without a swipe as a pick of the centered channel.
     */
    public void initChannelList(){
        mChannelList = (ScrollingListView) findViewById(R.id.lista);

        Item myList = new Item(getApplicationContext(), new Item.DataObserver() {
            @Override
            public void onDataObtained(Object data) {
                ArrayList<MyListItem> items = (ArrayList<MyListItem>) data;
                for (MyListItem item: items) {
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
            public boolean onTouch(final View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A copy of the down event is kept, so that once a swipe is recognised the
                        // list receives a complete gesture starting at the original down point.
                        touched = MotionEvent.obtain(event);
                        firstX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (swiping) {
                            mChannelList.onTouchEvent(event);
                        } else {
                            // Movement of more than 5 px in x turns the gesture into a swipe.
                            // Smaller moves still count as a tap on release.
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
                            break;
                        } else {
                            // The pressed state is shown for 10 ms as tap feedback.
                            v.setPressed(true);
                            runOnUiThread(new Runnable(){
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
                            // The picked channel is the one the list currently centers, not the
                            // item under the finger.
                            final MyListItem listItem = items.get(mChannelList.getCurrentProgram());

                            // Picking the playing channel does nothing. For any other channel,
                            // enterPin receives 5 and the two ratings. onSuccess switches live,
                            // clearing catch-up and pause, restarting the idle timer and using a
                            // black background for radio. When enterPin returns false, the loader
                            // shows the new channel's icon.
                            if ((getChannelId() != listItem.channelId) &&
                                !enterPin(5, listItem.rating, listItem.channelRating, new PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        resetCatchupData();
                                        videoIsPaused = false;
                                        sIdleTimer.restart();

                                        if (listItem.isRadio) {
                                            mSurfaceView.setBackgroundResource(R.color.black);
                                        } else {
                                            mSurfaceView.setBackgroundResource(0);
                                        }

                                        channelPosition = mChannelList.getCurrentProgram() + mChannelList.fromTop();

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

                return true;
            }
        });
        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Adapter positions include fromTop leading rows, so that count is subtracted
                // before indexing items. Positions outside the items are ignored.
                int targetPos = position - mChannelList.fromTop();
                if (targetPos >= 0 && targetPos < items.size()) {
                    final MyListItem listItem = items.get(targetPos);
                    mChannelList.scrollToProgram(position);
                    
                    if ((getChannelId() != listItem.channelId) &&
                        !enterPin(5, listItem.rating, listItem.channelRating, new PopupCallback() {
                            @Override
                            public void onSuccess() {
                                resetCatchupData();
                                videoIsPaused = false;
                                sIdleTimer.restart();
                                channelPosition = position;

                                if (listItem.isRadio) {
                                    mSurfaceView.setBackgroundResource(R.color.black);
                                } else {
                                    mSurfaceView.setBackgroundResource(0);
                                }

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
     * Wires the four drawers. A shared state listener tracks the active drawer, hides the bottom
     * composition while another drawer is open and opens or closes the "more" popup. drawerOpener
     * chains switches, the idle callback closes whatever is open, and the menu listener follows
     * all of them.
     */
    private void initDrawers(){
        mLeftDrawer = (Drawer) findViewById(R.id.left_drawer);
        mTopDrawer = (Drawer) findViewById(R.id.top_drawer);
        mRightDrawer = (Drawer) findViewById(R.id.right_drawer);
        UpNextListView upcomingProgrammes = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);

        upcomingProgrammes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Drawer.restartTimer();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Keeps the channel list scrolled to the playing channel whenever the left drawer opens or
        // closes.
        mLeftDrawer.addStateListener(new Drawer.StateListener() {

            @Override
            public void onOpen(Drawer d) {
                mChannelList.scrollToProgram(channelPosition);
            }

            @Override
            public void onOpened(Drawer d) {
                mChannelList.scrollToProgram(channelPosition);

                PopupLayout more = (PopupLayout) findViewById(R.id.more);
                more.close();
            }

            @Override
            public void onClosed(Drawer d) {
                mChannelList.scrollToProgram(channelPosition);
            }
        });

        mBottomDrawer = (Drawer) findViewById(R.id.bottom_drawer);
        Shelf parentShelf = (Shelf) findViewById(R.id.programmes_listing);
        mBottomDrawerComposition = TwoStepDrawer.generateFrom(mBottomDrawer, parentShelf);

        // onOpen sets mActiveDrawer and restarts the idle timer. onClosed clears mActiveDrawer and
        // closes the bottom composition for any drawer. The "more" popup is open only while the
        // bottom drawer is open.
        Drawer.StateListener stateListener = new Drawer.StateListener() {
            @Override
            public void onOpen(Drawer d) {
                Drawer.restartTimer();
                if (d != mBottomDrawer) {
                    mBottomDrawerComposition.hide();
                }
            	setActiveDrawer(d);
                Log.d(TAG, "mActiveDrawer = " + d.toString() + " ==> " + d.getTagStr() + " opened");
                if (d == mBottomDrawer) {
                    PopupLayout more = (PopupLayout) findViewById(R.id.more);
                    more.open();
                } else {
                    PopupLayout more = (PopupLayout) findViewById(R.id.more);
                    more.close();
                }
            }

            @Override
            public void onClosed(Drawer d) {
                if (d != mBottomDrawer) {
                    mBottomDrawerComposition.show();
                }
                PopupLayout more = (PopupLayout) findViewById(R.id.more);
                more.close();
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

        // When the shared drawer idle time elapses, the active drawer closes; the bottom drawer
        // uses closeAll so its shelf closes too.
        Drawer.setOnIdleCallback(new Drawer.IdleCallback() {
            @Override
            public void onIdle() {
                Log.v(TAG, "Drawer idle period elapsed...");
                if (null != mActiveDrawer) {
                    if (mActiveDrawer == mBottomDrawer) {
                        mBottomDrawerComposition.closeAll();
                    } else {
                        mActiveDrawer.close();
                    }
                }
            }
        });

        mMenuManager = new MenuDrawerListener(this, mTopDrawer);
        mLeftDrawer.addStateListener(mMenuManager);
        mTopDrawer.addStateListener(mMenuManager);
        mBottomDrawer.addStateListener(mMenuManager);
        mRightDrawer.addStateListener(mMenuManager);

        // Move all drawers to the front:
        mLeftDrawer.bringToFront();
        mTopDrawer.bringToFront();
        mBottomDrawer.bringToFront();
        mRightDrawer.bringToFront();

        if(null != mOverlay) {
            // Refresh the overlay:
            mOverlay.invalidate();
            mOverlay.setVisibility(View.GONE);
            mOverlay.setVisibility(View.VISIBLE);
        }
    }

    private View progress;

    /**
     * Fills the credits layout once per programme with sections for writers, directors and actors.
     * Each section is a header row 24 dp high and a white text view listing names one per line;
     * sections with no names are skipped. Example: directors [A, B] give the text "A", newline,
     * "B".
     */
    public void fillCredits() {
        if (!emptyCredits && mCredits != null && mProgramme != null && !filledCredits) {
            removeProgress();
            filledCredits = true;
            emptyCredits = false;
            mCredits.removeAllViews();

            if (mProgramme.writers != null && mProgramme.writers.size() > 0) {
                TextView tvw = new TextView(getBaseContext());
                tvw.setText(L10N.getTarget("video/lbl_writer", "Scenarist"));
                tvw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tvw.setGravity(Gravity.CENTER_VERTICAL);

                TextView creditsListw = new TextView(getBaseContext());
                creditsListw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                int i = 0;
                String credits = "";
                for (String listItem: mProgramme.writers) {
                    if (i == 0) {
                        credits += listItem;
                    } else {
                        credits += "\n" + listItem;
                    }
                    i++;
                }

                creditsListw.setText(credits);
                creditsListw.setTextColor(getBaseContext().getResources().getColor(R.color.white));
                mCredits.addView(tvw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(this).dp2px(24.0F).intValue()));
                mCredits.addView(creditsListw);
            }
            if (mProgramme.directors != null && mProgramme.directors.size() > 0) {
                TextView tvd = new TextView(getBaseContext());
                tvd.setText(L10N.getTarget("video/lbl_director", "Redatelj"));
                tvd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tvd.setGravity(Gravity.CENTER_VERTICAL);

                TextView creditsListd = new TextView(getBaseContext());
                creditsListd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                int i = 0;
                String credits = "";
                for (String listItem: mProgramme.directors) {
                    if (i == 0) {
                        credits += listItem;
                    } else {
                        credits += "\n" + listItem;
                    }
                    i++;
                }

                creditsListd.setText(credits);
                creditsListd.setTextColor(getBaseContext().getResources().getColor(R.color.white));
                mCredits.addView(tvd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(this).dp2px(24.0F).intValue()));
                mCredits.addView(creditsListd);
            }
            if (mProgramme.actors != null && mProgramme.actors.size() > 0) {
                TextView tva = new TextView(getBaseContext());
                tva.setText(L10N.getTarget("video/lbl_actors", "Glumci"));
                tva.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tva.setGravity(Gravity.CENTER_VERTICAL);

                TextView creditsLista = new TextView(getBaseContext());
                creditsLista.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                int i = 0;
                String credits = "";
                for (String listItem: mProgramme.actors) {
                    if (i == 0) {
                        credits += listItem;
                    } else {
                        credits += "\n" + listItem;
                    }
                    i++;
                }

                creditsLista.setText(credits);
                creditsLista.setTextColor(getBaseContext().getResources().getColor(R.color.white));
                mCredits.addView(tva, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(this).dp2px(24.0F).intValue()));
                mCredits.addView(creditsLista);
            }
        }
    }

    /**
     * progress is the shelf's progress bar that initQuickLook stores; it is null before that and
     * after onDestroy, in which case nothing happens.
     */
    public void removeProgress(){
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void initProgrammesItem(){
        initProgrammesListForChannel(getChannelId());
    }

    public void initQuickLook(){
        initQuickLook(getChannelId());
    }

    /**
     * Refreshes the shelf for a channel: logo, current programme times, progress, description,
     * genre and credits. With timeInPast 0 it shows the live programme. Otherwise it shows the
     * programme airing at now - timeInPast, preferring catchupData when that item covers the
     * instant. With no programme, the shelf is locked and the progress bar disabled.
     */
    private void initQuickLook(long channelId) {
        final Shelf programmesListing = (Shelf) findViewById(R.id.programmes_listing);
        final ImageView channelLogo = (ImageView) programmesListing.findViewById(R.id.pl_current_programme_logo);
        final TextField currentProgrammeTitle = (TextField) programmesListing.findViewById(R.id.pl_current_programme_title);
        final TextField currentProgrammeDuration = (TextField) programmesListing.findViewById(R.id.pl_current_programme_duration);
        final TextField currentProgrammeStart = (TextField) programmesListing.findViewById(R.id.pl_current_programme_start);
        final TextField currentProgrammeEnd = (TextField) programmesListing.findViewById(R.id.pl_current_programme_end);
        final ProgressIndicator currentProgrammeProgress = (ProgressIndicator) programmesListing.findViewById(R.id.pl_current_programme_progress);
        final ImageView programmeImage = (ImageView) programmesListing.findViewById(R.id.programme_image);
        final TextField programmeDescription = (TextField) programmesListing.findViewById(R.id.programme_description);
        final ImageView programmeIcon = (ImageView) programmesListing.findViewById(R.id.programme_type_icon);
        final TextView programmeType = (TextView) programmesListing.findViewById(R.id.programme_type_label);
        final LinearLayout credits = (LinearLayout) programmesListing.findViewById(R.id.credits_layout);
        final View progress = programmesListing.findViewById(R.id.progressBar);
        final View scroller = findViewById(R.id.credits_scroll);
        scroller.setOnTouchListener(scrollListener);

        programmesListing.hardUnlock();

        UrlImageViewHelper.setUrlDrawable(channelLogo, getChannelLogo());

        if (null != EPGData.channelMap) {
            final ProgrammeItem firstProgramme;
            final Channel channel = EPGData.channelMap.get(channelId);

            // The "more" control is shown only for catch-up channels.
            if (null != more) {
                if (channel.isCatchupEnabled()) {
                    more.setVisibility(View.VISIBLE);
                } else {
                    more.setVisibility(View.GONE);
                }
            }

            if (timeInPast == 0) {
                firstProgramme = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
            } else {
                // Example: timeInPast 600 at now 10000 gives startingTime 9400, so a catchupData
                // spanning 9000 to 9600 is used as it is.
                long startingTime = (System.currentTimeMillis()/1000) - timeInPast;
                if (catchupData != null && catchupData.start <= startingTime && catchupData.stop >= startingTime) {
                    firstProgramme = catchupData;
                } else {
                    firstProgramme = Utilities.getFirstProgrammeItem(channel, timeInPast);
                }
            }

            if (null == firstProgramme) {
                currentProgrammeTitle.setText(channel.name);
                currentProgrammeDuration.setText("");
                currentProgrammeStart.setText("--:--");
                if (currentProgrammeEnd != null) {
                    currentProgrammeEnd.setText("--:--");
                }
                programmesListing.hardLock();
                currentProgrammeProgress.setPercent(0);
                currentProgrammeProgress.disable();
                if (startOver != null) {
                    startOver.setVisibility(View.INVISIBLE);
                }
            } else {
                if (startOver != null) {
                    startOver.setVisibility(View.VISIBLE);
                }
                if (channel.isCatchupEnabled()){
                    currentProgrammeProgress.enable();
                    // Releasing the seek bar maps its percentage to a time inside the programme:
                    // fromStart = progress * (stop - start) / 100. Example: a 3600 s programme at
                    // 25% gives 900 s after start. A time at or after now snaps the bar back to
                    // the live position and, in catch-up, returns to live. An earlier time plays
                    // with delay now - timeToOpen.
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
                            long currentTime = (System.currentTimeMillis()/1000);
                            long maxDiff = firstProgramme.stop - firstProgramme.start;
                            long fromStart = (long) ( (seekBar.getProgress() * maxDiff) / 100.0);
                            long timeToOpen = fromStart + firstProgramme.start;
                            if (timeToOpen >= currentTime){
                                currentProgrammeProgress
                                        .setPercent(
                                                ((float) (currentTime -
                                                        firstProgramme.start) /
                                                        (float) (maxDiff))*100);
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
                if (App.getCurrentType() == App.Type.HRT){
                    currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm") + " - " + Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
                } else {
                    currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm"));
                }

                if (currentProgrammeEnd != null) {
                    currentProgrammeEnd.setText(Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
                }

                // The bar is not moved while paused, so it does not jump with the wall clock.
                if (!videoIsPaused) {
                    float percents = firstProgramme.getProgressWithOffset(timeInPast);
                    currentProgrammeProgress.setPercent(percents);
                }

                // Duration in whole minutes, truncated: 5430 s shows as 90'.
                int durationInMinutes = (int) ((firstProgramme.stop - firstProgramme.start) / 60);
                currentProgrammeDuration.setText(durationInMinutes + "'");

                programmeDescription.setText(firstProgramme.description);

                UrlImageViewHelper.setUrlDrawable(programmeIcon, firstProgramme.getCategoryIconUrl());

                // Genres are loaded in the background when they are missing; otherwise the names
                // are set from the programme.
                if (firstProgramme.emptyGenres) {
                        new LoadGenres().execute(firstProgramme, programmeType, null, programmeIcon);
                } else {
                    programmeType.setText(FiltersHelper.getGenreNamesString(firstProgramme.genres));
                }
                // fillCredits reads these fields, so they are set before the flags are reset and
                // loading starts. When credits are already present, emptyCredits false lets
                // fillCredits run at once.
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

    /**
     * Releases the player, detaches the drawer listeners and clears catch-up state.
     * resetCatchupData also clears the static fields, so a later instance starts live.
     */
    @Override
    public void onDestroy() {
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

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

        if (null != handler){
            handler.removeCallbacks(runnable);
        }

        resetCatchupData();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (useHierarchyViewer) {
            ViewServer.get(this).setFocusedWindow(this);
        }
    }

    /**
     * Releases the player whenever the activity is hidden. Clearing created makes onStart rebuild
     * the screen, and the idle timer is stopped so no error popup appears in the background.
     */
    @Override
    protected void onStop() {
    	created = false;
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        sIdleTimer.stop();
        super.onStop();

        mLeftDrawer.close();
    }

    /**
     * When the content view has only its base child and no drawer is open, touches go straight to
     * onTouchEvent for gesture handling. Otherwise they are dispatched to the views as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (1 == Utilities.getContentView(this).getChildCount() && null == mActiveDrawer) {
            return onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Reopens the stream unless the player reports that it is playing.
     */
    void reOpenVideo() {
        if(mpAdapter.isPlaying() && mMediaPlayer.isPlaying()){
            // nothing to do
        } else {
            openVideo();
        }
    }
    
    /**
     * Starts a player that exists and is not playing, unless the user has paused it.
     */
    public void restartVideo() {
        if(mpAdapter != null && mMediaPlayer != null && !(mpAdapter.isPlaying() && mMediaPlayer.isPlaying()) && !videoIsPaused) {
            mMediaPlayer.start();
        }
    }

    /**
     * Builds the player on first use with a completion listener, or stops and resets the existing
     * one. It then attaches a fresh adapter, the current surface holder and sStreamUrl, and
     * prepares asynchronously; onPrepared leads to doPreparation.
     */
    void openVideo() {
    	stopped = false;

    	// Create media player if it does not exist:
        if (mMediaPlayer == null) {
            mMediaPlayer = new DroidMediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of a live stream the stream is reopened. At the end of catch-up
                    // playback the player stops and the play icon is shown; pausedAt stays as it
                    // is, so the pause button reopens the stream when it is 0.
                    if (!isCatchup()) {
                        openVideo();
                    } else {
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                            if (pause != null) {
                                pause.setImageResource(R.drawable.live_screen_play);
                                videoIsPaused = true;
                            }
                        }
                    }
                }
            });
        } else {
            // An existing player must be reset before setDataSource can be called again; it is
            // stopped first only when playing.
            if(mpAdapter.isPlaying() && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
        }

        mVideoErrorOverlay.setVisibility(View.GONE);

        // Create a new DroidPlayerAdapter to interact with our mediaplayer:
        try {
        	// A new adapter per open resets lastWarningTime to 0, so lag warnings are allowed
        	// again until doPreparation silences them.
        	mpAdapter = new DroidPlayerAdapter();

        	// Tell the mediaplayer to signal this object on certain events:
            ((DroidMediaPlayer)mMediaPlayer).setOnPreparedListener(mpAdapter);
            ((DroidMediaPlayer)mMediaPlayer).setOnInfoListener(mpAdapter);
            ((DroidMediaPlayer)mMediaPlayer).setOnErrorListener(mpAdapter);
            ((DroidMediaPlayer)mMediaPlayer).setOnVideoSizeChangedListener(mpAdapter);

            // Tell mediaplayer to connect to our surface view
            mMediaPlayer.setDisplay(mSurfaceHolder);
            // Load media:
            mMediaPlayer.setDataSource(sStreamUrl);
            // Prepare and start
            mMediaPlayer.prepareAsync();
            // This is reached only when every call above succeeded; if a call throws, the catch
            // shows the error popup at once. Otherwise the 25 s popup appears unless onPrepared
            // or buffering end stops the timer first.
            sIdleTimer.restart();

        } catch(Exception e) {
            e.printStackTrace();
            errorOccured();
        }
    }

    /**
     * An extra code of 0 means there is no player code to log.
     */
    private void errorOccured() {
        errorOccured(0);
    }

	/**
	 * Called with 0 by the 25 s idle timer and by a failed openVideo, and by player errors with
	 * their extra code, logged in
	 * hex (255 gives "0xff"). Only one popup is shown until it is closed. Retry reopens unless
	 * already playing. Cancel marks the player stopped, so a late onPrepared does not start it.
	 */
	private void errorOccured(int extra) {
        sIdleTimer.stop();
        if( !errorShown){
            if( 0 != extra){
                ErrorDescription error = PlaybackError.getDescription(extra);
                String errorCode = "0x" + Integer.toHexString(extra);
                Log.e(TAG, "code: " + errorCode + " [" + ((null != error) ? error.description : "Unknown error") + "]");
            }
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
                if (pause != null) {
                    pause.setImageResource(R.drawable.live_screen_play);
                    videoIsPaused = true;
                }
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
                    MainActivityOld.this.mMediaPlayer.stop();
                    stopped = true;
                    errorShown = false;
                }
            });

            errorShown = true;
        }
    }
    
    /**
     * Runs once the player is prepared. It is skipped when the user cancelled or a popup is open,
     * which leaves the player prepared but idle until a retry.
     */
    private void doPreparation() {
        if (!stopped && !errorShown) {
            mMediaPlayer.start();
            if (pause != null) {
                pause.setImageResource(R.drawable.live_screen_pause);
                videoIsPaused = false;
            }
            hideOverlay();
            sIdleTimer.stop();

            if (null != mpAdapter) {
                mpAdapter.setLastWarningTime(10); // Suppress slow-playback warnings right after start
            }

            // When the left drawer is open it is closed first, and the bottom panel opens only
            // once the drawer reports closed. The one-shot listener removes itself.
            if (mLeftDrawer.getState().equals(Drawer.State.CLOSED)) {
                showChannelInfo();
            } else {
                mLeftDrawer.addStateListener(new Drawer.StateListener() {
                    @Override
                    public void onClosed(Drawer d) {
                        showChannelInfo();
                        mLeftDrawer.removeStateListener(this);
                    }
                });

                mLeftDrawer.close();
            }
        }
    }

    private void showChannelInfo() {
        mBottomDrawerComposition.openDrawer();
    }

    /**
     * Fills the screen by cropping. Example: a 1280x800 screen (1.6) with a 16/9 channel takes the
     * height branch: height 800, width 1422, wMargin 142, so the surface gets -71 margins left and
     * right. Equal ratios return unchanged, and a ratio of 0 or the forceFullscreen setting skips
     * the method.
     */
    private void enlargeVideoSize() {
        if (0 != mChannelAspectRatio &&
            !App.getStorage().readBoolean("forceFullscreen", false)) {
            Log.i(TAG, "Enlarging video size for aspect ratio " + mChannelAspectRatio);

            isFullscreen = true;

            int newWidth;
            int newHeight;
            int hMargin = 0;
            int wMargin = 0;

            float surfRatio = ((float)mSurfaceView.getWidth())/mSurfaceView.getHeight();
            float videoRatio = mChannelAspectRatio;

            if (mChannelAspectRatio < (float)screenWidth/screenHeight) {
                newWidth = screenWidth;
                newHeight = (int) (newWidth / videoRatio);
                hMargin = newHeight - screenHeight;
            } else if (mChannelAspectRatio > (float)screenWidth/screenHeight) {
                newHeight = screenHeight;
                newWidth = (int) (newHeight * videoRatio);
                wMargin = newWidth - screenWidth;
            } else {
                return;
            }

            if (surfaceParamas == null) {
                surfaceParamas = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
            }

            if (null != surfaceParamas) {
                origVideoMargins = new ViewGroup.MarginLayoutParams(surfaceParamas);
                surfaceParamas.setMargins(-wMargin/2,-hMargin/2,-wMargin/2,-hMargin/2);

                mSurfaceHolder.setFixedSize(newWidth, newHeight);
            }
        }
    }

    /**
     * Leaves enlarged mode and refits the video through resizeVideoSize.
     */
    private void resetVideoSize() {
        if (0 != mChannelAspectRatio &&
            !App.getStorage().readBoolean("forceFullscreen", false)) {

            Log.i(TAG, "Resetting video size...");

            isFullscreen = false;
            resizeVideoSize();
        }
    }

    /**
     * Fits the video inside the screen with borders. The width is recomputed from the reported
     * height and the channel aspect ratio, or from the screen ratio when there is no ratio or
     * forceFullscreen is set. The smaller scale factor decides the size. Example: screen 1280x800,
     * height 720, ratio 16/9 gives width 1280, factors 1.0 and 1.11, so w=1280, h=720 and yPos=40.
     */
    private void resizeVideoSize(){
        int screenWidth = screenInfo.getWidth();
        int screenHeight = screenInfo.getHeight();

        Log.d(TAG, "VideoSizeChanged:" + screenWidth + ":" + screenHeight);

        // The video size is unknown until the player reports it
        if (Width == null || Height == null || Width.intValue() == 0 || Height.intValue() == 0) {
            return;
        }
        Log.d(TAG, "Video size changed: w=" + Width + " h=" + Height);
        Log.d(TAG, "Surface view size: w=" + mSurfaceView.getWidth() + " h=" + mSurfaceView.getHeight());

        if (0 != mChannelAspectRatio &&
            !App.getStorage().readBoolean("forceFullscreen", false)) {

            Width = (int) (Height.intValue() * mChannelAspectRatio);
        } else {
            Width = (screenWidth * Height.intValue()) / screenHeight;
        }

        float horizontalScaleFactor = (float) screenWidth / Width.intValue();
        float verticalScaleFactor = (float) screenHeight / Height.intValue();

        int w;
        int h;

        if (horizontalScaleFactor < verticalScaleFactor)
        { // Width is the limiting dimension
            w = screenWidth;
            h = Math.round(Height.intValue() * horizontalScaleFactor);
        } else { // Height is the limiting dimension
            w = Math.round(Width.intValue() * verticalScaleFactor);
            h = screenHeight;
        }

        Log.d(TAG, "Target video size: w=" + w + " h=" + h);
        int xPos = -(w-screenWidth)/2;
        int yPos = -(h-screenHeight)/2;

        if (surfaceParamas == null) {
            surfaceParamas = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
        }

        if (null != surfaceParamas) {
            surfaceParamas.setMargins(xPos, yPos, xPos, yPos);
            mSurfaceView.setLayoutParams(surfaceParamas);
            mSurfaceHolder.setFixedSize(w, h);
        }
    }

    /**
     * Marks the player stopped so a pending prepare does not start it, then leaves through the
     * menu home button when the layout has one.
     */
    public void finishSoft() {
        stopped = true;

        if (findViewById(R.id.menu_home_btn) != null) {
            findViewById(R.id.menu_home_btn).performClick();
        }
    }
}
