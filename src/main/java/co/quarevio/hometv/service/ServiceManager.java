/*
 * Static registry that starts and stops services by class through the application Context. It
 * keeps one ServiceInfo per class, so a start or stop call is skipped when the recorded state
 * already matches.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import co.quarevio.hometv.application.App;

import java.util.HashMap;

public class ServiceManager
{
    private final static String TAG = "Service Manager";
    private static Context sContext = App.getContext();
    /**
     * The running flags change only through this class, so a service that stops itself stays
     * marked running and later startService calls skip it.
     */
    private static HashMap<Class<? extends Service>, ServiceInfo> sServices = new HashMap<Class<? extends Service>, ServiceInfo>();

    private ServiceManager() { }

    public static void startService(Class<? extends Service> clazz)
    {
        ServiceInfo serviceInfo = sServices.get(clazz);
        if(serviceInfo == null)
        {
            // Created lazily on the first start request for this class; stopService never adds
            // entries.
            serviceInfo = new ServiceInfo(sContext, clazz);
            sServices.put(clazz, serviceInfo);
        }
        if(serviceInfo.running == false)
        {
            Log.d(TAG, "Starting service: " + clazz.getName());
            sContext.startService(serviceInfo.intent);
            serviceInfo.running = true;
        }
    }

    public static void stopService(Class<? extends Service> clazz)
    {
        if(sServices == null || sContext == null)
            return;

        ServiceInfo serviceInfo = sServices.get(clazz);
        if(serviceInfo != null)
        {
            if(serviceInfo.running == true)
            {
                Log.d(TAG, "Stopping service: " + clazz.getName());
                sContext.stopService(serviceInfo.intent);
                serviceInfo.running = false;
            }
        }
    }
}
