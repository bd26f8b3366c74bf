/*
 * Gives the device model and Android release as strings read from Build on each call, through the
 * product and version holders; a null Build field becomes "unknown", so callers never get null.
 */
package co.quarevio.hometv.client;

import android.os.Build;

/**
 * Model and OS release of this device.
 */
public class DeviceInfo {

    public final Product product = new Product();
    public final Version version = new Version();

    public static class Product {
        public String getModel() {
            return Build.MODEL != null ? Build.MODEL : "unknown";
        }
    }

    public static class Version {
        public String getRelease() {
            return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "unknown";
        }
    }
}
