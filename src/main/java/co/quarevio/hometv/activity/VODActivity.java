/*
 * Runs a video-on-demand browser with a category list, breadcrumb navigation, a title search and
 * an HLS video player. Every navigation goes through setVOD: it fetches JSON from the holder's URL
 * and, on success, may push a breadcrumb. EvaluateData then parses the response on a background
 * thread and attaches the parsed VOD to the holder. showVOD then swaps the list adapter and the
 * header that matches the holder's type. The player is created lazily in preparePlayer, gets its
 * surface through the SurfaceHolder callbacks, is released or backgrounded by the lifecycle
 * methods, and reports its playback states to one StateChangeListener.
 */
package co.quarevio.hometv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.VODAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODBreadcrumbs;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODSearchItem;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.ScrollDisabledListView;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.Toggler;
import co.quarevio.hometv.widget.base.VODVideoView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own surface, audio-capabilities and player listener, so the callbacks below
 * must keep working whether or not a player currently exists.
 */
public class VODActivity extends BaseActivity implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener,ExoPlayerImpl.Listener {
    /**
     * The list's header view is swapped in showVOD: vodHeader for categories, vodVideoHeader for
     * videos, and none for other types.
     */
    private ScrollDisabledListView vod;
    /**
     * Trail of visited holders. Clicking a crumb and pressing back both navigate through it.
     */
    private VODBreadcrumbs breadcrumbs;
    /**
     * A new adapter is built on every showVOD call, so no list state carries over between screens.
     */
    private VODAdapter mAdapter;
    /**
     * Gets the first chance at back presses in onBackKeyPressed and is redrawn on every list
     * scroll.
     */
    private VODVideoView vodVideoHeader;
    /**
     * Its item clicks open the category whose id comes from the clicked row.
     */
    private VODHeader vodHeader;
    private Toggler searchButton;
    private EditText searchEditText;
    private ImageView searchImageView;
    private ImageView searchClearImageView;
    private ExpandableFrame expandFrame;

    //ExoPlayer
    private ExoPlayerImpl player;
    /**
     * Set true only when a new player instance is created, so prepare runs once per instance
     * however often preparePlayer is called.
     */
    private boolean playerNeedsPrepare;
    /**
     * Its aspect ratio is updated from onVideoSizeChanged.
     */
    private AspectRatioFrameLayout aspectVideoFrame;

    private View shutterView;
    /**
     * Registered in setupPlayer and unregistered in onDestroy; the two calls must stay paired.
     */
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private SurfaceView surfaceView;
    /**
     * Holds a single listener: addStateChangeListener replaces any earlier one, and while it is
     * null, state changes are only logged.
     */
    public StateChangeListener listener;
    /**
     * One callback per ExoPlayer playback state, dispatched from onStateChanged.
     */
    public interface StateChangeListener{
        void onIdle();

        void onPreparing();

        void onReady();

        void onBuffering();

        void onEnded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_layout);
        // The loader layout is inflated into mOverlay before showOverlay uses it at the end of
        // onCreate.
        mOverlay = this.getLayoutInflater().inflate(R.layout.loader_animation, null);
        setupPlayer();

        VODVideoItem videoItem = null;
        // The "video" extra is null when the activity is opened without one, which selects the
        // category path at the bottom of onCreate.
        if(getIntent() != null) {
            videoItem = (VODVideoItem) getIntent().getSerializableExtra("video");
        }

        searchEditText = (EditText) findViewById(R.id.search_text);
        searchImageView = (ImageView) findViewById(R.id.search_icon);
        searchClearImageView = (ImageView) findViewById(R.id.search_clear);
        // Clearing only empties the text; it does not run a search or change the list.
        searchClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = searchEditText.getText().toString();
                search(title);
            }
        });

        setupActivitySelector((SelectorMenu) findViewById(R.id.main_menu));

        vod = (ScrollDisabledListView)findViewById(R.id.lista);
        searchButton = (Toggler)findViewById(R.id.search_button);
        // Hides the keyboard, resets the text and toggles the search frame. expandFrame is
        // assigned later in onCreate, but no click can arrive before onCreate finishes.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchEditText.setText("");
                expandFrame.toggle();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String title = searchEditText.getText().toString();
                    search(title);
                    handled = true;
                }
                return handled;
            }
        });

        expandFrame = (ExpandableFrame)findViewById(R.id.vod_search_expand);


        // An empty footer one vod_margin tall leaves a gap below the last list row.
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.vod_margin)));
        vod.addFooterView(footer);

        // The video header gets the screen width, the menu and the full-screen container so it can
        // move the video between the list and full screen.
        vodVideoHeader = new VODVideoView(this, getWidth());
        vodVideoHeader.setMenu(findViewById(R.id.menu_wrapper));
        vodVideoHeader.setVideoHolder((FrameLayout)findViewById(R.id.containerForFullScreenVideo));
        vodHeader = new VODHeader(this);

        breadcrumbs = (VODBreadcrumbs)findViewById(R.id.breadcrumbs);
        // A crumb reloads its tagged holder without pushing a new breadcrumb, because that crumb
        // is already in the trail.
        breadcrumbs.addOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() != null) {
                    iVODHolder holder = (iVODHolder) v.getTag();
                    setVOD(holder, false, false);
                }
            }
        });

        vod.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Redraws on every scroll event so the video header stays in step with the list
                // position.
                vodVideoHeader.redraw();
            }
        });

        showOverlay(App.getAppLogoDrawable());
        // Startup order: a video passed in the intent wins; otherwise an already loaded top
        // category is shown; otherwise the categories are fetched first.
        if (videoItem != null) {
            setVOD(videoItem);
        }else if(getTopCategory() != null) {
            showTopCategory();
        }else {
            getCategories();
        }
    }

    private void setupPlayer() {
        shutterView = findViewById(R.id.shutter);
        aspectVideoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Registering this callback is what lets surfaceCreated and surfaceDestroyed attach and
        // detach the player's surface.
        surfaceView.getHolder().addCallback(this);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
    }

    private void search(String title) {

        // A null or empty title skips the fetch, but the keyboard is still hidden. For the title
        // "news" the holder URL becomes "{vsc}/video_title/news".
        if(title != null && title.length() > 0) {
            iVODHolder item = new VODSearchItem("{vsc}/video_title/" + title, title);
            setVOD(item, true, true);
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void getCategories(){

        // On success the parsed list is stored in the static VODData.categories before
        // showTopCategory reads it. If the response or its "categories" array is missing, nothing
        // further happens.
        Services.getCategories(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    JSONArray innerCat = response.optJSONArray("categories");
                    if (innerCat != null) {
                        VODData.categories = Services.getGson().fromJson(innerCat.toString(), new TypeToken<ArrayList<VODCategory>>(){}.getType());
                        showTopCategory();
                     }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showError("Notice", content);
            }
        });
    }

    private void showTopCategory(){

        // The category header is attached here, and the top category is added to the trail with
        // the extra true flag. It is then loaded without pushing a second crumb.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        vodHeader.setLayoutParams(params);
        vodHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int and looked up in VODData. A null result reaches setVOD
                // and then getVodUrl unchanged.
                setVOD(VODData.getCategoryByID((int) id));
            }
        });
        vod.addHeaderView(vodHeader);

        breadcrumbs.addBreadcrumb(getTopCategory(), true);
        setVOD(getTopCategory(), false, false);
    }

    /**
     * Both public overloads end in the three-argument form. With defaults filled in, they show the
     * loader and push a breadcrumb.
     */
    public void setVOD(final iVODHolder vodHolder){
        setVOD(vodHolder,true);
    }

    public void setVOD(final iVODHolder vodHolder, boolean showLoader){
        setVOD(vodHolder, showLoader, true);
    }

    private void setVOD(final iVODHolder vodHolder, boolean showLoader, final boolean addBreadcrumb){
        // The breadcrumb is pushed only after a successful response, so a failed load leaves the
        // trail unchanged.
        Services.getVODByUrl(this.getVodUrl(vodHolder), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if(addBreadcrumb) {
                    breadcrumbs.addBreadcrumb(vodHolder);
                }
                new EvaluateData().execute(response, vodHolder);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // The loader is hidden and a default message is used when the server returns no
                // error body.
                hideOverlay();
                if(errorResponse == null) {
                    errorResponse = "Problem opening VOD.";
                }
                showError("Notice", errorResponse);
            }
        });
    }

    private void showVOD(final iVODHolder vodHolder){
        // A null holder, which EvaluateData returns on bad input, leaves the current list on
        // screen.
        if (vodHolder != null) {
            mAdapter = new VODAdapter(this, vodHolder);
            mAdapter.addOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag() != null){
                        final VODVideoItem videoItem =  (VODVideoItem)v.getTag();
                        ParentState pState = videoItem.getParentState();

                        // HIDDEN videos ignore clicks and VISIBLE ones open directly. Any other
                        // parental state needs a PIN first, and a failed PIN does nothing.
                        if(pState != ParentState.HIDDEN) {
                            if (pState == ParentState.VISIBLE) {
                                setVOD(videoItem);
                            } else {
                                enterPin(3, new PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        setVOD(videoItem);
                                    }
                                    @Override
                                    public void onFailure() {
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // After a 200 ms delay the adapter is swapped and both headers are removed before the
            // matching one is re-added. This keeps at most one header attached whichever screen
            // came before.
            vod.postDelayed(new Runnable(){
                @Override
                public void run() {
                    vod.setAdapter(mAdapter);
                    vod.removeHeaderView(vodHeader);
                    vod.removeHeaderView(vodVideoHeader);
                    hideOverlay();
                    // The breadcrumb bar is scrolled a further 100 ms later, once the new crumbs
                    // have been laid out.
                    new Handler().postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            breadcrumbs.scrollParent();
                        }
                    },100);

                    // Types other than CATEGORY and VIDEO leave the list without a header.
                    switch (vodHolder.getType()) {
                        case CATEGORY:
                            vodHeader.setParentCategory(((VODCategory) vodHolder).getId());
                            VODActivity.this.vod.addHeaderView(vodHeader);
                            break;
                        case VIDEO:
                            vodVideoHeader.setVideoItem(((VODVideoItem) vodHolder));
                            VODActivity.this.vod.addHeaderView(vodVideoHeader);
                            break;
                    }
                }
            },200);

        }
    }

    private class EvaluateData extends AsyncTask<Object, Object, iVODHolder> {
        /**
         * Expects exactly two params: the response JSON and the holder that requested it. A
         * different count, or a null for either one, returns null.
         */
        protected iVODHolder doInBackground(Object... params) {
            if(params.length!=2) {return null;}
            JSONObject response = (JSONObject)params[0];
            iVODHolder holder = (iVODHolder)params[1];
            if(response==null || holder == null) {
                return null;
            }
            VOD vod = Services.getGson().fromJson(response.toString(), VOD.class);
            // For VIDEO holders, the first entry of the "video" array replaces the holder with a
            // fully parsed VODVideoItem. If that entry cannot be read, the original holder is
            // kept.
            if(holder.getType() == VODType.VIDEO) {
                JSONArray videoObj = response.optJSONArray("video");
                if(videoObj!=null && videoObj.length()>0){
                    try {
                        holder = Services.getGson().fromJson(videoObj.get(0).toString(), VODVideoItem.class);
                    }
                    catch(JSONException e){
                    }

                }
            }
            holder.setVOD(vod);

            return holder;
        }
        protected void onPostExecute(iVODHolder holder) {
            // A search with no listings shows a localized no-results error and pops the crumb
            // setVOD just pushed, instead of showing an empty list.
            if(holder instanceof VODSearchItem){
                if(holder.vod.getListings().isEmpty()){
                    showError(L10N.getTarget("messages/lbl_popup_error_title", "Greška"), L10N.getTarget("epg/lbl_epg_no_results", "Nije pronađen nijedan rezultat."));
                    breadcrumbs.backPress();
                    return;
                }
            }

            showVOD(holder);
        }
    }

    /**
     * Back goes first to the video header (for example to leave full screen), then to the
     * breadcrumb trail. Returning false lets the caller handle the key when neither consumed it.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (vodVideoHeader != null && vodVideoHeader.backPress()) {
            return true;
        }

        if (breadcrumbs.backPress()) {
            return true;
        }

        return false;
    }

    /**
     * A null result means the categories are not loaded yet, which makes onCreate fetch them.
     */
    protected VODCategory getTopCategory(){
        return VODData.getMainCategory();
    }

    public void restart(){
        breadcrumbs.restart();
    }

    /**
     * Every fetch in setVOD takes its URL from here, so a subclass can redirect all loads by
     * overriding this method.
     */
    public String getVodUrl(iVODHolder vod) {
        return vod.getUrl();
    }

    public void addStateChangeListener(StateChangeListener listener){
        this.listener = listener;
    }

    public ExoPlayerImpl getPlayer() {
        return player;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The url is used only when a new player is created; later calls reuse the existing player and
     * ignore it. The current surface and the play flag are reapplied on every call.
     */
    public void preparePlayer(boolean playWhenReady, String url) {
        if(player == null) {
            player = new ExoPlayerImpl(getRendererBuilder(url));
            player.addListener(this);
            player.seekTo(0);
            playerNeedsPrepare = true;
        }

        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    public ExoPlayerImpl.RendererBuilder getRendererBuilder(String url) {
        // The user-agent string is built by ExoPlayer's Util from the app context and the given
        // name.
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        return new HlsRendererBuilder(this, userAgent, url);
    }

    public void removePlayer(){
        releasePlayer();
    }

    /**
     * The player is released and the new intent stored, but the list is not reloaded here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the backgrounding applied in onPause when background audio is enabled.
        if (player != null) {
            player.setBackgrounded(false);
        }
        // Full-screen video gets its system UI hidden again on resume: sticky immersive mode on
        // KitKat and later, low-profile mode on older releases.
        if(vodVideoHeader!=null && vodVideoHeader.isFullScreen()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            else
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With background audio off, the player is released and must be rebuilt by preparePlayer.
        // Otherwise it keeps running in backgrounded mode.
        if (!enableBackgroundAudio()) {
            releasePlayer();
        } else if (player != null) {
            player.setBackgrounded(true);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the player released before the breadcrumb stack is
        // emptied. Any exception from emptying the stack is swallowed so super.onDestroy still
        // runs.
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
        try{
            breadcrumbs.emptyStack();
        }catch (Exception ex){

        }
        super.onDestroy();
    }

    // SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created while a player exists is attached at once. Otherwise preparePlayer
        // attaches it later.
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
        // The blocking clear returns only after the player has stopped using the surface, before
        // the surface goes away.
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    // AudioCapabilitiesReceiver.Listener

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
    }

    // ExoPlayerImpl.Listener

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Each ExoPlayer playback state is logged under the "preparePlayer" tag and forwarded to
        // the listener. State values not listed are ignored.
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                Log.d("preparePlayer", "state idle");
                if(listener!=null){
                    listener.onIdle();
                }
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("preparePlayer", "state preparing");
                if(listener!=null){
                    listener.onPreparing();
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
                Log.d("preparePlayer", "state buffering");
                if(listener!=null){
                    listener.onBuffering();
                }
                break;
            case ExoPlayer.STATE_READY:
                Log.d("preparePlayer", "state ready");
                if(listener!=null){
                    listener.onReady();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("preparePlayer", "state ended");
                if(listener!=null){
                    listener.onEnded();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The frame ratio is width times pixel ratio over height: 1280x720 with square pixels
        // gives 1.78. A zero height falls back to 1.0 to avoid dividing by zero.
        float aspectRatio = height == 0 ? 1.0F : width * pixelWidthHeightRatio / height;
        aspectVideoFrame.setAspectRatio(aspectRatio);
    }

    /**
     * Returns false here, so onPause always releases the player. A subclass can override it to
     * keep playback running in the background.
     */
    protected boolean enableBackgroundAudio(){
        return false;
    }
}
