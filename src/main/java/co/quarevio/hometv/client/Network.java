/*
 * Tracks connectivity as one of three states, both on demand through getConnectionStatus and from
 * connectivity broadcasts handled by StateChangeReceiver. The receiver and the static helpers
 * share two static fields: the last known status and a single listener. The listener is called
 * only when a broadcast moves the status to a different value. The first time
 * setConnectionStatusListener runs, it seeds the last status from the current network, so the
 * first broadcast is compared with the real state rather than with null.
 */
package co.quarevio.hometv.client;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import co.quarevio.hometv.utilities.ReentrantBroadcastReceiver;

public class Network {

    private static String TAG = "Network";

    public static interface ConnectionStatusListener {
        public void onStatusChanged(ConnectionStatus previousStatus, ConnectionStatus currentStatus,
                String extraInfo);
    }

    public static enum ConnectionStatus {
        WIFI_CONNECTION(0), MOBILE_DATA_CONNECTION(1), NO_CONNECTION(-1);

        @Override
        public String toString() {
            return getDetailsString();
        }

        public String getString() {
            return data;
        }

        public String getDetailsString() {
            return (data + " (" + desc + ")");
        }

        /**
         * The text form comes from the name, so WIFI_CONNECTION becomes "wifi connection", and
         * toString adds the description in brackets.
         */
        ConnectionStatus(int value) {
            val = value;
            data = name().replaceAll("_", " ").toLowerCase();
        }

        /**
         * Enum constants are shared, so the description set here is seen by every holder of this
         * constant until the next call replaces it.
         */
        public ConnectionStatus addDescription(String desc) {
            this.desc = desc;
            return this;
        }

        private String desc;
        private int val;
        private String data;
    }

    public static class StateChangeReceiver extends ReentrantBroadcastReceiver {

        /**
         * Static, so one listener serves all receiver instances; setting a new one replaces the
         * old.
         */
        private static ConnectionStatusListener mListener = null;

        /** [default] unknown state */
        private static ConnectionStatus lastConnectionStatus = null;

        /**
         * Repeated reports of the same status are dropped. The listener gets the previous status,
         * which is null if nothing seeded it, before the field is updated.
         */
        private void notifyStatusChange(ConnectionStatus connectionStatus, String extraInfo ) {
            if (lastConnectionStatus != connectionStatus) {
                Log.d(TAG, "Network status changed: networkConnectionStatus = "
                        + connectionStatus);
                if (mListener != null) {
                    mListener.onStatusChanged(lastConnectionStatus, connectionStatus, extraInfo);
                }
                lastConnectionStatus = connectionStatus;
            }
        }

        private void handleMobileDataEvent(NetworkInfo networkInfo) {
            // Every state other than CONNECTED, such as CONNECTING, counts as no connection,
            // unless Wi-Fi is the current connection.
            if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                if (lastConnectionStatus != ConnectionStatus.WIFI_CONNECTION) {
                    notifyStatusChange(ConnectionStatus.NO_CONNECTION, networkInfo.getExtraInfo());
                }
            } else {
                notifyStatusChange(ConnectionStatus.MOBILE_DATA_CONNECTION, networkInfo.getExtraInfo());
            }
        }

        private void handleWifiEvent(NetworkInfo networkInfo) {
            // Any Wi-Fi state other than CONNECTED reports NO_CONNECTION without checking mobile
            // data; a later mobile CONNECTED broadcast then moves the status to mobile data.
            if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                notifyStatusChange(ConnectionStatus.NO_CONNECTION, networkInfo.getExtraInfo());
            } else {
                notifyStatusChange(ConnectionStatus.WIFI_CONNECTION, networkInfo.getExtraInfo());
            }
        }

        @Override
        public void onReceiveAsync(Context context, Intent intent) {
            // getExtras() is read without a null check, so the intent must carry extras;
            // broadcasts for other network types fall through the switch and change nothing.
            NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(
                    ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        handleMobileDataEvent(networkInfo);
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        handleWifiEvent(networkInfo);
                        break;
                }
            }
        }
    }

    private static NetworkInfo getActiveNetwork(Context ctx) {
        NetworkInfo info = null;
        // A null context yields null, which the caller treats as no connection.
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        }
        return info;
    }

    /**
     * Never returns null: a null context, no active network, a network not yet connected or an
     * unhandled type all give NO_CONNECTION; Ethernet counts as Wi-Fi. A mobile connection also gets the mobile connection
     * type as its description.
     */
    public static ConnectionStatus getConnectionStatus(Context ctx) {
        ConnectionStatus status;

        if (ctx == null) {
            status = ConnectionStatus.NO_CONNECTION;
        } else {
            NetworkInfo activeNetwork = getActiveNetwork(ctx);
            if (activeNetwork == null) {
                status = ConnectionStatus.NO_CONNECTION;
            } else if (activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                status = ConnectionStatus.NO_CONNECTION;
            } else {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // Each call refreshes the description on the shared constant with the
                        // current mobile connection type.
                        status = ConnectionStatus.MOBILE_DATA_CONNECTION
                                   .addDescription(MobileDataNetwork.getConnectionType(ctx).toString());
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_ETHERNET:
                        status = ConnectionStatus.WIFI_CONNECTION;
                        break;
                    default:
                        status = ConnectionStatus.NO_CONNECTION;
                        break;
                }
            }
        }

        return status;
    }

    public static void openWifiChooser(Context ctx) {
        Intent wifiSettings = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // Opens the system Wi-Fi settings screen from the given context.
        ctx.startActivity(wifiSettings);
    }

    public static void setConnectionStatusListener(Context ctx, ConnectionStatusListener listener) {
        // Seeding happens only while the status is still null; getConnectionStatus never returns
        // null, so later calls only swap the listener and keep the tracked status.
        if (StateChangeReceiver.lastConnectionStatus == null) {
            initBroadcastReceiver(ctx);
        }
        StateChangeReceiver.mListener = listener;
    }

    public static void removeConnectionStatusListener() {
        // Clears the listener but keeps the last status, which broadcasts go on updating, so a new
        // listener starts from the current value.
        StateChangeReceiver.mListener = null;
    }

    private static void initBroadcastReceiver(Context ctx) {
        StateChangeReceiver.lastConnectionStatus = getConnectionStatus(ctx);
        Log.d(TAG, "Broadcast receiver initialized: current connection status ["
                + StateChangeReceiver.lastConnectionStatus + "]");
    }

}
