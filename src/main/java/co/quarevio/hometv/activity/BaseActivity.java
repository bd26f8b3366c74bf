/*
 * Base Android activity for the app's screens, managing a set of modal popups, a full-screen
 * loading overlay, hardware key routing and logout. Each show method wraps its popup in a
 * Runnable. The Runnable is posted to the UI thread when no popup is active and is queued
 * otherwise. removePopup detaches a popup and starts the next queued Runnable, so popups appear
 * one after another in request order. The PIN popup is the one that may also go over the active
 * purchase popup, which is hidden meanwhile. The setContentView overrides inflate through
 * LocalizedLayoutInflater, hide VOD and EPG menu entries for disabled features and raise the
 * overlay, while logout checks the stored UUID with the server before clearing session data and
 * returning to the login screen.
 */
package co.quarevio.hometv.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.LocalizedLayoutInflater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.animation.SimpleAnimatorListener;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDataCollectorManager;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponse;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.UUIDResponse;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.utilities.ViewInfo;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODPurchasePackage;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.vod.VODRatedContent;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.VODBuyPopupRadioGroup;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.VODVideoView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity implements HardwareKeysListener, SelectableActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Views register here through addInfatedViewInfo. localizeAllViews walks this list in
     * insertion order and calls localizeView on each, so a view that never registered is not
     * localized.
     */
    private List<ViewInfo> mViewInfos = new ArrayList<ViewInfo>();

    /**
     * Static, so one flag is shared by every instance of this class and its subclasses. onPause
     * clears it and onResume sets it, so it reflects whichever instance was paused or resumed
     * last.
     */
    protected static boolean visible = false;
    /**
     * Only one listener is held: setFocusChangeListener replaces it and removeFocusChangeListener
     * clears it.
     */
    private FocusChangeListener mFocusChangeListener;
    /**
     * Built on the first call to getDensity, getWidth or getHeight from the default display, and
     * reused after that.
     */
    private ScreenInfo mScreen;

    /**
     * FIFO of popup runnables waiting for the active popup to close. Show methods offer to it
     * while mActivePopup is set, and removePopup polls one entry per removal. clearPopupQueue and
     * finish drop everything pending.
     */
    private Queue<Runnable> mPopupActions = new LinkedList<Runnable>();
    /**
     * The popup counted as on screen. While it is non-null, new popups are queued instead of
     * shown. addPopupView replaces it only when the PIN popup goes over the purchase popup.
     */
    private View mActivePopup;
    /**
     * Inflated once in onCreate, tagged with a popup_type string that closePopup reads, and set to
     * null in onDestroy. The runnables reuse these views, except the info popup, which
     * InfoPopupRunnable inflates again on each showing.
     */
    private View mPopupError, mPopupPin, mPopupYesNo, mPopupInfo, mPopupGCM, mRatingPopup, mBuyPopup;
    /**
     * Inflated from the layout id passed as the "overlay-id" intent extra. When that extra is
     * absent it stays null and every overlay method does nothing.
     */
    protected View mOverlay;

    /**
     * Lifecycle marker written in onCreate, onStart, onPause and onStop, and exposed through
     * getState.
     */
    private State mState;

    /**
     * Holds the last overlay animation started. Each show or hide call overwrites it, so an
     * earlier animator keeps running but is no longer referenced here.
     */
    private AnimatorSet animator;

    public View getActivePopup() {
        return mActivePopup;
    }

    public State getState() {
        return mState;
    }

    public void clearPopupQueue() {
        mPopupActions.clear();
    }

    /**
     * True while at least one popup action is waiting in the queue.
     */
    public boolean checkPendingPopups() {
        return mPopupActions.size() > 0;
    }

    /**
     * Attaches the view as a full content view only when no popup is active, or when the PIN popup
     * goes over the active purchase popup. In every other case the call does nothing, which is why
     * the show methods queue instead. After attaching, the resize helper is created on first use
     * and reset on each later use.
     */
    public void addPopupView(View v, ViewGroup.LayoutParams params) {
        if (mActivePopup == null || (v == mPopupPin && mActivePopup == mBuyPopup)) {
            mActivePopup = v;
            addContentView(v, params);
            if (workaround == null) {
                workaround = AndroidBug5497Workaround.assistActivity(this);
            } else {
                workaround.reset(this);
            }
        }
    }

    /**
     * Created by the first successful addPopupView and reset by every later one.
     */
    AndroidBug5497Workaround workaround;

    /**
     * Detaches the view, clears mActivePopup only if it was this view, then starts the next queued
     * action, if any. A queued action is started on every non-null removal, even when the removed
     * view was not the active popup. A null argument changes nothing and leaves the queue
     * untouched.
     */
    public void removePopup(View v) {
        if (v != null) {
            ViewGroup vg = (ViewGroup) v.getParent();

            if (vg != null) {
                vg.removeView(v);
            }
            if (mActivePopup == v) {
                mActivePopup = null;
            }
            if (!mPopupActions.isEmpty()) {
                runOnUiThread(mPopupActions.poll());
            }
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // Every inflation in this activity goes through this override and so through
        // LocalizedLayoutInflater, including setContentView(int) and the popups inflated in
        // onCreate.
        return LocalizedLayoutInflater.from(this);
    }

    public void addInfatedViewInfo(ViewInfo vi) {
        mViewInfos.add(vi);
    }

    public void localizeAllViews() {
        for (ViewInfo vi : mViewInfos) {
            vi.localizeView();
        }
    }

    /**
     * The same pattern is used by every show method: post at once when no popup is active,
     * otherwise enqueue. The info popup then appears after the current popup and any earlier
     * queued ones are removed.
     */
    public void showInfo(final String content) {
        InfoPopupRunnable doShowInfo = new InfoPopupRunnable(content);

        if (mActivePopup == null) {
            runOnUiThread(doShowInfo);
        } else {
            mPopupActions.offer(doShowInfo);
        }
    }

    /**
     * A null item is ignored and the callback is never called.
     */
    public void showRating(final VODVideoItem videoItem, final RatePopupCallback callback) {
        if (videoItem != null) {
            RatingRunnable r = new RatingRunnable(videoItem, callback);
            if (mActivePopup == null) {
                runOnUiThread(r);
            } else {
                mPopupActions.offer(r);
            }
        }
    }

    /**
     * A null item is ignored. buyCallback fires only after a completed purchase, when the
     * confirmation popup is closed.
     */
    public void showBuyPopup(final VODVideoItem videoItem, final PopupCallback callback, final VODVideoView.BuyCallback buyCallback) {
        if (videoItem != null) {
            BuyRunnable r = new BuyRunnable(videoItem, callback, buyCallback);
            if (mActivePopup == null) {
                runOnUiThread(r);
            } else {
                mPopupActions.offer(r);
            }
        }
    }

    /**
     * The callback, which may be null, is called with onClose after the user dismisses the popup.
     */
    public void showError(String name, String message, ErrorPopupCallback callback) {
        ErrorPopupRunnable doShowError = new ErrorPopupRunnable(name, message, callback);

        if (mActivePopup == null) {
            runOnUiThread(doShowError);
        } else {
            mPopupActions.offer(doShowError);
        }
    }

    /**
     * Convenience form without a close callback.
     */
    public void showError(String name, String message) {
        showError(name, message, null);
    }

    /**
     * Queued and shown like an error popup. The message is split into spaced groups by
     * GCMPopupRunnable before display.
     */
    public void showGCMPopup(String name, String message, ErrorPopupCallback callback) {
        GCMPopupRunnable doShowGCMPopup = new GCMPopupRunnable(name, message, callback);

        if (mActivePopup == null) {
            runOnUiThread(doShowGCMPopup);
        } else {
            mPopupActions.offer(doShowGCMPopup);
        }
    }

    public void showGCMPopup(String name, String message) {
        showGCMPopup(name, message, null);
    }

    public void showYesNo(String name, String message, PopupCallback callback) {
        showYesNo(name, message, null, null, callback);
    }

    /**
     * Null or empty button labels keep the buttons' current text (see YesNoPopupRunnable).
     */
    public void showYesNo(String name, String message, String leftBtn, String rightBtn, PopupCallback callback) {
        // Drops a repeat: if the yes/no popup is already active and showing exactly this message,
        // the request is neither shown nor queued. A different title or different buttons with the
        // same message are dropped too.
        if (mActivePopup != null && mActivePopup == mPopupYesNo) {
            View errorPopup = mActivePopup.findViewById(R.id.popup_error);

            if (errorPopup != null && errorPopup instanceof TextView) {
                if (message != null && message.equals(((TextView) errorPopup).getText())) {
                    return;
                }
            }
        }

        YesNoPopupRunnable doShowYesNo = new YesNoPopupRunnable(name, message, leftBtn, rightBtn, callback);

        if (mActivePopup == null) {
            runOnUiThread(doShowYesNo);
        } else {
            if (mPopupActions == null) {
                mPopupActions = new LinkedList<Runnable>();
            }
            mPopupActions.offer(doShowYesNo);
        }
    }

    /**
     * Asks for the parental PIN only when needed. If a PIN was accepted earlier or the user rating
     * allows both the programme and the channel rating, onSuccess runs synchronously and true is
     * returned. Otherwise the PIN popup is shown or queued and false is returned, and the outcome
     * then arrives only through the callback. A retry count of zero or less becomes 5.
     */
    public boolean enterPin(int maxRetriesAllowed, String programmeRating, String channelRating, PopupCallback callback) {
        if (maxRetriesAllowed <= 0) {
            maxRetriesAllowed = 5;
        }

        String userRating = JustData.getRating();

        if (JustData.isPinEntered() || (Utilities.allowRating(userRating, programmeRating)
                && Utilities.allowRating(userRating, channelRating))) {
            if (callback != null) {
                callback.onSuccess();
            }
            return true;
        } else {
            EnterPinRunnable doShowPinPopup = new EnterPinRunnable(maxRetriesAllowed, callback);

            if (mActivePopup == null) {
                runOnUiThread(doShowPinPopup);
            } else {
                mPopupActions.offer(doShowPinPopup);
            }
            return false;
        }
    }

    /**
     * Integer form of the same check: the PIN is skipped when the user rating is at least both
     * ratings. A user rating of 16 against programme 12 and channel 16 passes with no popup.
     * Programme 18 instead shows or queues the popup and returns false.
     */
    public boolean enterPinInt(int maxRetriesAllowed, int programmeRating, int channelRating, PopupCallback callback) {
        if (maxRetriesAllowed <= 0) {
            maxRetriesAllowed = 5;
        }

        int userRating = JustData.getRatingInt();

        if (JustData.isPinEntered() || (userRating >= programmeRating
                && userRating >= channelRating)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return true;
        } else {
            EnterPinRunnable doShowPinPopup = new EnterPinRunnable(maxRetriesAllowed, callback);

            if (mActivePopup == null) {
                runOnUiThread(doShowPinPopup);
            } else {
                mPopupActions.offer(doShowPinPopup);
            }
            return false;
        }
    }

    /**
     * Always asks and, on success, marks the parental PIN as entered (storePin true, parental
     * PIN).
     */
    public void enterPin(int maxRetriesAllowed, PopupCallback callback) {
        enterPin(maxRetriesAllowed, callback, true);
    }

    /**
     * Always asks for the parental PIN; storePin decides whether the result is remembered.
     */
    public void enterPin(int maxRetriesAllowed, PopupCallback callback, boolean storePin) {
        enterPin(maxRetriesAllowed, callback, storePin, false);
    }

    /**
     * Unlike the rating-based overloads, this one always asks. usePurchasePin picks the purchase
     * PIN instead of the parental one. storePin makes a correct entry persist the flag and
     * exhausted tries clear it. The popup is posted at once while the purchase popup is active,
     * because addPopupView accepts the PIN popup over it.
     */
    public void enterPin(int maxRetriesAllowed, PopupCallback callback, boolean storePin, boolean usePurchasePin) {
        if (maxRetriesAllowed <= 0) {
            maxRetriesAllowed = 5;
        }

        EnterPinRunnable doShowPinPopup = new EnterPinRunnable(maxRetriesAllowed, callback, storePin, usePurchasePin);

        if (mActivePopup == null || (mBuyPopup != null && mActivePopup == mBuyPopup)) {
            runOnUiThread(doShowPinPopup);
        } else {
            mPopupActions.offer(doShowPinPopup);
        }
    }

    /**
     * Set by the showOverlay methods and cleared by removeOverlay and hideOverlay. It records the
     * last request, not whether the overlay view is attached.
     */
    private boolean overlayVisible = false;

    public void showOverlay() {
        showOverlay(null);
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * With a popup active, the overlay is not attached: only on MainActivity, and only with a URL,
     * is the logo loaded and faded in. With no popup active, pending popups are dropped, the
     * overlay is attached once at full screen, an optional logo URL is loaded and animated, and
     * the loader group fades in. The overlay is set VISIBLE when that fade starts, which also
     * reverses an earlier hideOverlay that left it GONE.
     */
    public void showOverlay(String url) {
        if (mOverlay != null) {
            overlayVisible = true;
            if (mActivePopup != null) {
                if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
                    if (url != null) {
                        final ImageView imageLoader = (ImageView) mOverlay.findViewById(R.id.logo_loader);
                        if (imageLoader != null) {
                            UrlImageViewHelper.setUrlDrawable(imageLoader, url);

                            animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_show);
                            animator.setTarget(imageLoader);
                            animator.start();
                        }
                    }
                }
            } else {
                clearPopupQueue();
                removePopup(getActivePopup());
                // After hideOverlay the view is still attached, only GONE. Adding it again would
                // throw, because an Android view can have only one parent.
                if (mOverlay.getParent() == null) {
                    addContentView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (url != null) {
                    final ImageView imageLoader = (ImageView) mOverlay.findViewById(R.id.logo_loader);
                    UrlImageViewHelper.setUrlDrawable(imageLoader, url);

                    animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_show);
                    animator.setTarget(imageLoader);
                    animator.start();
                }

                // This second animator replaces the logo animator in the field. The logo fade
                // started above still runs.
                animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_0_1);
                animator.setTarget(mOverlay.findViewById(R.id.loader_group));
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (mOverlay != null) {
                            mOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Same sequence as the URL form, but it takes a drawable resource and does not wait for an
     * active popup; it closes one instead. The logo view is used without a null check, so the
     * overlay layout has to contain logo_loader.
     */
    public void showOverlay(int resource) {
        if (mOverlay != null) {
            overlayVisible = true;

            // The queue is cleared before the active popup is removed. Otherwise removePopup would
            // start the next queued popup on top of the overlay.
            clearPopupQueue();
            removePopup(getActivePopup());
            if (mOverlay.getParent() == null) {
                addContentView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            final ImageView imageLoader = (ImageView) mOverlay.findViewById(R.id.logo_loader);
            imageLoader.setImageDrawable(getResources().getDrawable(resource));

            animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_show);
            animator.setTarget(imageLoader);
            animator.start();

            animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_0_1);
            animator.setTarget(mOverlay.findViewById(R.id.loader_group));
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mOverlay != null) {
                        mOverlay.setVisibility(View.VISIBLE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Detaches the overlay at once, with no animation. The error, GCM, yes/no and info runnables
     * call this before showing, so their popup is not covered.
     */
    public void removeOverlay() {
        overlayVisible = false;
        if (mOverlay != null) {
            ViewGroup vg = (ViewGroup) mOverlay.getParent();

            if (vg != null) {
                vg.removeView(mOverlay);
            }
        }
    }

    /**
     * Fades the logo and loader group out and sets the overlay GONE when the fade ends, but leaves
     * it attached. A later showOverlay skips re-adding it and makes it VISIBLE again when its own
     * fade starts.
     */
    public void hideOverlay() {
        overlayVisible = false;
        if (mOverlay != null) {
            final ImageView imageLoader = (ImageView) mOverlay.findViewById(R.id.logo_loader);
            if (imageLoader != null) {
                animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_close);
                animator.setTarget(imageLoader);
                animator.start();
            }

            animator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_1_0);
            animator.setTarget(mOverlay.findViewById(R.id.loader_group));
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOverlay != null) {
                        mOverlay.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Inflates through the localized inflater and hands the view to the platform. It then hides
     * the menu entries of disabled features and raises the loading overlay, so each screen starts
     * covered until it hides or removes the overlay. The removals run after super.setContentView
     * because they look up views in the new content.
     */
    @Override
    public void setContentView(int layoutResID) {
        View contentView = getLayoutInflater().inflate(layoutResID, null);

        super.setContentView(contentView);
        if (!App.isVodActive())
            removeVOD();
        if (!App.isEpgActive()) {
            removeEPG();
        }
        showOverlay();
    }

    /**
     * Same follow-up steps for a view that is already built. The view is not inflated again here.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (!App.isVodActive())
            removeVOD();
        if (!App.isEpgActive()) {
            removeEPG();
        }
        showOverlay();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (!App.isVodActive())
            removeVOD();
        if (!App.isEpgActive()) {
            removeEPG();
        }
        showOverlay();
    }

    /**
     * Any of these lookups can return null when the current layout has no such menu item, so each
     * one is checked. GONE, not INVISIBLE, so the remaining menu items close up.
     */
    protected void removeVOD() {
        View vodDivider = findViewById(R.id.vod_btn_divider);
        if (vodDivider != null) {
            vodDivider.setVisibility(View.GONE);
        }
        View vodTextView = findViewById(R.id.vod_btn);
        if (vodTextView != null) {
            vodTextView.setVisibility(View.GONE);
        }
        View aodButton = findViewById(R.id.aod_btn);
        if (aodButton != null) {
            aodButton.setVisibility(View.GONE);
        }
        View aodDivider = findViewById(R.id.aod_btn_divider);
        if (aodDivider != null) {
            aodDivider.setVisibility(View.GONE);
        }
    }

    /**
     * EPG counterpart of removeVOD, with the same null checks.
     */
    protected void removeEPG() {
        View epgDivider = findViewById(R.id.epg_btn_divider);
        if (epgDivider != null) {
            epgDivider.setVisibility(View.GONE);
        }
        View epgTextView = findViewById(R.id.menu_epg_btn);
        if (epgTextView != null) {
            epgTextView.setVisibility(View.GONE);
        }

    }

    /**
     * All popups and the optional overlay are inflated and tagged before super.onCreate is called.
     * A subclass that calls showError or showOverlay after its own super.onCreate call therefore
     * finds them ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mState = State.CREATED;

        // Uncaught exceptions on the calling thread, the main thread during onCreate, go to the
        // application object.
        Thread.currentThread().setUncaughtExceptionHandler(App.getSelf());

        // -1 means the extra is absent. Any other value is taken as a layout id and inflated as
        // this activity's overlay.
        int id = getIntent().getIntExtra("overlay-id", -1);
        if (id != -1) {
            mOverlay = getLayoutInflater().inflate(id, null);
        }

        LayoutInflater inflater = getLayoutInflater();

        mPopupError = inflater.inflate(R.layout.popup_error, null);
        // closePopup compares this tag: "info", "buy" and "rating" popups close on Back, while
        // "error", "gcm", "pin" and "yes-no" stay open.
        mPopupError.setTag(R.id.popup_type, "error");

        mPopupGCM = inflater.inflate(R.layout.popup_gcm, null);
        mPopupGCM.setTag(R.id.popup_type, "gcm");

        mPopupPin = inflater.inflate(R.layout.popup_pin, null);
        mPopupPin.setTag(R.id.popup_type, "pin");

        mPopupYesNo = inflater.inflate(R.layout.popup_yesno, null);
        mPopupYesNo.setTag(R.id.popup_type, "yes-no");

        mPopupInfo = inflater.inflate(R.layout.popup_info, null);
        mPopupInfo.setTag(R.id.popup_type, "info");

        mRatingPopup = inflater.inflate(R.layout.popup_rating, null);
        mRatingPopup.setTag(R.id.popup_type, "rating");

        mBuyPopup = inflater.inflate(R.layout.popup_buy, null);
        mBuyPopup.setTag(R.id.popup_type, "buy");

            // Registers the connection listener once per process: the first activity created
            // clears the shared flag, and later activities skip this block.
            if (JustData.networkListenerInactive){
                setupNetworkListener();
                JustData.networkListenerInactive = false;
            }
        super.onCreate(savedInstanceState);
    }

    /**
     * On every connectivity change the REST clients are reinitialized. A change to NO_CONNECTION
     * also requests an error popup. The current activity is then sent to the login screen and
     * finished, whatever the new status is, and exceptions from that redirect are ignored.
     */
    private void setupNetworkListener(){
        Log.d("Testing network", "This is called");
        Network.setConnectionStatusListener(getBaseContext(), new Network.ConnectionStatusListener() {
            @Override
            public void onStatusChanged(Network.ConnectionStatus oldConnectionStatus, Network.ConnectionStatus newConnectionStatus, String connectionData) {
                SpectarRestClient.reinitClients();
                if (newConnectionStatus == Network.ConnectionStatus.NO_CONNECTION) {
                    showError(
                            L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                            L10N.getTarget("messages/lbl_error_no_internet_connection", "Nema aktivne veze prema internetu. Molimo provjerite internet postavke i pokušajte ponovno.")
                    );
                }

                // Works on App.getCurrentActivity(), which may be a different activity from the
                // one that registered the listener, since registration happens only once per
                // process.
                try {
                    App.getCurrentActivity().redirectLogin();
                    App.getCurrentActivity().finish();
                } catch (Exception ex) {
                    // Best effort
                }

                Log.d("network", "network status changed to " + newConnectionStatus);
            }
        });

    }

    /**
     * Clears pending popups first and then removes the active one, so nothing queued is started by
     * that removal. It logs out directly when users are not kept logged in. Otherwise it asks with
     * a yes/no popup and logs out only on the left button; the other button does nothing.
     */
    public void terminate() {
        clearPopupQueue();
        removePopup(mActivePopup);

        if (!App.keepUserLoggedIn) {
            logout();
        } else {
            showYesNo("Upozorenje", "Zbog grešaka u komunikaciji s udaljenim poslužiteljem aplikacija nije u mogućnosti nastaviti s radom. " +
                    "Želite li se odjaviti i pokušati s drugim profilom?", "Da", "Ne", new PopupCallback() {
                @Override
                public void onSuccess() {
                    logout();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Starts the login screen from the application context and finishes this activity.
     */
    public void redirectLogin() {
        Intent intentLogin = new Intent(App.getContext(), LoginActivity.class);
        startActivity(intentLogin);
        finish();
    }

    /**
     * Clearing first means a later removePopup on this finishing activity starts no queued popup.
     */
    public void finish() {
        clearPopupQueue();
        super.finish();
    }

    /**
     * The info popup's WebView is destroyed after super.onDestroy. All popup and overlay
     * references are then dropped. The error, GCM, PIN, yes/no and info runnables check their view
     * for null, so any of them run later does nothing.
     */
    @Override
    protected void onDestroy() {
        Log.d("Activity", "onDestroy");

        super.onDestroy();

        if (mPopupInfo != null && mPopupInfo.findViewById(R.id.infoTxt) != null)
            ((WebView) mPopupInfo.findViewById(R.id.infoTxt)).destroy();

        mPopupError = null;
        mPopupPin = null;
        mPopupYesNo = null;
        mPopupInfo = null;
        mPopupGCM = null;
        mRatingPopup = null;
        mBuyPopup = null;
        mOverlay = null;
    }

    @Override
    protected void onStart() {
        mState = State.RUNNING;
        super.onStart();
    }

    @Override
    protected void onStop() {
        mState = State.STOPPED;

        super.onStop();

        Log.d("Activity", "onStop");
    }

    @Override
    protected void onPause() {
        // Besides the lifecycle marker, this clears the static visibility flag shared by every
        // instance.
        mState = State.PAUSED;

        Log.d("Activity", "onPause");

        super.onPause();
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("Activity", "onResume");

        setVisible(true);
    }

    /**
     * Window focus changes are passed only to the registered listener; with none set, nothing
     * happens.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mFocusChangeListener != null) {
            if (hasFocus) {
                mFocusChangeListener.onFocused(this);
            } else {
                mFocusChangeListener.onFocusLost(this);
            }
        }
    }

    public void setFocusChangeListener(FocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    /**
     * Overrides Activity.setVisible without calling super, so it only records the static flag and
     * does not show or hide the window.
     */
    public void setVisible(boolean visibility) {
        visible = visibility;
    }

    public boolean isVisible() {
        return visible;
    }

    public void removeFocusChangeListener() {
        mFocusChangeListener = null;
    }

    /**
     * Replays Back through onKeyDown with a null KeyEvent, so a programmatic back takes the same
     * popup and navigation chain as the hardware key.
     */
    public boolean performActionBack() {
        return onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    public boolean performActionMenu() {
        return onKeyDown(KeyEvent.KEYCODE_MENU, null);
    }

    /**
     * Subclass hook in the Back chain, tried after onBackKeyPressed. Returning true ends the
     * chain.
     */
    public boolean goBack() {
        return false;
    }

    /**
     * Menu and Search are consumed whenever a popup is active, so the screen below does not react;
     * otherwise the subclass hook and then the platform may handle them. Back tries closePopup,
     * onBackKeyPressed, goBack, ActivityManager's goBack2Start and finally the platform, stopping
     * at the first that returns true. An exception in any step is logged and the key goes to the
     * platform handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                try {
                    if (!(mActivePopup == null && !onMenuKeyPressed() &&
                            !super.onKeyDown(keyCode, event))) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    Log.d("BaseActivity", "error", e);
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_BACK:
                try {
                    // Short-circuit order: an active popup absorbs Back before any screen or
                    // navigation logic runs.
                    if (!(closePopup() ||
                            onBackKeyPressed() ||
                            goBack() ||
                            ActivityManager.getInstance(this).goBack2Start() ||
                            super.onKeyDown(keyCode, event))) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    Log.d("BaseActivity", "error", e);
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_SEARCH:
                try {
                    if (!(mActivePopup == null && !onSearchKeyPressed() &&
                            !super.onKeyDown(keyCode, event))) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    Log.d("BaseActivity", "error", e);
                }
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuKeyPressed() {
        return false;
    }

    /**
     * Returns true whenever a popup is active, but removes only info, buy and rating popups.
     * Error, GCM, PIN and yes/no popups stay open and still absorb Back, so a Back press shows no
     * change while they are up.
     */
    public boolean closePopup() {
        if (mActivePopup == null) {
            return false;
        } else {
            if (mActivePopup.getTag(R.id.popup_type).equals("info")
                    || mActivePopup.getTag(R.id.popup_type).equals("buy")
                    || mActivePopup.getTag(R.id.popup_type).equals("rating")) {
                removePopup(mActivePopup);
            }
            return true;
        }
    }

    /**
     * A long press of Back goes to onBackKeyHold; every other key uses the platform default.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK ? onBackKeyHold() : super.onKeyLongPress(keyCode, event));
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public boolean onBackKeyHold() {
        return false;
    }

    @Override
    public boolean onSearchKeyPressed() {
        return false;
    }

    /**
     * Writes the app version in parentheses into the ver_box field, found through the selector
     * menu's parent, when that field exists.
     */
    private void echoVersionData(SelectorMenu selectorMenu) {
        TextField version_holder = (TextField) ((ViewGroup) selectorMenu.getParent()).findViewById(R.id.ver_box);
        if (version_holder != null) {
            version_holder.setText("(" + App.getVersion() + ")");
        }
    }

    /**
     * Marks this screen as selected in the menu and hands menu selection to ActivityManager. A
     * screen with no id in ActivityManager, or a null menu, gets no setup at all.
     */
    @Override
    public void setupActivitySelector(SelectorMenu selectorMenu) {
        Integer id = ActivityManager.getActivityId(this);

        if (id == null || selectorMenu == null) {
            return;
        }
        selectorMenu.performSelect(id);
        selectorMenu.setSelectionListener(ActivityManager.getInstance(this));


            View scaleButton = selectorMenu.findViewById(R.id.menu_scale_btn);

            // The scale button shows only on MainActivity, and only while the stored
            // forceFullscreen flag is false (false when unset). Everywhere else it is hidden.
            if (getClass() == MainActivity.class && !App.getStorage().readBoolean("forceFullscreen", false)) {
                scaleButton.setVisibility(View.VISIBLE);
            } else {
                scaleButton.setVisibility(View.GONE);
            }
            View logoutBtn = selectorMenu.findViewById(R.id.menu_logout_btn);
            // Logout asks for confirmation first; the cancel button does nothing.
            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showYesNo(
                            L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"),
                            L10N.getTarget("settings_user/lbl_logout_confirmation", "Jeste li sigurni da se želite odjaviti?"),
                            L10N.getTarget("settings_user/lbl_logout_confirmation_title", "Odjava"),
                            L10N.getTarget("messages/lbl_client_identify_network_error_btn_cancel", "Odustani"),
                            new PopupCallback() {
                                @Override
                                public void onSuccess() {
                                    logout();
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                }
            });

    }

    /**
     * One instance per PIN request. count starts at maxRetriesAllowed and drops by one on each
     * wrong entry; at zero the popup closes with a failure. With 3 allowed tries, the third wrong
     * PIN ends the request.
     */
    private class EnterPinRunnable implements Runnable {
        int maxRetriesAllowed;

        private EditText enteredPin;
        private TextView name;
        int count;
        private String pin;

        /**
         * storePin: a correct parental PIN persists the pinEntered flag, and running out of tries
         * clears it. purchasePin: picks which stored PIN the entry is compared with.
         */
        private final boolean storePin;
        private final boolean purchasePin;

        PopupCallback callback;

        /**
         * The two shorter constructors default to remembering the result and checking the parental
         * PIN.
         */
        private EnterPinRunnable(int maxRetriesAllowed, PopupCallback callback) {
            this.callback = callback;
            this.maxRetriesAllowed = maxRetriesAllowed;

            storePin = true;
            purchasePin = false;
            count = maxRetriesAllowed;
        }

        private EnterPinRunnable(int maxRetriesAllowed, PopupCallback callback, boolean storePin) {
            this.callback = callback;
            this.maxRetriesAllowed = maxRetriesAllowed;

            this.storePin = storePin;
            purchasePin = false;
            count = maxRetriesAllowed;
        }

        private EnterPinRunnable(int maxRetriesAllowed, PopupCallback callback, boolean storePin, boolean purchasePin) {
            this.callback = callback;
            this.maxRetriesAllowed = maxRetriesAllowed;

            this.storePin = storePin;
            this.purchasePin = purchasePin;
            count = maxRetriesAllowed;
        }

        /**
         * Hides the purchase popup if it is showing, so only the PIN popup is visible. Cancel,
         * success and exhausted tries each make it VISIBLE again. Nothing happens once onDestroy
         * has cleared mPopupPin.
         */
        public void run() {
            if (mPopupPin != null) {
                if (mBuyPopup != null && mBuyPopup.isShown()) {
                    mBuyPopup.setVisibility(View.GONE);
                }
                // Accepted even while the purchase popup is active; the PIN popup then becomes the
                // active one.
                addPopupView(mPopupPin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The cached PINs are used only when both are already in JustData. Otherwise the
                // one this request needs is read from storage and cached.
                if (JustData.pin != null && JustData.purchasePin != null) {
                    if (!purchasePin)
                        pin = JustData.pin;
                    else
                        pin = JustData.purchasePin;
                } else {
                    if (!purchasePin)
                        pin = JustData.pin = App.getStorage().readString("pin", "");
                    else
                        pin = JustData.purchasePin = App.getStorage().readString("purchasePin", "");
                }

                name = (TextView) mPopupPin.findViewById(R.id.popup_name);
                enteredPin = (EditText) mPopupPin.findViewById(R.id.popup_pin);

                // The same view is reused for every request, so each run resets the title and
                // clears the field.
                name.setText(L10N.getTarget("messages/lbl_parental_control_title", "Molimo unesite pin!"));
                enteredPin.setText("");
                enteredPin.requestFocus();

                // Forces the soft keyboard up for the PIN field.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // Done, Search, or a hardware Enter key-down submits the PIN just like the enter
                // button. Other actions return false and get default handling.
                enteredPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null &&
                                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            performClick();
                            return true;
                        }
                        return false;
                    }
                });

                // Cancel closes the PIN popup, shows the purchase popup again, dismisses the
                // keyboard and reports failure. The pinEntered flag is left as it was.
                mPopupPin.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removePopup(mPopupPin);
                        if (mBuyPopup != null) {
                            mBuyPopup.setVisibility(View.VISIBLE);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        hideKeyboard();

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });

                // These listeners are set again on each run because the view is shared, so only
                // the latest request's callback and state receive the clicks.
                mPopupPin.findViewById(R.id.popup_enter).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        performClick();
                    }
                });

            }

        }

        /**
         * Compares the field with the PIN loaded in run. A match closes the popup, restores the
         * purchase popup, records pinEntered for a stored parental check, calls onSuccess and
         * hides the keyboard. A mismatch clears the field and counts down. At zero it closes the
         * popup, restores the purchase popup, clears pinEntered when storePin is set, reports
         * onFailure and requests an error popup naming the allowed count.
         */
        private void performClick() {
            if (enteredPin.getText() != null) {
                if (enteredPin.getText().toString().equals(pin)) {
                    //Password entered OK
                    name.setText(L10N.getTarget("messages/lbl_parental_control_pin_ok", "Ispravan Pin"));
                    // Removing the popup first also starts the next queued popup, before the
                    // callback runs.
                    removePopup(mPopupPin);

                    if (mBuyPopup != null) {
                        mBuyPopup.setVisibility(View.VISIBLE);
                    }

                    // A purchase PIN never marks the session as PIN-verified, so it does not let
                    // the rating-based enterPin checks skip the prompt.
                    if (storePin && !purchasePin) {
                        App.getStorage().storeBoolean("pinEntered", true);
                        JustData.pinEntered = true;
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    hideKeyboard();
                } else {
                    //Password incorrect
                    name.setText(L10N.getTarget("messages/lbl_parental_control_wrong_pin", "Pogrešan Pin"));
                    enteredPin.setText("");
                    count--;
                    if (count == 0) {
                        removePopup(mPopupPin);
                        if (mBuyPopup != null) {
                            mBuyPopup.setVisibility(View.VISIBLE);
                        }
                        // Depends on storePin alone: with storePin set, both the stored and the
                        // in-memory flag are reset for either PIN kind.
                        if (storePin) {
                            App.getStorage().storeBoolean("pinEntered", false);
                            JustData.pinEntered = false;
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                        // If removePopup has just started a queued popup, this error waits in the
                        // queue behind it.
                        showError(
                                L10N.getTarget("messages/lbl_parental_control_quota_exceeded", "Previše pokušaja"),
                                L10N.getTarget("messages/lbl_parental_control_error_a", "Unijeli ste pogrešan pin preko ") + " " + maxRetriesAllowed + " " + L10N.getTarget("messages/lbl_parental_control_error_b", " puta. Pokušajte opet kasnije.")
                        );
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        hideKeyboard();
                    }
                }
            }
        }
    }

    /**
     * Callback for the single-button error and GCM popups. It runs after the popup has been
     * removed.
     */
    public interface ErrorPopupCallback {
        void onClose();
    }

    /**
     * onSuccess receives the server's grade doubled and capped at 10.
     */
    public interface RatePopupCallback {
        void onSuccess(float grade);

        void onFailure();
    }

    /**
     * Two-outcome callback used by the yes/no, PIN and purchase popups.
     */
    public interface PopupCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Holds the title, message, optional button labels and callback for one yes/no request until
     * it runs.
     */
    private class YesNoPopupRunnable implements Runnable {
        private String name;
        public String message;
        private String leftBtn;
        private String rightBtn;
        private PopupCallback callback;

        private YesNoPopupRunnable(String name, String message, String leftBtn, String rightBtn, PopupCallback callback) {
            this.name = name;
            this.message = message;
            this.leftBtn = leftBtn;
            this.rightBtn = rightBtn;
            this.callback = callback;
        }

        /**
         * The overlay is removed first so the dialog is not hidden behind it. While the view is
         * still attached from an earlier showing, this run changes nothing.
         */
        public void run() {
            removeOverlay();
            if (mPopupYesNo != null && mPopupYesNo.getParent() == null) {
                addPopupView(mPopupYesNo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ViewGroup vg = (ViewGroup) mPopupYesNo.getParent();

                TextView okBtn = (TextView) vg.findViewById(R.id.popup_enter);
                TextView cancelBtn = (TextView) vg.findViewById(R.id.popup_cancel);

                ((TextView) vg.findViewById(R.id.popup_name)).setText(name);
                ((TextView) vg.findViewById(R.id.popup_error)).setText(message);

                // Custom labels are applied only when both are non-null and non-empty. Otherwise
                // the buttons keep whatever text they last had, because the view is reused.
                if (leftBtn != null && rightBtn != null) {
                    if (leftBtn.length() > 0 && rightBtn.length() > 0) {
                        okBtn.setText(leftBtn);
                        cancelBtn.setText(rightBtn);
                    }
                }

                // Both buttons remove the popup before calling back, so the next queued popup has
                // already started when the callback runs.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePopup(mPopupYesNo);

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePopup(mPopupYesNo);

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        }
    }

    /**
     * Single-button popup built like the error popup, except that its message is first split into
     * groups separated by spaces.
     */
    private class GCMPopupRunnable implements Runnable {
        private String name;
        private String message;

        private ErrorPopupCallback callback;

        private GCMPopupRunnable(String name, String message, ErrorPopupCallback callback) {
            this.name = name;
            this.message = formatRegistrationID(message, 16);
            this.callback = callback;
        }

        /**
         * Inserts two spaces after each group so a long unbroken string gets break points. Trace
         * with width 16 and a 40-character message: spaces go in at 16, index becomes 17 + 16 =
         * 33; spaces go in at 33, index becomes 50, past the new length 44. The result holds
         * groups of 16, 15 and 9 original characters. A message of 16 characters or fewer comes
         * back unchanged.
         */
        private String formatRegistrationID(String message, int width) {
            StringBuilder formatMessage = new StringBuilder(message);
            int index = width;
            while (index < formatMessage.length()) {
                formatMessage.insert(index++, "  ");
                index += width;
            }
            return formatMessage.toString();
        }

        /**
         * Shown only when the view is not attached. Its single button removes it, which may start
         * the next queued popup, and then calls onClose.
         */
        public void run() {
            if (mPopupGCM != null) {
                removeOverlay();
                if (mPopupGCM.getParent() == null) {
                    addPopupView(mPopupGCM, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ViewGroup vg = (ViewGroup) mPopupGCM.getParent();

                    ((TextView) vg.findViewById(R.id.popup_name)).setText(name);
                    ((TextView) vg.findViewById(R.id.popup_error)).setText(message);

                    vg.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removePopup(mPopupGCM);
                            if (callback != null) {
                                callback.onClose();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Single-button error popup. Closing it removes the view, which may start the next queued
     * popup, and then onClose runs.
     */
    private class ErrorPopupRunnable implements Runnable {
        private String name;
        private String message;

        private ErrorPopupCallback callback;

        private ErrorPopupRunnable(String name, String message, ErrorPopupCallback callback) {
            this.name = name;
            this.message = message;
            this.callback = callback;
        }

        /**
         * Skips the run when onDestroy has cleared the view, and leaves the popup untouched when
         * it is already attached.
         */
        public void run() {
            if (mPopupError != null) {
                removeOverlay();
                if (mPopupError.getParent() == null) {
                    addPopupView(mPopupError, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ViewGroup vg = (ViewGroup) mPopupError.getParent();

                    if (vg != null) {
                        ((TextView) vg.findViewById(R.id.popup_name)).setText(name);
                        ((TextView) vg.findViewById(R.id.popup_error)).setText(message);

                        vg.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removePopup(mPopupError);
                                if (callback != null) {
                                    callback.onClose();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Purchase dialog for one video. It loads purchase options from the server into a radio list
     * and remembers the chosen offer. On buy it asks for the purchase PIN and then sends the
     * purchase request.
     */
    private class BuyRunnable implements Runnable {
        PopupCallback callback;
        VODVideoItem videoItem;
        VODVideoView.BuyCallback buyCallback;

        private BuyRunnable(VODVideoItem videoItem, PopupCallback callback, VODVideoView.BuyCallback buyCallback) {
            this.callback = callback;
            this.videoItem = videoItem;
            this.buyCallback = buyCallback;
        }

        /**
         * Id of the chosen offer. It stays null until a radio option is checked, and the buy
         * button ignores clicks until then.
         */
        String offerS;

        public void run() {
            // addPopupView ignores this if another popup is active. The runnable is executed only
            // when none is, either directly or from the queue after a removal.
            addPopupView(mBuyPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Log.d("VOD_PURCHASE", videoItem.getName());
            Log.d("VOD_PURCHASE", videoItem.getTitle());
            Log.d("VOD_PURCHASE", String.valueOf(videoItem.getId()));

            ViewGroup vg = (ViewGroup) mBuyPopup.getParent();

            final TextView buyText = (TextView) vg.findViewById(R.id.buy_popup_buy);
            final ScrollView ratingGroup = (ScrollView) vg.findViewById(R.id.buy_popup_scroll);
            View cancel = vg.findViewById(R.id.buy_popup_cancel);

            final View loaderView = vg.findViewById(R.id.buy_popup_loader);

            // Resets the reused view: loader shown, old options removed, and a zero price on the
            // buy label until an offer is picked.
            loaderView.setVisibility(View.VISIBLE);
            ratingGroup.removeAllViews();
            buyText.setText(String.format("Kupi (0.00 %s)", AppData.currency));

            // The request is asynchronous. The cancel and buy listeners below are attached at
            // once, before any options arrive.
            Services.getPurchaseOptionsByVideoID(videoItem.getId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The loader is hidden as soon as a successful response arrives, before the
                    // packages are parsed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderView.setVisibility(View.GONE);
                        }
                    });

                    // The packages array is serialized back to text and parsed by Gson into a list
                    // of VODPurchasePackage.
                    JSONArray packages = response.optJSONArray("packages");

                    ArrayList<VODPurchasePackage> purchasePackages = Services.getGson().fromJson(packages.toString(), new TypeToken<ArrayList<VODPurchasePackage>>() {
                    }.getType());

                    for (VODPurchasePackage vodPurchase : purchasePackages) {
                        Log.d("VOD_PURCHASE", vodPurchase.getName());
                    }

                    // Each radio button carries its offer as the view tag. Checking one stores the
                    // offer id and puts its price on the buy label; a price of 2.99 gives "Kupi
                    // (2.99 " + currency + ")".
                    new VODBuyPopupRadioGroup(BaseActivity.this, ratingGroup, purchasePackages, new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            VODPurchasePackage.VODPurchaseOffer offer = (VODPurchasePackage.VODPurchaseOffer) group.findViewById(checkedId).getTag();
                            if (offer != null) {
                                offerS = offer.getOffer();
                                buyText.setText("Kupi (" + offer.getPrice() + " " + AppData.currency + ")");
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    // Closing first clears mActivePopup, so the error can show at once instead of
                    // waiting behind the purchase dialog.
                    removePopup(mBuyPopup);
                    showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"), content);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePopup(mBuyPopup);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });

            buyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Buy button pressed
                    if (offerS != null) {
                        loaderView.setVisibility(View.VISIBLE);
                        // Buying always goes through the purchase PIN: three tries, result not
                        // remembered, compared against the purchase PIN. A wrong or cancelled PIN
                        // only hides the loader and leaves the dialog open with the chosen offer.
                        enterPin(3, new PopupCallback() {
                            @Override
                            public void onSuccess() {
                                Services.purchaseContent(BaseActivity.this, offerS, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // Success is reported through the error popup. buyCallback
                                        // runs only when the user closes that notice, while
                                        // callback.onSuccess runs right after the dialog is
                                        // removed.
                                        showError("Notice", "Successfully bought content!", new ErrorPopupCallback() {
                                            @Override
                                            public void onClose() {
                                                if (buyCallback != null) {
                                                    buyCallback.onSuccess();
                                                }
                                            }
                                        });
                                        // The purchase response is handed to
                                        // VODPurchasedContent.parseData.
                                        VODPurchasedContent.parseData(response);

                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                        removePopup(mBuyPopup);
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e, String content) {
                                        // The purchase dialog is closed after the error request,
                                        // and onFailure is reported.
                                        showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"), content);

                                        removePopup(mBuyPopup);
                                        if (callback != null) {
                                            callback.onFailure();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                loaderView.setVisibility(View.GONE);
                            }
                        }, false, true);
                    }
                }
            });
        }
    }

    /**
     * Five-star rating dialog for one video. The stars set a rating from 1 to 5, and the submit
     * button sends it to the server.
     */
    private class RatingRunnable implements Runnable {
        RatePopupCallback callback;
        VODVideoItem videoItem;

        private RatingRunnable(VODVideoItem videoItem, RatePopupCallback callback) {
            this.callback = callback;
            this.videoItem = videoItem;
        }

        /**
         * -1 means no star has been chosen; submitting then just closes the dialog without any
         * callback.
         */
        int rating = -1;

        public void run() {
            // Like the buy dialog, this is ignored by addPopupView when another popup is active.
            addPopupView(mRatingPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ViewGroup vg = (ViewGroup) mRatingPopup.getParent();

            final ImageView ratingImage = (ImageView) vg.findViewById(R.id.rating);
            TextView rateText = (TextView) vg.findViewById(R.id.popup_rate);
            View cancel = vg.findViewById(R.id.popup_cancel);
            final View loaderView = vg.findViewById(R.id.popup_loader);

            // Resets the reused view: loader hidden and the empty-star image shown. The rating
            // starts at -1 because each request builds a new runnable.
            loaderView.setVisibility(View.GONE);
            ratingImage.setImageResource(R.drawable.white_star_0);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePopup(mRatingPopup);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });

            rateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rating == -1) {
                        removePopup(mRatingPopup);
                    } else {
                        loaderView.setVisibility(View.VISIBLE);
                        // The loader stays visible and the dialog stays open until the response
                        // arrives.
                        Services.rateVideo(BaseActivity.this, rating, videoItem.getId(), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The whole response is parsed as VODRatedContent. When parsing
                                // yields an object, it is stored and its message is shown in a
                                // popup.
                                VODRatedContent ratedContent = Services.getGson().fromJson(response.toString(), VODRatedContent.class);
                                removePopup(mRatingPopup);
                                if (ratedContent != null) {
                                    VODData.setRatedContents(ratedContent);

                                    showError(L10N.getTarget("vod/lbl_vod_rate_title", "Rate it"), ratedContent.getMessage());

                                    if (callback != null && ratedContent.getGrade() != -1) {
                                        // The grade is doubled and capped: grade 4 gives 8, grade
                                        // 5 gives 10, and a grade of 6 would also give 10. A grade
                                        // of -1 skips the callback.
                                        callback.onSuccess(Math.min(ratedContent.getGrade() * 2, 10));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable e, String response) {
                                removePopup(mRatingPopup);

                                // An error popup appears only when the server returned a body;
                                // onFailure is reported either way.
                                if (response != null) {
                                    showError(L10N.getTarget("messages/lbl_error_login_title", "Greška"), response);
                                }

                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                }
            });

            View.OnClickListener starListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each star sets the rating and shows the image for twice its value, so star 3
                    // shows white_star_6.
                    switch (v.getId()) {
                        case R.id.rate1:
                            rating = 1;
                            ratingImage.setImageResource(R.drawable.white_star_2);
                            break;

                        case R.id.rate2:
                            rating = 2;
                            ratingImage.setImageResource(R.drawable.white_star_4);
                            break;

                        case R.id.rate3:
                            rating = 3;
                            ratingImage.setImageResource(R.drawable.white_star_6);
                            break;

                        case R.id.rate4:
                            rating = 4;
                            ratingImage.setImageResource(R.drawable.white_star_8);
                            break;

                        case R.id.rate5:
                            rating = 5;
                            ratingImage.setImageResource(R.drawable.white_star_10);
                            break;
                    }
                }
            };

            vg.findViewById(R.id.rate1).setOnClickListener(starListener);
            vg.findViewById(R.id.rate2).setOnClickListener(starListener);
            vg.findViewById(R.id.rate3).setOnClickListener(starListener);
            vg.findViewById(R.id.rate4).setOnClickListener(starListener);
            vg.findViewById(R.id.rate5).setOnClickListener(starListener);
        }
    }

    /**
     * Shows HTML content in a WebView popup that closes on the first touch anywhere on it.
     */
    private class InfoPopupRunnable implements Runnable {
        private String content;

        public InfoPopupRunnable(String content) {
            this.content = content;
        }

        public void run() {
            if (mPopupInfo != null) {
                removeOverlay();
                if (mPopupInfo.getParent() == null) {
                    LayoutInflater inflater = getLayoutInflater();


                    // A fresh view replaces the one from onCreate on every showing. It is tagged
                    // again for closePopup and kept invisible until its content has been loaded.
                    mPopupInfo = inflater.inflate(R.layout.popup_info, null);
                    mPopupInfo.setTag(R.id.popup_type, "info");
                    mPopupInfo.setVisibility(View.INVISIBLE);

                    addPopupView(mPopupInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ViewGroup vg = (ViewGroup) mPopupInfo.getParent();
                    WebView infoContent = (WebView) vg.findViewById(R.id.infoTxt);

                    // Null or empty content is replaced by a localized placeholder.
                    if (TextUtils.isEmpty(content)) {
                        content = L10N.getTarget("settings/lbl_unknown", "(nema informacija)");
                    }

                    // The content is wrapped in a paragraph and entity-decoded by the branch below
                    // before it is loaded.
                    content = "<p>" + content + "</p>";

                    String data = "";
                    if (content.startsWith("<")) {
                        data = StringEscapeUtils.unescapeHtml(content);
                    } else {
                        data = StringEscapeUtils.escapeHtml(content);
                    }

                    // Software layer with a nearly transparent background for the web view
                    infoContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    infoContent.setBackgroundColor(Color.argb(1, 0, 0, 0));

                    // Inline CSS is appended after the content: grey text and rules, white 22px
                    // headings and a black, padded page.
                    infoContent.loadData(data + "<style>* { color: #808080 }hr { border: 1px solid #808080; }h1, h2, h3, h4 { color: #fff; font-size: 22px !important; }html { background: #000; padding: 10px; } </style>", "text/html", "UTF-8");

                    mPopupInfo.setVisibility(View.VISIBLE);
                    mPopupInfo.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The listener removes itself first, so later touch events on this
                            // view no longer reach it.
                            v.setOnTouchListener(null);
                            removePopup(mPopupInfo);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Tears down the session. It cancels EPG tasks and removes stored user data, then sends the
     * server logout. It clears the session and tokens, cached recommendations, both PINs and the
     * PIN flag, and stops the five background services. Finally it deletes the cache and opens the
     * login screen.
     */
    private void realLogout(int errorLabel) {
        //Cancel EPG scheduler
        EPGDataCollectorManager.cancelTasks();

        //Remove user data from storage
        AppData.removeFromStorage();

        Log.d("Identify:", "sessionId" + AppData.sessionId);
        Log.d("Identify:", "UUID" + AppData.UUID);

        // The logout call reads the session id before the next line clears it.
        SpectarRestClient.User.logout(AppData.sessionId, null);
        AppData.sessionId = null;
        AppData.sessionToken = null;

        AppData.accessToken = null;

        AppData.profileId = null;

        if (EPGData.recommendedChannelsMap != null) {
            EPGData.recommendedChannelsMap.clear();
        }

        // Static flag read by LoginActivity; it is set before the login screen is started.
        LoginActivity.calledFromLogout = true;
        App.getStorage().storeBoolean("pinEntered", false);
        App.getStorage().storeString("purchasePin", null);
        App.getStorage().storeString("pin", null);

        JustData.pinEntered = false;
        JustData.purchasePin = null;
        JustData.pin = null;

        ServiceManager.stopService(EPGService.class);
        ServiceManager.stopService(SpectarDataService.class);
        ServiceManager.stopService(UserDataUpdater.class);
        ServiceManager.stopService(ReminderListUpdater.class);
        ServiceManager.stopService(FavoriteListUpdater.class);

        if (SpectarDataService.getInstance() != null) {
            SpectarDataService.getInstance().deleteCache();
        }

        Log.d("Identify:", "UUID" + AppData.UUID);

        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and finishes any
        // activities above it. The wait_starter extra goes to the login screen.
        Intent login = new Intent(App.getContext(), LoginActivity.class);
        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        login.putExtra("wait_starter", true);
        startActivity(login);

        // This activity finishes after starting the login screen, so Back does not return to it.
        finish();
    }

    /**
     * Shows the app logo overlay, then asks the server to check the stored UUID. Success logs out
     * at once. An error status or a failed request goes through handleError. Status 5 there also
     * wipes the stored identifiers and starts client identification again before logging out. Any
     * other failure, including a body that cannot be parsed, is treated as status -1.
     */
    public void logout() {
        showOverlay(App.getAppLogoDrawable());
        // The double-brace map keeps insertion order, so values().toArray() gives the positional
        // parameters appPubId and then UUID.
        SpectarRestClient.Config.action("checkUUID").withParams(new LinkedHashMap<String, Object>() {{
            put("appPubId", "APP_PUB_ID");
            put("UUID", AppData.UUID);
        }}.values().toArray()).withHandler(new XMLResponseHandler<IdentifyResponse>(IdentifyResponse.class) {
            @Override
            public void onFailure(Throwable error, String content) {
                try {
                    // After a transport failure the body may still be an XML error response, so
                    // its status is read from it; any parsing exception falls back to -1.
                    XMLResponse uuidResponse = new XMLResponse(content, UUIDResponse.class);
                    uuidResponse.isErrorResponse();
                    if (uuidResponse.getErrorStatus() == 5) {
                        handleError(5);
                    } else {
                        handleError(-1);
                    }
                } catch (Exception e) {
                    handleError(-1);
                }
            }

            @Override
            public void onSuccessWithError(String status, int errorStatus) {
                Log.d("Identify:", "Error");
                handleError(errorStatus);
            }

            @Override
            public void onSuccessWithData(IdentifyResponse data) {
                Log.d("Identify:", "Success");
                realLogout(0);
            }

            // For status 5, the stored externalId, subscriberId and UUID are cleared before
            // identifyClient runs. In every case the session is torn down only when there is a
            // current activity.
            public void handleError(int errorStatus) {
                if (errorStatus == 5) {
                    Log.d("Check for:", "UUID");
                    App.getStorage().storeString("externalId", null);
                    App.getStorage().storeString("subscriberId", null);
                    Starter.storeUUID("");
                    AppData.UUID = null;
                    Starter.identifyClient();
                }
                BaseActivity currentActivity = App.getCurrentActivity();
                if (currentActivity != null) {
                    Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(currentActivity);
                    if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {
                    }
                    realLogout(errorStatus);
                }
            }
        }).execute();
    }

    /**
     * Density, width and height all come from the same lazily built ScreenInfo.
     */
    public ScreenInfo.Density getDensity() {
        if (mScreen == null) {
            mScreen = new ScreenInfo(getWindowManager().getDefaultDisplay());
        }

        return mScreen.getDensity();
    }

    /**
     * Width is the longer screen side whatever the orientation: a 1080x1920 display gives 1920,
     * and getHeight gives 1080 for the same display.
     */
    public int getWidth() {
        if (mScreen == null) {
            mScreen = new ScreenInfo(getWindowManager().getDefaultDisplay());
        }

        return Math.max(mScreen.getHeight(), mScreen.getWidth());
    }

    public int getHeight() {
        if (mScreen == null) {
            mScreen = new ScreenInfo(getWindowManager().getDefaultDisplay());
        }

        return Math.min(mScreen.getHeight(), mScreen.getWidth());
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when no view has focus.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
