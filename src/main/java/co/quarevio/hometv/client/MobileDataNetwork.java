/*
 * Asks ConnectivityManager for the active network and returns its subtype name only when it is a
 * mobile network; Wi-Fi, Ethernet, no connection, or a blank name all give "unknown".
 */
package co.quarevio.hometv.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active mobile data network (e.g. "LTE", "HSPA").
 */
public class MobileDataNetwork {

    /**
     * Declared as Object, but every path returns a String.
     */
    public static Object getConnectionType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        String name = info.getSubtypeName();
        return (name == null || name.length() == 0) ? "unknown" : name;
    }
}
