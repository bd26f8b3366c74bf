package co.quarevio.hometv.debug;

import android.app.Activity;
import android.content.Context;

/**
 * Hook for a view-hierarchy debug server; used only behind a debug flag that is off, so it does nothing.
 */
public class ViewServer {

    private static ViewServer sServer;

    public static ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
