/*
 * Maps menu selector view ids to activity classes and starts the matching activity when a selector
 * fires. One shared instance keeps two classes. The start class is taken from the first caller of
 * getInstance. The caller class is overwritten on every getInstance call. So getInstance should be
 * called from the current activity before onSelected or goBack2Start. Choosing the player first
 * checks that recommended channels exist and may ask for a PIN through the current activity.
 * Choosing the screen already shown restarts it if it is the VOD or audio screen.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;

import java.util.HashMap;
import java.util.Map;

public class ActivityManager implements SelectorMenu.SelectionListener {

    private static final String TAG = "HomeTV ActivityManager";

    private static Class<? extends Activity> sStartActivityClass;

    /**
     * Keyed by selector view id. It is filled once when the class loads, so the home entry holds
     * whatever App.getHomeActivityClass returned at that moment.
     */
    private static final HashMap<Integer, Class<? extends Activity>> activitiesTable;
    static {
        activitiesTable = new HashMap<Integer, Class<? extends Activity>>() {{
            put(R.id.menu_home_btn, App.getHomeActivityClass());
            put(R.id.menu_player_button, MainActivity.class);
            put(R.id.menu_epg_btn, EPGActivity.class);
            put(R.id.menu_user_btn, co.quarevio.hometv.davor.settings.MainActivity.class);
            put(R.id.vod_btn, VODActivity.class);
            put(R.id.aod_btn, AODActivity.class);
        }};
    }

    /**
     * Reverse lookup by exact class identity. AODActivity matches only its own entry, not
     * VODActivity's. Returns null for an unmapped class. If two ids map to the same class, HashMap
     * iteration order decides which id comes back.
     */
    public static Integer getActivityId(Activity activity) {
        for(Map.Entry e : activitiesTable.entrySet()) {
            if (e.getValue() == activity.getClass()) {
                return (Integer)e.getKey();
            }
        }
        return null;
    }

    private Class<? extends Activity> mCallerActivityClass;

    /**
     * Runs only for the first getInstance call, so the start class is fixed to that first caller's
     * class.
     */
    private ActivityManager(Activity start) {
        sStartActivityClass = start.getClass();
    }

    private static ActivityManager sInstance;

    public static ActivityManager getInstance(Activity caller) {
        if (sInstance == null)
            sInstance = new ActivityManager(caller);

        // Updated on every call, so onSelected and goBack2Start compare against the latest caller
        // rather than the first.
        sInstance.mCallerActivityClass = caller.getClass();

        return sInstance;
    }

    /**
     * Returns false without navigating when the caller is the start class. Otherwise it opens the
     * start class from the current activity and returns true.
     */
    public boolean goBack2Start() {
        if (mCallerActivityClass == sStartActivityClass)
            return false;
        final Intent intent = new Intent(App.getCurrentActivity(), sStartActivityClass);
        App.getCurrentActivity().startActivity(intent);
        return true;
    }

    @Override
    public void onSelected(View selector) {
        // Ids not in the table give null. Those, and reselecting the caller's own screen, go to
        // the else branch.
        final Class<? extends Activity> activityClass = activitiesTable.get(selector.getId());
        if (activityClass != null && mCallerActivityClass != activityClass) {
            if (activityClass == MainActivity.class) {
                //check if channel exists
                if ((EPGData.recommendedChannelsMap == null || EPGData.recommendedChannelsMap.size() == 0)
                        && App.getCurrentActivity() != null) {
                    App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje"), L10N.getTarget("epg/lbl_epg_no_results", "Nema dostupnih kanala"));

                    return;
                }
                // Adult channels always ask for the PIN. Others call enterPinInt with the programme
                // rating (the channel rating when the guide has no programme) and the channel rating;
                // a false result returns here, leaving the start to pinCallback.onSuccess.
                if (MainActivity.getChannelId() >= 0 && EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()) != null) {
                    BaseActivity.PopupCallback pinCallback = new BaseActivity.PopupCallback() {
                        public void onSuccess() {
                            startByClass(activityClass);
                        }

                        // A failed or cancelled PIN puts the menu highlight back on home instead
                        // of the player button.
                        public void onFailure() {
                            App.getCurrentActivity().findViewById(R.id.menu_home_btn).setSelected(true);
                            App.getCurrentActivity().findViewById(R.id.menu_player_button).setSelected(false);
                        }
                    };

                    if (EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).isAdult()) {
                        App.getCurrentActivity().enterPin(5, pinCallback);

                        return;
                    } else {
                        try {
                            ProgrammeItem firstProgramme = Utilities.getFirstProgrammeItem(EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).programmes);
                            if (!App.getCurrentActivity().enterPinInt(5,
                                    firstProgramme != null ? firstProgramme.ageRatingInt : EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).getRatingInt(),
                                    EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).getRatingInt(), pinCallback)) {
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            startByClass(activityClass);
        } else {
            // The cast holds because both checked classes are VODActivity or its subclass
            // AODActivity.
            if (mCallerActivityClass == VODActivity.class || mCallerActivityClass == AODActivity.class)
                ((VODActivity)App.getCurrentActivity()).restart();
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking a
     * new one, and NO_ANIMATION suppresses the transition.
     */
    private void startByClass(Class<? extends Activity> activityClass) {
        final Intent intent = new Intent(App.getCurrentActivity(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        App.getCurrentActivity().startActivity(intent);
    }
}
