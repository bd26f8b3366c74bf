/*
 * Entry screen that starts background helpers, resets per-session state and forwards to the right
 * sign-in screen. It then finishes, so it never stays in the back stack. The target depends on
 * network status first and on the stored "remember_me" flag second.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.WeatherUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.service.ServiceManager;

public class ProxyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marked before super.onCreate so the stored flag is already true while the base class
        // initialises.
        App.getStorage().storeBoolean("appStarted", true);
        super.onCreate(savedInstanceState);

        ServiceManager.startService(WeatherUpdater.class);

        Starter.setupWebImageHelper();

        SpectarRestClient.reinitClients();

        Log.d("HomeTV", "Network connection: " + Network.getConnectionStatus(this).getString());
        Log.d("HomeTV", "Network connection details: " + Network.getConnectionStatus(this).getDetailsString());

        // Records now as the last focus loss, so time away is measured from this session's start.
        App.getStorage().storeLong("timeLostFocus", System.currentTimeMillis());

        //be sure to clean pin reference when new app session is created
        App.getStorage().storeBoolean("pinEntered", false);
        // Reset both in storage and in memory so a new session always asks for the PIN again.
        JustData.pinEntered = false;

        // With no connection the login screen opens flagged "no_connection" and identifyClient is
        // skipped. Otherwise the client is identified and the stored "remember_me" value chooses
        // between the two screens.
        if (Network.getConnectionStatus(this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
            startActivity(new Intent(App.getContext(), LoginActivity.class).putExtra("no_connection", true));
        } else if (App.getStorage().readBoolean("remember_me", false)) {
            Starter.identifyClient();
            startActivity(new Intent(App.getContext(), RememberMeActivity.class));
        } else {
            Starter.identifyClient();
            startActivity(new Intent(App.getContext(), LoginActivity.class).putExtra("wait_starter", true));
        }

        finish();
    }

}
