/*
 * Holds one parsed reminder push. The channel, programme id and text are kept as received, and the
 * start and end strings are converted by Utilities.getTime using the pattern yyyy-MM-dd HH:mm:ss.
 */
package co.quarevio.notifications;

import co.quarevio.hometv.utilities.Utilities;

class ReminderNotification {
    long channelId;
    long startTime;
    long endTime;
    String programmeId;
    String reminderContent;

    ReminderNotification(long chid, String pid, String body, String startTime, String endTime) {
        this.channelId = chid;
        this.programmeId = pid;
        this.reminderContent = body;
        this.startTime = Utilities.getTime(startTime, "yyyy-MM-dd HH:mm:ss");
        this.endTime = Utilities.getTime(endTime, "yyyy-MM-dd HH:mm:ss");
    }
}
