/*
 * Builds a home screen with recommended channel tiles, one VOD listing, a weather carousel and a
 * live date and time. Two separate loads feed one Synchronizer. The first is the recommended
 * channel map, taken from EPGData or downloaded. The second is the main VOD category's holder,
 * taken from VODData or fetched and then parsed off the UI thread by EvaluateData. Each load
 * stores its result in a field and calls notifySync, and the observer reads channelMap and
 * vodHolder to fill the screen. A Timer started in onResume and cancelled in onPause keeps the
 * clock labels current.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.adapter.VODListingAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.RecommendedChannelsHelper;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.AutoCarousel;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class HRTHomeActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still names that instance, so getSelf
     * returns null only while no instance exists.
     */
    private static HRTHomeActivity sInstance = null;
    /**
     * Last tiles adapter bound by showChannelMap, held so onDestroy can drop the reference.
     */
    private CoverTilesAdapter adapter;
    /**
     * Recreated on every onStart with a count of 2, which matches the two load paths that each
     * call notifySync once: the channel map and the VOD holder.
     */
    private Synchronizer synchronizer;
    /**
     * Recommended channels handed over by either branch of onStart; null or empty is valid here
     * and makes showChannelMap show the error overlay instead of tiles.
     */
    private ChannelMap channelMap;
    /**
     * Holder whose VOD is already loaded; stays null if EvaluateData produced nothing, in which
     * case the observer skips showVOD.
     */
    private iVODHolder vodHolder;
    private FrameLayout vodHolderView;
    private AutoCarousel carousel;
    /**
     * Tile height in pixels, read once in onCreate from the hrt_home_channel_height dimension and
     * passed to every CoverTilesAdapter built here.
     */
    private int finalHeight;


    /**
     * Static, so only the first onCreate in the process shows the loader overlay; later creations
     * skip it while the flag stays false.
     */
    public static boolean showLoading = true;
    private static String TAG = "HRTHomeActivity";
    private TwoWayView mCoverTable;

    //Updater for the date and time labels
    Timer timer = new Timer();

    public void notifyDataSetChanged() {
        if (mCoverTable != null) {
            ListAdapter adapter = mCoverTable.getAdapter();

            // Only a CoverTilesAdapter is refreshed; any other adapter on the table, or none, is
            // left untouched.
            if (adapter != null && mCoverTable.getAdapter() instanceof CoverTilesAdapter) {
                ((CoverTilesAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so getSelf already returns this instance while the base class
        // initialises.
        sInstance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrt_home);

        vodHolderView = (FrameLayout) findViewById(R.id.home_vod_table);
        carousel = (AutoCarousel)findViewById(R.id.carousel);

        // The stored language code falls back to "en" when nothing was saved, and the title keeps
        // its built-in text when no translation exists.
        L10N.selectLanguage(App.getStorage().readString("app-lang", "en"));
        TextView menuTitle = (TextView) findViewById(R.id.menu_caption);
        if (menuTitle != null) menuTitle.setText(L10N.getTarget("home/lbl_title", "Naslovnica"));

        if (showLoading) {
            // The inflated loader becomes mOverlay before showOverlay runs, and the flag is
            // cleared so this happens once.
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
            showOverlay(App.getAppLogoDrawable());

            showLoading = false;
        }

        setupActivitySelector((SelectorMenu) findViewById(R.id.main_menu));

        mCoverTable = (TwoWayView) findViewById(R.id.home_channel_table);
        mCoverTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCoverTable.setItemMargin(Utilities.getUnitConverter(App.getContext()).dp2px(1));

        finalHeight = (int)getResources().getDimension(R.dimen.hrt_home_channel_height);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //cancel updater timer
        if (timer != null) {
            // Stops clock updates while the screen is not in the foreground; onResume starts a
            // fresh Timer.
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled Timer cannot schedule new tasks, so any earlier one is cancelled and
        // replaced rather than reused.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the label updates are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView) findViewById(R.id.current_date)).setText(Utilities.getCurrentTime("dd.MM.yyyy"));
                        ((TextView) findViewById(R.id.current_time)).setText(Utilities.getCurrentTime("HH:mm"));
                    }
                });
            }
        };
        // First run is immediate, then every 20000 ms (20 seconds), so a shown minute lags the
        // real clock by at most that long.
        timer.scheduleAtFixedRate(doAsynchronousTask, 0L, 20000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new Synchronizer per start means both loads below must notify again after each return
        // to the screen.
        synchronizer = new Synchronizer(2, observer);
        getCategories();

        // Cached data is used only when both the recommended map and the full channel map are
        // non-empty; otherwise the recommended list is downloaded.
        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
            Log.d("Testing", "HomeActivity / Automatically start filling");
            findViewById(R.id.error_overlay_channel).setVisibility(View.GONE);
            channelMap = EPGData.recommendedChannelsMap;
            synchronizer.notifySync();
        } else {
            // The download is posted to the main thread's queue, so it starts after onStart
            // returns; its callback stores the map and notifies regardless of whether the map is
            // empty.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "started recommended channel list download");

                    RecommendedChannelsHelper.getDataAsync(
                            new DataRequester() {
                                @Override
                                public void onDataObtained(ChannelMap recommendedChannelsMap) {
                                    channelMap = recommendedChannelsMap;
                                    synchronizer.notifySync();
                                }
                            }
                    );
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        super.onDestroy();
    }

    public static HRTHomeActivity getSelf() {
        return sInstance;
    }

    private void getCategories() {
        // A cached main category skips the network and goes straight to initVod.
        if (VODData.getMainCategory() != null) {
            initVod(VODData.getMainCategory());
        }
        else {
            Services.getCategories(new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        // Categories are parsed from the "categories" array with Gson; if the
                        // response or the array is missing, initVod is not reached and no VOD
                        // notification is sent from here.
                        JSONArray json = response.optJSONArray("categories");
                        if (json != null) {
                            VODData.categories = Services.getGson().fromJson(json.toString(), new TypeToken<ArrayList<VODCategory>>() {
                            }.getType());
                            initVod(VODData.getMainCategory());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed category request only shows the error; the synchronizer is not
                    // notified on this path.
                    showError("Notice", content);
                }
            });
        }
    }

    private void initVod(final iVODHolder vodHolder) {
        // A holder that already carries its VOD is used as is and counts as the VOD notification
        // immediately.
        if (vodHolder.getVOD() != null) {
            this.vodHolder = vodHolder;
            synchronizer.notifySync();
        }
        else {
            Services.getVODByUrl(vodHolder.getUrl(), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Parsing runs in EvaluateData so Gson work stays off the UI thread; that task
                    // sends the notification when it finishes.
                    new EvaluateData().execute(response, vodHolder);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideOverlay();
                    // A null error body is replaced with a generic message so showError always
                    // gets text.
                    if (content == null)
                        content = "Problem opening VOD.";

                    String title = "Notice";
                    showError(title, content);
                }
            });
        }
    }

    /**
     * The order matters: the tiles and, when a VOD holder arrived, the VOD are filled first, then
     * the loader is hidden and push setup runs.
     */
    SynchronizationObserver observer = new SynchronizationObserver() {
        @Override
        public void onSynced(Synchronizer synchronizer) {
            // The weather carousel is filled only when WeatherData already holds entries;
            // otherwise it keeps whatever adapter it had.
            if (co.quarevio.hometv.WeatherData.containsData()) carousel.setAdapter(new co.quarevio.hometv.adapter.WeatherAdapter(HRTHomeActivity.this, co.quarevio.hometv.WeatherData.getList()));
            showChannelMap(channelMap);
            if (vodHolder != null) {
                showVOD(vodHolder);
            }
            hideOverlay();
            Intent intent = getIntent();
            if (intent != null && intent.getBooleanExtra("setup-push-notifications", false)) {
                Starter.setupPushNotifications(HRTHomeActivity.this);
            }

            // Scrolling is posted so it runs after the newly added views are laid out, leaving the
            // page at its top.
            if (findViewById(R.id.scroller) != null) {
                findViewById(R.id.scroller).post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.scroller).scrollTo(0, 0);
                    }
                });
            }
        }
    };

    /**
     * Shows only the first listing of the holder's VOD, replacing whatever vodHolderView held
     * before.
     */
    private void showVOD(iVODHolder vodHolder) {
        final VODListing vodListing = vodHolder.getVOD().getListings().get(0);
        View item;

        // Pager listings use the pager height; otherwise SINGLE_NARROW listings get poster height
        // and all remaining types the thumbnail height.
        if (vodListing.getType() == VODListing.Type.PAGER) {
            item = new VODListingPagerView(this);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, VODData.getPagerHeight(this)));
        }
        else {
            item = new VODListingView(this, new VODListingAdapter(this, vodListing));

            int height = VODData.getThumbItemHeight(this);
            if (vodListing.getType() == VODListing.Type.SINGLE_NARROW)
                height = VODData.getPosterItemHeight(this);

            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }
        ((iVODListing) item).saveData();
        ((iVODListing) item).setListing(vodListing, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clicked tile's tag is read as a VODVideoItem; HIDDEN items ignore the
                // click, VISIBLE ones open at once, and any other state asks for the PIN first.
                if (v.getTag() != null) {
                    final VODVideoItem videoItem = (VODVideoItem)v.getTag();
                    if (videoItem.getParentState() != ParentState.HIDDEN) {
                        if (videoItem.getParentState() == ParentState.VISIBLE) {
                            openVodHolder(videoItem);
                        }
                        else {
                            enterPin(3, new BaseActivity.PopupCallback() {
                                @Override
                                public void onSuccess() {
                                    openVodHolder(videoItem);
                                }

                                // A failed or cancelled PIN entry leaves the user on this screen.
                                @Override
                                public void onFailure() {

                                }
                            });
                        }
                    }
                }
            }
        });
        vodHolderView.removeAllViews();
        vodHolderView.addView(item);
    }

    private void openVodHolder(VODVideoItem vodHolder) {
        // The chosen video item travels to VODActivity as the "video" extra.
        Intent intent = new Intent(this, VODActivity.class);
        intent.putExtra("video", vodHolder);
        startActivity(intent);
    }

    private void showChannelMap(ChannelMap channelMap) {
        Log.d(TAG, "obtained recommended channel list download");
        View errorOverlay = findViewById(R.id.error_overlay_channel);

        // A non-empty map is also stored in EPGData, so the next onStart can take the cached
        // branch.
        if (channelMap != null && channelMap.size() > 0) {
            EPGData.recommendedChannelsMap = channelMap;

            mCoverTable.setAdapter(adapter = new CoverTilesAdapter(this, EPGData.recommendedChannelsMap, finalHeight));

            errorOverlay.setVisibility(View.GONE);

        } else {
            // With no recommended channels, the first channel of the full map becomes the player's
            // initial stream, but only if MainActivity has none yet.
            errorOverlay.setVisibility(View.VISIBLE);

            //Adjust video url with the first from channels
            if (EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
                Channel channel = EPGData.channelMap.toArray()[0];

                if (channel != null) {
                    // The pattern removes every whitespace character, so a URL split by a stray
                    // space or line break becomes one continuous string.
                    String url = channel.streamUrl.replaceAll("\\s*", "");
                    long currentChannelId = channel.id;
                    String logo = channel.getLogoUrl();
                    float ar = channel.getAspectRatio();

                    if (MainActivity.getStreamUrl() == null) {
                        Log.i(TAG, "Setting initial stream url [" + url + "]");
                        MainActivity.setStreamUrl(url, currentChannelId, logo, ar);
                    }
                }
            }
        }
    }

    /**
     * Turns a raw VOD response plus its holder into a holder with its VOD attached, then hands it
     * to the activity on the UI thread.
     */
    private class EvaluateData extends AsyncTask<Object, Object, iVODHolder> {
        @Override
        protected iVODHolder doInBackground(Object... params) {
            iVODHolder result = null;
            // Anything other than exactly a response and a holder yields null.
            if (params.length == 2) {
                JSONObject response = (JSONObject)params[0];
                result = (iVODHolder)params[1];
                if (response != null && result != null) {
                    // The whole response is read as the VOD; for VIDEO holders the first element
                    // of "video" replaces the passed holder, and if that element can't be read the
                    // passed holder is kept.
                    VOD v = Services.getGson().fromJson(response.toString(), VOD.class);
                    if (result.getType() == VODType.VIDEO) {
                        JSONArray json = response.optJSONArray("video");
                        if (json != null && json.length() > 0) {
                            try {
                                result = Services.getGson().fromJson(json.get(0).toString(), VODVideoItem.class);
                            } catch (JSONException e) {

                            }
                        }
                    }
                    result.setVOD(v);
                } else {
                    result = null;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(iVODHolder vodHolder) {
            // A null result is stored too, and the notification is still sent, so the screen can
            // finish without a VOD listing.
            HRTHomeActivity.this.vodHolder = vodHolder;
            synchronizer.notifySync();
        }
    }

}
