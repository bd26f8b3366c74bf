package co.quarevio.hometv.vod_video.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class BrightnessHelper {
    /**
     * Sets backlight of screen.
     *
     * @param context used to gain access to the service.
     * @param brightness value that will be set for backlight.
     */
    public static void setBrightness(Context context, int brightness) {
        ContentResolver localContentResolver = context.getContentResolver();
        // The value is written to the system-wide setting, so it outlasts this app; writing it
        // needs the permission to modify system settings.
        Settings.System.putInt(localContentResolver, "screen_brightness", brightness);
    }

    /**
     * Retrieves backlight of screen.
     *
     * @param context used to gain access to the service.
     * @return returns value of backlight for screen, or 0 if the setting is missing.
     */
    public static int getBrightness(Context context) {
        // Stays 0 when the setting is absent, so a missing setting reads the same as a zero
        // brightness.
        int result = 0;
        ContentResolver localContentResolver = context.getContentResolver();
        try {
            result = Settings.System.getInt(localContentResolver, "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            // setting missing, fall back to 0
        }
        return result;
    }
}
