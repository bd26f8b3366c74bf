package co.quarevio.hometv.utilities;

import android.content.SharedPreferences;

/**
 * Typed key-value store over SharedPreferences. Writes are applied to memory at once (disk
 * later); a null string removes the key, so it reads back as the default.
 */
public class KeyValueStorage {

    private final SharedPreferences mPrefs;

    public KeyValueStorage(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public SharedPreferences getPrefs() {
        return mPrefs;
    }

    public void storeString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String readString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void storeBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean readBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void storeInteger(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int readInteger(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void storeLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public long readLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
