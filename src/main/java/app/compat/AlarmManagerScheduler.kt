package app.compat

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import app.support.AndroidVersion
import platform.api.AlarmScheduler

/** Schedules alarms on *AlarmManager*, choosing the API branch by platform version. */
class AlarmManagerScheduler(private val context: Context) : AlarmScheduler {

    private val alarmManager: AlarmManager? by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /** Conversion from minutes into milliseconds. */
    private fun Int.toMillis(): Long = 60L * 1000L * this

    /** Sets an exact alarm that also fires while the device is idle. */
    private fun setUpExactAndAllowWhileIdleAlarm(pIntent: PendingIntent, alarmInterval: Long) {
        alarmManager?.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            ServiceRegistry.getTimeSource().currentTimeMillis + alarmInterval,
            pIntent
        )
    }

    /**
     * Sets an exact idle alarm if exact alarms may be scheduled, otherwise a window alarm.
     * Used from API 33 on.
     */
    private fun scheduleExactAndAllowWhileIdleAlarm(pIntent: PendingIntent, alarmInterval: Long) {
        // A null manager also takes the window branch, since null is not true.
        if (alarmManager?.canScheduleExactAlarms() == true) {
            setUpExactAndAllowWhileIdleAlarm(pIntent, alarmInterval)
        } else {
            // The alarm may fire up to 10 minutes after the trigger time. For a 60000 ms delay,
            // that is between 1 and 11 minutes from now.
            setUpWindowAlarm(pIntent, alarmInterval, 10)
        }
    }

    /** Sets an inexact alarm that also fires while the device is idle from API 23 on, else a window alarm. */
    private fun scheduleAllowWhileIdle(pIntent: PendingIntent, alarmInterval: Long) {
        if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.M)) {
            alarmManager?.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                ServiceRegistry.getTimeSource().currentTimeMillis + alarmInterval,
                pIntent
            )
        } else {
            setUpWindowAlarm(pIntent, alarmInterval, 10)
        }
    }

    /** Sets an exact alarm. */
    private fun setUpExactAlarm2(pIntent: PendingIntent, alarmInterval: Long) {
        alarmManager?.setExact(
            AlarmManager.RTC_WAKEUP,
            ServiceRegistry.getTimeSource().currentTimeMillis + alarmInterval,
            pIntent
        )
    }

    /** Sets an alarm that may fire within the given window of minutes after the trigger time. */
    private fun setUpWindowAlarm(pIntent: PendingIntent, alarmInterval: Long, windowMinutes: Int) {
        alarmManager?.setWindow(
            AlarmManager.RTC_WAKEUP,
            ServiceRegistry.getTimeSource().currentTimeMillis + alarmInterval,
            windowMinutes.toMillis(),
            pIntent
        )
    }

    /**
     * Replaces any alarm for the given intent with a new one after the given delay.
     *
     * @param pIntent is the current pendingIntent where the current job belongs to which is postponed then.
     * @param delay is the delay time in milliseconds.
     */
    override fun setExact(pIntent: PendingIntent?, delay: Long) {
        // A null intent returns here before anything is cancelled, so existing alarms stay in
        // place.
        if (pIntent == null) {
            Log.e("AlarmManagerRO", "setUpExactAlarm: passed PendingIntent must not be null!")
            return
        }
        // Cancelling first means the intent holds only the new alarm and never two pending
        // triggers.
        alarmManager?.cancel(pIntent)
        try {
            // Below KITKAT no branch matches, and control falls through to the idle alarm.
            when (AndroidVersion.getSdkVersion()) {
                in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                    setUpExactAlarm2(pIntent, delay)
                    return
                }

                in Build.VERSION_CODES.M..Build.VERSION_CODES.S_V2 -> {
                    setUpExactAndAllowWhileIdleAlarm(pIntent, delay)
                    return
                }

                in Build.VERSION_CODES.TIRAMISU..Int.MAX_VALUE -> {
                    scheduleExactAndAllowWhileIdleAlarm(pIntent, delay)
                    return
                }
            }
        } catch (e: Exception) {
            // falls back to the idle alarm below
        }
        // Reached below KITKAT or after an exception in one of the branches. Below API 23 it sets
        // a 10-minute window alarm.
        scheduleAllowWhileIdle(pIntent, delay)
    }

    /** Sets a one-time alarm of the given type. */
    override fun set(type: Int, triggerAtMillis: Long, operation: PendingIntent) {
        alarmManager?.set(type, triggerAtMillis, operation)
    }

    /** Can be used to cancel pending alarms. */
    override fun cancelAlarm(pendingIntent: PendingIntent) {
        alarmManager?.cancel(pendingIntent)
    }

}
