// Stand-in for io.fabric.sdk.android.Fabric (outside crash service, not served): starts the given kits locally.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private final Context context;

    private Fabric(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric(context);
            // In this stub each kit is only logged, whereas Fabric itself initializes every kit it
            // is given.
            for (Object kit : kits) {
                Log.i("Fabric", "Initializing " + kit.getClass().getName() + " for " + singleton.context.getPackageName());
            }
        }
        return singleton;
    }
}
