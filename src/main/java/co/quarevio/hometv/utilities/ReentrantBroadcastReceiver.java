/*
 * Broadcast receiver base that moves handling off the main thread: the final onReceive starts an
 * AsyncTask whose background thread calls the subclass's onReceiveAsync with the same context and
 * intent. onReceive returns without waiting for it.
 */
package co.quarevio.hometv.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public abstract class ReentrantBroadcastReceiver extends BroadcastReceiver
{
    public abstract void onReceiveAsync(Context context, Intent intent);

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final ReentrantBroadcastReceiver receiver = this;
        new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                receiver.onReceiveAsync((Context) params[0], (Intent) params[1]);
                return null;
            }
        }.execute(context, intent);
    }
}
