package co.quarevio.hometv.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stable id of this device: ANDROID_ID, or a random id kept in private prefs when there is none.
 */
public class DeviceID {

    private static final String PREFS = "HomeTV-device-id";
    private static final String KEY = "id";

    public static String getID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
