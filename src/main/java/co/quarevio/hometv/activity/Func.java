/*
 * Start-up helpers. One reads the SQLite version and logs it. The other logs the network status
 * and opens the Wi-Fi chooser when there is no connection.
 */
package co.quarevio.hometv.activity;

import android.util.Log;

import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.utilities.SoftwareVersion;
import co.quarevio.hometv.utilities.Utilities;

public class Func {

    public SoftwareVersion determineSQLiteVersion() {
        SoftwareVersion ver = Utilities.getSQLiteVersion();
        Log.d("MobileTVMainActivity", "sqlite version dump: " + ver.dumpToString());
        return ver;
    }

    public void networkSetup() {
        Network.ConnectionStatus ns = Network.getConnectionStatus(null);
        // Queries the status a second time for the log, so the logged value can differ from ns.
        Log.d("MobileTVMainActivity", "Network status: " + Network.getConnectionStatus(null));
        if (ns == Network.ConnectionStatus.NO_CONNECTION) {
            Network.openWifiChooser(null);
        }
    }
}
