/*
 * Wraps Google Cloud Messaging as a process-wide singleton. getMessageType classifies incoming
 * broadcasts for the receiver. registerGCMAsync starts a one-time registration on an AsyncTask,
 * which stores the returned id together with the app version through KeyValueStorage and reports
 * back through a RegistrationCallback. getRegistarationID later returns the stored id only while
 * the app version is unchanged.
 */
package co.quarevio.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.KeyValueStorage;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public final class PushNotifications {

    private final static String TAG = "PushNotifications";

    private Context mContext;

    /**
     * Compared with the "from" extra of incoming pushes, and passed to gcm.register as the sender.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging gcm;
    private KeyValueStorage mAppStorage;

    private static String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
    private static String KEY_GCM_REGISTERED_VERSION = "gcm_registered_version";

    /**
     * Upper bound on registration attempts, checked against retryCounter after each failure.
     */
    private static int maxRetries = 5;
    /**
     * Static and never reset. It counts attempts across all tasks.
     */
    private static int retryCounter = 0;
    /** Set by the first registerGCMAsync call, under the class lock; it blocks every later call. */
    private static boolean registrationStarted = false;

    private static PushNotifications self;

    private PushNotifications(Context context) {
        mContext = context;
        mAppStorage = App.getStorage();
        gcm = GoogleCloudMessaging.getInstance(context);
    }

    /**
     * Creates the instance on the first call with that context; later calls return it and ignore
     * their context.
     */
    public static PushNotifications getInstance(Context context) {
        if (self == null) {
            self = new PushNotifications(context);
        }
        return self;
    }

    public enum MessageType {
        MESSAGE_TYPE_OTHER("other"),
        MESSAGE_TYPE_DELETED("deleted_messages"),
        MESSAGE_TYPE_MESSAGE("gcm"),
        MESSAGE_TYPE_SEND_ERROR("send_error");
        ;

        private String value;

        public String getValue() {
            return this.value;
        }

        private MessageType(String value) {
            this.value = value;
        }

        /**
         * Null and unknown type strings both map to MESSAGE_TYPE_OTHER.
         */
        public static MessageType from(String t) {
            if (t == null) {
                return MESSAGE_TYPE_OTHER;
            } else if (t.equals(MESSAGE_TYPE_DELETED.getValue())) {
                return MESSAGE_TYPE_DELETED;
            } else if (t.equals(MESSAGE_TYPE_MESSAGE.getValue())) {
                return MESSAGE_TYPE_MESSAGE;
            } else if (t.equals(MESSAGE_TYPE_SEND_ERROR.getValue())) {
                return MESSAGE_TYPE_SEND_ERROR;
            } else {
                return MESSAGE_TYPE_OTHER;
            }
        }
    }

    public MessageType getMessageType(Intent msgIntent) {
        // Returns null when no GCM instance could be obtained.
        return gcm == null ? null : MessageType.from(gcm.getMessageType(msgIntent));
    }

    /**
     * Returns the stored id only when it was saved under the current App.getVersion(). A missing
     * id, or one stored by another version, yields null.
     */
    public String getRegistarationID() {
        String r = mAppStorage.readString(KEY_GCM_REGISTRATION_ID, null);
        if (r == null) {
            Log.v(TAG, "GCM registration not found.");
        }
        else {
            // Check if app was updated
            String registeredVersion = mAppStorage.readString(
                    KEY_GCM_REGISTERED_VERSION, "");
            if(!registeredVersion.equals(App.getVersion())) {
                Log.v(TAG, "App version changed.");
                r = null;
            }
        }

        return r;
    }

    /**
     * Null or empty ids are not stored and come back as null; otherwise the id and the current app
     * version are written together.
     */
    private String setRegistrationID(String r) {
        if(r == null || r.length() == 0) {
            r = null;
        }
        else {
            mAppStorage.storeString(KEY_GCM_REGISTRATION_ID, r);
            mAppStorage.storeString(KEY_GCM_REGISTERED_VERSION, App.getVersion());
        }

        return r;
    }

    class GCMRegisterTask extends AsyncTask<Void, Void, Boolean> {
        private RegistrationCallback callback;

        GCMRegisterTask(RegistrationCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            retryCounter++;
            Log.i(TAG, "Registering device with GCM, " + retryCounter + ". try");

            try {
                if(gcm == null) {
                    Log.e(TAG, "Registration failed, cannot obtain GCM instance!");
                    callback.onFailure(new Exception("Cannot obtain GCM instance"));
                    return false;
                }

                String r = gcm.register(SENDER_ID);
                setRegistrationID(r);

                Log.i(TAG, "Device successfully registered");

                // Send receipt of successful device registration
                 callback.onSuccess(r);
            } catch (Exception e) {
                // With maxRetries at 5, failures on attempts 1 to 4 return true, so onPostExecute
                // starts a new task. On the fifth failure the check is 6 > 5, so the failure is
                // reported to the callback instead. doInBackground runs off the main thread, so
                // every callback here is called on a background thread.
                if(retryCounter + 1 <= maxRetries) {
                    return true; // retry
                }
                Log.e(TAG, "Error registering app with GCM: " + e);
                if(callback != null) {
                    callback.onFailure(e);
                }

                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean retry) {
            // Each retry is a fresh task that shares the same callback and the static counter.
            if(retry) {
                new GCMRegisterTask(callback).execute();
            }
        }
    }

    public interface RegistrationCallback {
        void onSuccess(String token);
        void onFailure(Exception e);
    }

    /**
     * The flag is read and set in one locked step, so exactly one caller sees false. Any other
     * call gets onFailure at once on its own thread.
     */
    public void registerGCMAsync(RegistrationCallback callback) {
        boolean alreadyStarted;
        synchronized (PushNotifications.class) {
            alreadyStarted = registrationStarted;
            registrationStarted = true;
        }
        if(alreadyStarted) {
            callback.onFailure(new Exception("Registration is already made!"));
        }
        else {
            new GCMRegisterTask(callback).execute();
        }
    }
}
