/*
 * Turns incoming push broadcasts into TV programme reminders. onReceive classifies the intent
 * through the PushNotifications singleton, and getReminderInfo reads the extras of ordinary
 * messages through getData into a ReminderNotification. sendNotification then shows a yes/no popup
 * in the current activity, whose Watch answer plays the matching channel. If no activity is
 * current, it posts a system notification that opens ProxyActivity instead. mContext is set by
 * each onReceive and is used by the notification path.
 */
package co.quarevio.notifications;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.activity.ProxyActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.xml.Channel;

import java.util.List;

public class NotificationsReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    /**
     * Shared by all receivers. Each notification uses the current value as its notification id and
     * as its PendingIntent request code, then increments it, so reminders don't replace each
     * other.
     */
    private static int notificationId = 0;

    private Context mContext;

    private final static String TAG = "NotificationsReceiver";

    @Override
    public void onReceive(Context context, Intent msgIntent) {
        Log.d(TAG, "onreceiveasync: " + msgIntent);
        mContext = context;
        PushNotifications pushNotifications = PushNotifications.getInstance(context);
        PushNotifications.MessageType messageType = pushNotifications.getMessageType(msgIntent);
        switch (messageType) {
            case MESSAGE_TYPE_MESSAGE:
                ReminderNotification reminderNotification = null;
                // Missing extras make getReminderInfo throw NullPointerException, which the catch
                // below treats as an empty push.
                try {
                    // A foreign sender gives null, which still reaches sendNotification; reading
                    // its fields there throws, and that exception is caught and printed.
                    reminderNotification = getReminderInfo(msgIntent.getExtras());
                    sendNotification(reminderNotification);
                }
                catch(NullPointerException e) {
                    // Ignore empty push
                    break;
                }
            case MESSAGE_TYPE_DELETED:
                break;
            case MESSAGE_TYPE_SEND_ERROR:
                break;
            case MESSAGE_TYPE_OTHER:
            default:
                break;

        }
    }

    /**
     * Parses a string extra into Long or Integer, or passes it through for any other class, and
     * keeps defVal when that fails. A missing or unparsable number throws NumberFormatException,
     * which is swallowed: "42" gives 42, while "abc" or no extra gives defVal. For strings, only a
     * non-null extra replaces defVal.
     */
    private <T> T getData(Bundle extras, String field, Class<T> clazz, T defVal) {
        if(clazz.equals(Long.class)) {
            try {
                Long tmp = Long.parseLong(extras.getString(field));
                if(tmp != null) {
                    defVal = (T) tmp;
                }
            }
            catch(NumberFormatException e) { }
        }
        else if(clazz.equals(Integer.class)) {
            try {
                Integer tmp = Integer.parseInt(extras.getString(field));
                if(tmp != null) {
                    defVal = (T) tmp;
                }
            }
            catch(NumberFormatException e) { }
        } else { // assuming that every object other than Long and Integer is a string
            String tmp = extras.getString(field);
            if(tmp != null) {
                defVal = (T) tmp;
            }
        }
        return defVal;
    }

    /**
     * Accepts the push only when the "from" extra equals SENDER_ID, and otherwise returns null.
     * Missing fields default to channel 0 and empty strings; "st" and "et" are turned into times
     * inside ReminderNotification.
     */
    private ReminderNotification getReminderInfo(Bundle extras) {
        String parsedBy = extras.getString("from");
        if(parsedBy == null || parsedBy.length() == 0 || !PushNotifications.SENDER_ID.equals(parsedBy)) {
            return null;
        }
        return new ReminderNotification(
                getData(extras, "chid", Long.class, 0l),
                getData(extras, "pid", String.class, ""),
                getData(extras, "body", String.class, ""),
                getData(extras, "st", String.class, ""),
                getData(extras, "et", String.class, ""));
    }

    /**
     * Fetched lazily from mContext and reused by later notifications on this receiver.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Any exception, including one from a null reminder, is printed and the push is dropped.
     */
    private void sendNotification(ReminderNotification n) {
        try {
            sendNotification(n.reminderContent, n.channelId, n.programmeId);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the most recent task is checked. The result is true when its top activity is in this
     * app's package, and also true when the task list is empty.
     */
    public boolean isAppForground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whenever App has a current activity, the reminder becomes an in-app popup and the method
     * returns. An exception on that path is swallowed and falls through to a system notification.
     * That notification carries channelId and programmeId to ProxyActivity and cancels itself when
     * tapped.
     */
    private void sendNotification(String msg, long channelId, String programmeId) {
        try {
            if (App.getCurrentActivity() != null) {
                if (App.getContext() != null) {
                    if (isAppForground(App.getContext())) {
                        // The long channel id is narrowed to int before it is matched against
                        // epgChannelId.
                        showPopup((int)channelId, msg);
                        return;
                    }
                }

                showPopup((int)channelId, msg);
                return;
            }
        }
        catch (Exception ex) {
        }

        Intent launchNotifiactionIntent = new Intent(mContext, ProxyActivity.class);
        launchNotifiactionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchNotifiactionIntent.putExtra("channelId", channelId);
        launchNotifiactionIntent.putExtra("programmeId", programmeId);
        // FLAG_UPDATE_CURRENT overwrites the extras of a PendingIntent with the same request code,
        // hence the per-notification code.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId,
                launchNotifiactionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext).setSmallIcon(R.drawable.push)
                .setContentTitle( "HRTi " + L10N.getTarget("messages/lbl_push_notification_title", "Podsjetnik"))
                .setContentText(msg).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);

        getNotificationManager().notify(notificationId++, mBuilder.build());
    }

    /**
     * Scans EPGData.channelMap for the channel whose epgChannelId equals cid and shows a localized
     * yes/no popup for it. If no channel matches, nothing is shown. Because sendNotification has
     * already returned on the popup path, no system notification appears either.
     */
    private void showPopup(int cid, String message) {
        if (App.getCurrentActivity() != null) {
            Channel ch = null;
            final String logoUrl;
            for(Channel c : EPGData.channelMap.toArray()) {
                if(c.epgChannelId == cid) {
                    ch = c;
                    break;
                }
            }
            if(ch != null) {
                final Channel channel = ch;
                logoUrl = channel.getLogoUrl();
                App.getCurrentActivity().showYesNo(L10N.getTarget("messages/lbl_push_notification_title", "Notifikacija"), message,
                        L10N.getTarget("messages/lbl_push_notification_watch", "Gledaj"),
                        L10N.getTarget("messages/lbl_push_notification_cancel", "Odustani"),
                        new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                // Inside MainActivity, Watch closes the popup when that channel's
                                // id is already playing, and otherwise starts its stream in place.
                                // From any other activity, the stream is staged on MainActivity
                                // and MainActivity is launched with the URL as the stream-url
                                // extra.
                                if (App.getCurrentActivity().getClass()
                                        .equals(MainActivity.class)) {
                                    if(MainActivity.getChannelId() == channel.id) {
                                        App.getCurrentActivity().closePopup();
                                    }
                                    else {
                                        ((MainActivity) App.getCurrentActivity()).startStream(
                                                channel.streamUrl,
                                                channel.id,
                                                logoUrl, channel.getAspectRatio());
                                    }
                                } else {
                                    MainActivity.setStreamUrl(channel.streamUrl, channel.id, logoUrl, channel.getAspectRatio());
                                    Intent intent = new Intent(App.getContext(), MainActivity.class);
                                    intent.putExtra("stream-url", channel.streamUrl);
                                    App.getCurrentActivity().startActivity(intent);
                                }
                            }
                            @Override
                            public void onFailure() {
                                App.getCurrentActivity().closePopup();
                            }
                        });
            }
        }
    }
}
