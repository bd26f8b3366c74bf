/*
 * Shows a home screen of recommended channel tiles. It uses the cached EPGData map when possible
 * and otherwise downloads it, then hides the loader and optionally sets up push notifications
 * through next. Tile height comes from the screen's shorter side minus the top drawer size. When
 * no recommended channels arrive, an error overlay is shown and the first channel of the full map
 * may seed the player's stream URL.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.RecommendedChannelsHelper;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;

import org.lucasr.twowayview.TwoWayView;

public class HomeActivity extends BaseActivity {

    private static HomeActivity sInstance = null;
    private CoverTilesAdapter adapter;

    /**
     * Static, so only the first onCreate in the process shows the loader overlay.
     */
    public static boolean showLoading = true;
    private static String TAG = "HomeActivity";
    private TwoWayView mCoverTable;

    public void notifyDataSetChanged() {
        if (mCoverTable != null) {
            ListAdapter adapter = mCoverTable.getAdapter();

            if (adapter != null && mCoverTable.getAdapter() instanceof CoverTilesAdapter) {
                ((CoverTilesAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so getSelf already returns this instance during base setup.
        sInstance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        L10N.selectLanguage(App.getStorage().readString("app-lang", "en"));
        TextView menuTitle = (TextView) findViewById(R.id.menu_caption);
        if (menuTitle != null) menuTitle.setText(L10N.getTarget("home/lbl_title", "Naslovnica"));

        if (showLoading) {
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
            showOverlay(App.getAppLogoDrawable());

            showLoading = false;
        }

        setupActivitySelector((SelectorMenu) findViewById(R.id.main_menu));

        mCoverTable = (TwoWayView) findViewById(R.id.home_cover_table);
        mCoverTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCoverTable.setItemMargin(Utilities.getUnitConverter(App.getContext()).dp2px(2));

        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mCoverTable.getAdapter() != null) {
            Log.d("HomeActivity", "Not empty adapter");
        } else {
            Log.d("HomeActivity", "Empty adapter");
        }

        Display d = getWindowManager().getDefaultDisplay();
        ScreenInfo screen = new ScreenInfo(d);
        int width = screen.getWidth();
        int height = screen.getHeight();
        int finalHeight = 0;
        int finalWidth = 0;
        // The shorter side is always treated as height, so a portrait report of 1080 by 1920 gives
        // finalWidth 1920 and finalHeight 1080.
        if (width < height) {
            finalWidth = height;
            finalHeight = width;
        } else {
            finalHeight = height;
            finalWidth = width;
        }

        Log.d("HomeScreen", "width: " + finalWidth + ", height: " + finalHeight);

        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
            Log.d("Testing", "HomeActivity / Automatically start filling");
            View errorOverlay = findViewById(R.id.error_overlay);
            // Tile height is the shorter screen side minus the top drawer size in pixels.
            mCoverTable.setAdapter(adapter = new CoverTilesAdapter(this, EPGData.recommendedChannelsMap, finalHeight - getBaseContext().getResources().getDimensionPixelSize(R.dimen.top_drawer_size)));
            errorOverlay.setVisibility(View.GONE);

            next();
        } else {
            // Copied into a final local so the anonymous callback below can read it.
            final int i = finalHeight;
            // Posted to the main thread's queue, so the download starts after onStart returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("HomeScreen", "started recommended channel list download");

                RecommendedChannelsHelper.getDataAsync(
                        new DataRequester() {
                            @Override
                            public void onDataObtained(ChannelMap recommendedChannelsMap) {
                                Log.d("HomeScreen", "obtained recommended channel list download");
                                View errorOverlay = findViewById(R.id.error_overlay);

                                // The downloaded map is cached in EPGData only when it has
                                // entries.
                                if (recommendedChannelsMap.size() > 0) {
                                    EPGData.recommendedChannelsMap = recommendedChannelsMap;

                                    mCoverTable.setAdapter(adapter = new CoverTilesAdapter(HomeActivity.this, EPGData.recommendedChannelsMap, i - getBaseContext().getResources().getDimensionPixelSize(R.dimen.top_drawer_size)));

                                    errorOverlay.setVisibility(View.GONE);

                                    next();

                                } else {
                                    errorOverlay.setVisibility(View.VISIBLE);

                                    //Adjust video url with the first from channels
                                    if (EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
                                        Channel channel = EPGData.channelMap.toArray()[0];
                                        if (channel != null) {
                                            String url = channel.streamUrl.replaceAll("\\s*", "");
                                            long currentChannelId = channel.id;
                                            String logo = channel.getLogoUrl();
                                            float ar = channel.getAspectRatio();

                                            // The first channel seeds the player only when
                                            // MainActivity has no stream URL yet, and the regex
                                            // removes all whitespace from it.
                                            if (MainActivity.getStreamUrl() == null) {
                                                Log.i("HomeScreen", "Setting initial stream url [" + url + "]");
                                                MainActivity.setStreamUrl(url, currentChannelId, logo, ar);
                                            }
                                        }
                                    }

                                    // Called on both outcomes, so the loader is always hidden once
                                    // the download callback arrives.
                                    next();
                                }
                            }
                        }
                );
                }
            });
        }
    }

    /**
     * Hides the loader, then starts push notification setup only when the launching intent has
     * "setup-push-notifications" set to true.
     */
    private void next() {
        hideOverlay();
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("setup-push-notifications", false)) {
            Starter.setupPushNotifications(this);
        }
    }


    @Override
    protected void onDestroy() {
        Log.d("Acitvity test:", "onDestroy");
        // Cleared only if this is still the registered instance, so a newer instance keeps its
        // reference.
        if (sInstance == this) {
            sInstance = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        super.onDestroy();
    }

    public static HomeActivity getSelf() {
        return sInstance;
    }
}
