/*
 * Pairs a service's start Intent with the running flag that ServiceManager reads and updates.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

class ServiceInfo
{
    public Intent intent;
    public boolean running = false;

    public ServiceInfo(Context ctx, Class<? extends Service> service)
    {
        this.intent = new Intent(ctx, service);
    }
}
