package co.quarevio.hometv.client;

import android.os.Environment;

import java.io.File;

/**
 * Size of the internal (data) or external storage, in whole megabytes rounded down, like Memory.
 */
public class DeviceStorage {

    private static final long MEGA_BYTE = 1024 * 1024;

    private static File dir(boolean external) {
        return external ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
    }

    public static long totalSpace(boolean external) {
        File d = dir(external);
        return d == null ? 0 : d.getTotalSpace() / MEGA_BYTE;
    }

    public static long freeSpace(boolean external) {
        File d = dir(external);
        return d == null ? 0 : d.getUsableSpace() / MEGA_BYTE;
    }
}
