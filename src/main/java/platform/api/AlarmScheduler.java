/*
 * Schedules alarms with a PendingIntent at a trigger time and cancels them.
 */
package platform.api;

import android.app.PendingIntent;

public interface AlarmScheduler {
    void setExact(PendingIntent operation, long triggerAtMillis);

    void set(int type, long triggerAtMillis, PendingIntent operation);

    void cancelAlarm(PendingIntent operation);
}
