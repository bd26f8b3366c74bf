/*
 * Application subclass that publishes itself as a process-wide singleton and, in onCreate, sets up
 * preferences storage, version name, device id, an error-report file, an activity lifecycle
 * observer, a network state receiver and crash reporting. The static getters read that singleton
 * and return null before onCreate has run. It also installs itself as the default uncaught
 * exception handler and chains to the handler it replaced. Queued SpectarRestClient.Error reports
 * are saved to and restored from a file as a count followed by the objects. onDestroy and killApp
 * stop the background services.
 */
package co.quarevio.hometv.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.WeatherUpdater;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.EPGCleaner;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.DeviceID;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class App extends Application implements Thread.UncaughtExceptionHandler {
    public static final String APP_NAME = "HomeTV";

    public enum Type { SPECTAR, HRT, KOPERNIKUS }

    /**
     * Only read through the getters below; nothing in this class sets them.
     */
    static private boolean loadOnlyOne = false;
    static private boolean showTill6am = false;

    public static boolean isCatchupActive() {
        return catchupActive;
    }

    public static boolean isVodActive() {
        return vodActive;
    }

    public static boolean isEpgActive() {
        return epgActive;
    }

    /**
     * Public and mutable, so other code may switch these features off; the is...Active getters
     * only read them.
     */
    public static boolean catchupActive = true;
    public static boolean vodActive = true;
    public static boolean epgActive = true;

    /**
     * When false, onDestroy logs the user out of the server session.
     */
    public static boolean keepUserLoggedIn = false;

    public static boolean isActive = false;

    private static App sInstance = null;

    private static final String TAG = APP_NAME;

    private static final String PREFS_NAME = APP_NAME + "-prefs-storage";

    private KeyValueStorage mAppStorage;

    private Context mAppContext;

    private ApplicationObserver appObserver = new ApplicationObserver();

    private String mVer;

    private String mDeviceId;

    private File errorReports;

    private static final String ERROR_REPORT = "/" + APP_NAME + "_error_reports.dat";

    private static Thread.UncaughtExceptionHandler sDefaultUEH;

    private Network.StateChangeReceiver mNetworkStateChangeReceiver;

    public static boolean loadOnlyOne() { return loadOnlyOne; }

    public static boolean showTill6am() { return showTill6am; }

    public static App getSelf() {
        return sInstance;
    }

    public static KeyValueStorage getStorage() {
        if (sInstance == null)
            return null;

        return sInstance.mAppStorage;
    }

    public static String getVersion() {
        if (sInstance == null)
            return null;

        return sInstance.mVer;
    }

    public static String getDeviceId_2() {
        if (sInstance == null)
            return null;

        return sInstance.mDeviceId;
    }

    public static Context getContext() {
        if (sInstance == null)
            return null;

        return sInstance.mAppContext;
    }

    public static BaseActivity getCurrentActivity() {
        BaseActivity activity = null;
        // The catch turns the NullPointerException raised before onCreate, while sInstance is
        // still null, into a null result.
        try {
            activity = sInstance.appObserver.getCurrentActivity();
        } catch (Throwable t) { }

        return activity;
    }

    public static BaseActivity getPreviousActivity() {
        BaseActivity activity = null;
        try {
            activity = sInstance.appObserver.getPreviousActivity();
        } catch (Throwable t) { }

        return activity;
    }

    private boolean setupErrorReporting() {
        // Creates an empty file on first run so that later reads and writes have a target; returns
        // false only if creation fails.
        if (!errorReports.exists()) {
            try {
                errorReports.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "Error creating error reports!");

                return false;
            }
        }

        return true;
    }

    /**
     * Reads an int count and then that many Request objects, the layout saveErrorReports writes,
     * and queues each one. A freshly created empty file has no stream header, so the
     * ObjectInputStream constructor throws and false is returned with nothing queued. If reading
     * fails part way, the reports already offered stay in the queue.
     */
    public boolean obtainErrorReports() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(errorReports);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            int count = objectInputStream.readInt();
            for (int i = 0; i < count; ++i)
                SpectarRestClient.Error.reportsQueue.offer((SpectarRestClient.Error.Request) objectInputStream.readObject());
        }
        catch (Exception e) {
            Log.e(TAG, "Error reading error reports!");

            return false;
        }
        finally {
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException ignored) { }
            }
        }

        return true;
    }

    /**
     * Overwrites the file with the queue's current size followed by each request; every queued
     * Request must be Serializable, or writeObject throws and false is returned.
     */
    public boolean saveErrorReports() {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(errorReports);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeInt(SpectarRestClient.Error.reportsQueue.size());
            for (SpectarRestClient.Error.Request request : SpectarRestClient.Error.reportsQueue) {
                objectOutputStream.writeObject(request);
            }
            objectOutputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Error reading error reports!");

            return false;
        } finally {
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (IOException ignored) { }
            }
        }

        return true;
    }

    public void setupTranslations() {
    }

    /**
     * Returns the name that was stored, or null when storage is not yet available, in which case
     * nothing is saved.
     */
    public String setLastUsername(String username) {
        KeyValueStorage storage = getStorage();
        if (storage == null) {
            username = null;
        } else {
            storage.storeString("last-username", username);
        }

        return username;
    }

    public String getLastUsername() {
        String username = null;

        KeyValueStorage storage = getStorage();
        if (storage != null) {
            username = storage.readString("last-username", null);
        }

        return username;
    }

    /**
     * getCurrentType always returns KOPERNIKUS, so this yields kopernikus_small.
     */
    public static int getAppLogoDrawable() {
        return ((getCurrentType() == Type.HRT) ? R.drawable.hrt_small : ((getCurrentType() == Type.KOPERNIKUS) ? R.drawable.kopernikus_small : R.drawable.logo274x55));
    }

    /**
     * White by default and red only for HRT, so with the current type the result is white.
     */
    public static int getMainColor() {
        int parseColor = Color.parseColor("#ffffff");
        switch (getCurrentType()) {
            case HRT:
                parseColor = Color.parseColor("#ff0000");
                break;
        }

        return parseColor;
    }

    public static Type getCurrentType() {
        return Type.KOPERNIKUS;
    }

    /**
     * HRTHomeActivity only for HRT; every other type, including the current one, uses
     * HomeActivity.
     */
    public static Class getHomeActivityClass() {
        return ((getCurrentType()== Type.HRT) ? HRTHomeActivity.class : HomeActivity.class);
    }

    @Override
    public void onCreate() {
        // If an instance is already published, this one does not initialise: it runs onDestroy
        // (killing background processes, a possible logout, stopping services) and returns, so
        // sInstance keeps pointing at the first instance.
        if (sInstance != null) {
            Log.e(TAG, "ON_CREATE reenter");
            onDestroy();
            return;
        }

        // Kept so uncaughtException can hand the crash on to the previous handler (not to an
        // earlier App of the same process, which would hand it back to itself).
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof App))
            sDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        Log.d(TAG, "Application created");
        /* Initialize variables */
        sInstance = this;
        // mAppContext must be set before DeviceID.getID below, because App.getContext reads it
        // through sInstance.
        mAppContext = getApplicationContext();
        mAppStorage = new KeyValueStorage(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        mVer = Utilities.getPackageInfo().versionName;
        mDeviceId = DeviceID.getID(App.getContext());

        // Must come before any obtainErrorReports or saveErrorReports call, since both open this
        // file.
        errorReports = new File(getFilesDir() + "/error_reports.dat");
        setupErrorReporting();

        // The observer tracks the activities that getCurrentActivity and getPreviousActivity
        // return.
        this.registerActivityLifecycleCallbacks(appObserver);
        mNetworkStateChangeReceiver = new Network.StateChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkStateChangeReceiver, intentFilter);

        Fabric.with(this, new Crashlytics());
        super.onCreate();
    }

    /**
     * Not an Application callback. It is run by ApplicationObserver when the current activity is
     * destroyed, and by a re-entered onCreate. Logout happens only when keepUserLoggedIn is false
     * and both session id and token are present, and the receiver is unregistered only if onCreate
     * registered it.
     */
    public void onDestroy() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(App.getSelf().getPackageName());
        if (!keepUserLoggedIn) {
            if (AppData.sessionId != null && AppData.accessToken != null) {
                SpectarRestClient.User.logout(AppData.sessionId, null);
            }
        }
        if (mNetworkStateChangeReceiver != null) unregisterReceiver(mNetworkStateChangeReceiver);

        ServiceManager.stopService(EPGService.class);
        ServiceManager.stopService(SpectarDataService.class);
        ServiceManager.stopService(UserDataUpdater.class);
        ServiceManager.stopService(ReminderListUpdater.class);
        ServiceManager.stopService(FavoriteListUpdater.class);

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Releases a MainActivity's player before the crash goes further, then logs and forwards
        // to the handler that was replaced, if there was one.
        if (getCurrentActivity() != null) {
            if (getCurrentActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getCurrentActivity();
                activity.releasePlayer();
            }
        }
        Log.e(TAG, "Application terminated!", ex);
        if (sDefaultUEH != null)
            sDefaultUEH.uncaughtException(thread, ex);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 80 and 60 are ComponentCallbacks2.TRIM_MEMORY_COMPLETE and TRIM_MEMORY_MODERATE, levels
        // reached while the process is cached in the background; at either of them the whole app
        // shuts down.
        if (level == 80 || level == 60) killApp();
    }

    /**
     * Stops all seven background services, including EPGCleaner and WeatherUpdater, which
     * onDestroy leaves running. It then finishes the current activity and exits the process; any
     * exception is swallowed so it does not propagate into onTrimMemory.
     */
    private void killApp() {
        try {
            ServiceManager.stopService(EPGService.class);
            ServiceManager.stopService(SpectarDataService.class);
            ServiceManager.stopService(UserDataUpdater.class);
            ServiceManager.stopService(ReminderListUpdater.class);
            ServiceManager.stopService(FavoriteListUpdater.class);
            ServiceManager.stopService(EPGCleaner.class);
            ServiceManager.stopService(WeatherUpdater.class);
            if (getCurrentActivity() != null) getCurrentActivity().finish();
            System.runFinalization();
            System.exit(0);
        }
        catch (Exception e) {}
    }
}
