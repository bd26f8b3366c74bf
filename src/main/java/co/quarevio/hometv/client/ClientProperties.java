/*
 * Collects facts about the client for reporting: the media player in use, the screen and the
 * device. The player config is resolved once at construction from the host's player name, so the
 * host must already answer getPlayer() when obtain is called. Screen and device info are built
 * fresh on each call.
 */
package co.quarevio.hometv.client;

import android.app.Activity;
import android.util.Log;
import android.view.Display;

import co.quarevio.hometv.utilities.Utilities;

public class ClientProperties {

    public static interface PlayerActivity {
        public Activity getActivity();
        public String getPlayer();
    }

    private static String TAG = "ClientProperties";
    private static String UNKOWN = "unknown";

    private PlayerActivity mPlayerHost;

    private MediaPlayerConf mMediaPlayerConfig;

    ClientProperties(PlayerActivity client) {
        mPlayerHost = client;
        mMediaPlayerConfig = getMediaPlayerConfig();
    }

    public static ClientProperties obtain(PlayerActivity client) {
        Log.i(TAG, "Obtaining client properties...");
        return new ClientProperties(client);
    }

    private MediaPlayerConf getMediaPlayerConfig() {
        String fieldName = mPlayerHost.getPlayer();
        // Any type name that matches no MediaPlayerConf, including the UNKOWN default, falls back
        // to the first constant.
        String javaType = Utilities.getFieldType(mPlayerHost.getClass(), fieldName, UNKOWN);
        return MediaPlayerConf.forType(javaType);
    }

    public String getMediaPlayerSignature() {
        return mMediaPlayerConfig.signature;
    }

    public String getMediaPlayerVersion() {
        // Reads a field named VERSION from the player's class, with UNKOWN as the fallback.
        String ver = (String) Utilities.getFieldValue(mMediaPlayerConfig.proto, "VERSION", UNKOWN);
        return ver;
    }

    public ScreenInfo getScreenInfo() {
        Display d = mPlayerHost.getActivity().getWindowManager().getDefaultDisplay();
        return new ScreenInfo(d);
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

}
