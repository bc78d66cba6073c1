/*
 * Turns incoming time and redialing events into notification events for registered listeners.
 * sendEventToEngine posts each event to a Handler, and handleMessage routes it by type. The type
 * handlers find the matching event task, check its rule and persisted counters, and then call
 * sendROEvent. That either notifies listeners at once, holding a partial wake lock if the device
 * is not interactive, or sets an alarm whose broadcast later reaches onReceive. roEvents records
 * the scheduled events so unregister can cancel their alarms and the pending handler messages.
 */
package com.tm.monitoring;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import app.compat.ServiceRegistry;
import app.event.IxneBexEvent;
import event.ROEventListener;
import app.notification.ActionElement;
import app.notification.TaskConfig;
import app.notification.TaskRule;
import app.store.AppPrefs;
import app.store.PrefsEditor;
import config.ReceiverRegistry;
import netinfo.StorageInfo;
import platform.api.AlarmScheduler;
import tasks.TaskManager;

import com.tm.util.DataCodec;
import com.tm.util.IntentUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * TMEventEngine class receives TM events (time and redialing events) and
 * creates RO events if all conditions are met.
 */
public class TMEventEngine extends BroadcastReceiver implements Handler.Callback {

    private static final String TM_EVENT_DELAYED        = "TM_EVENT_DELAYED";
    private static final String TM_EVENT_DELAYED_EXTRA  = "TM_EVENT_DELAYED_EXTRA";
    /**
     * At most one lock is held: acquireWakelock releases the previous lock before creating a new
     * one, and releaseWakelock clears the field.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Static, so every engine shares this one lock, which guards the listener list in addListener
     * and onEventValidated.
     */
    private final static Object warningLock = new Object();
    private final ArrayList<ROEventListener> eventListeners = new ArrayList<>();
    private Handler handler;
    private Calendar calendar;
    /**
     * Events that have a pending alarm; duplicates are detected with IxneBexEvent equality.
     */
    private List<IxneBexEvent> roEvents = new ArrayList<>();
    private TaskManager scheduler;


    TMEventEngine(final TaskManager scheduler) {
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and messages are handled on that thread.
        this.handler = new Handler(this);
        this.scheduler = scheduler;
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
        IntentFilter delayEventFilter = new IntentFilter();
        delayEventFilter.addAction(DataCodec.withPrefix(TM_EVENT_DELAYED));
        Context context = RoMonitor.getContext();
        // On API 33 and above the not-exported flag goes straight to registerReceiver; older
        // releases register through ReceiverRegistry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, delayEventFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ReceiverRegistry.register(context, this, delayEventFilter, ReceiverRegistry.ExportMode.RECEIVER_NOT_EXPORTED);
        }
    }

    private void acquireWakelock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
            wakeLock = ServiceRegistry.getSimInfoProvider().newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "TMEventEngine Wakelock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    private IxneBexEvent createEventFromTask(TaskConfig task){
        ActionElement actionElement = task.getActionElement();
        IxneBexEvent event = null;
        // Only an action element of type "notif" produces an event. Any other task returns null,
        // and sendROEvent then sends nothing.
        if (actionElement != null && actionElement.getType().equals("notif")){
            event = new IxneBexEvent(actionElement.getTickerText(),actionElement.getTitle(),
                    actionElement.getSummary(), actionElement.getContent(), actionElement.isToneEnabled(), actionElement.getAction(),
                    task.getIdentifier());
        }
        return event;
    }

    @SuppressLint("SimpleDateFormat")
    private long getDelayedMsgTime(final int activeHStart, final int activeHEnd) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
        long currTime = StorageInfo.getCurrentTimeMillis();
        calendar.setTimeInMillis(currTime);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, activeHStart);
        long startTimeInMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, activeHEnd);
        long endTimeInMillis = calendar.getTimeInMillis();

        if (currTime > endTimeInMillis || currTime < startTimeInMillis) {
            if (currTime < startTimeInMillis) {
                return Math.abs(startTimeInMillis - currTime);
            } else {
                // Goes back to the start hour and forward one day to reach tomorrow's window
                // opening.
                calendar.set(Calendar.HOUR_OF_DAY, activeHStart);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                return Math.abs(calendar.getTimeInMillis() - currTime);
            }
        }
        return 0;
    }

    private PendingIntent getPendingIntentForAlarm(IxneBexEvent event){
        Intent delayedEventIntent = new Intent(DataCodec.withPrefix(TM_EVENT_DELAYED));
        delayedEventIntent.setPackage(RoMonitor.getContext().getPackageName());
        delayedEventIntent = IntentUtils.putParcel(
                delayedEventIntent, TM_EVENT_DELAYED_EXTRA, event);

        // The request code is the event's hash code, and FLAG_UPDATE_CURRENT refreshes the extra.
        // Intent matching ignores extras, so unregister can rebuild this same PendingIntent to
        // cancel the alarm.
        return PendingIntent.getBroadcast(
                RoMonitor.getContext(), event.hashCode(), delayedEventIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private TaskConfig getScheduledTask(TaskConfig.TaskType taskType, int id) {
        List<TaskConfig> scheduledTasksList;
        if (scheduler != null) {
            long now = StorageInfo.getCurrentTimeMillis();
            // Picks the first event task of the wanted type whose rule's event type id equals the
            // numeric id as a string. Only tasks the scheduler reports for the current time are
            // searched.
            scheduledTasksList = scheduler.getTasksAt(now);
            if (!scheduledTasksList.isEmpty()) {
                for (TaskConfig tasks : scheduledTasksList) {
                    if (tasks != null && tasks.getType().equals(taskType)) {
                        if (tasks.hasTaskRule() && tasks.getTaskRule().getEventTypeId().equals(String.valueOf(id))) {
                            return tasks;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void handleRedialingEvent(final TMEvent tmEvent) {
        int duration = 0;
        int timespan = 0;
        Bundle bundle = tmEvent.getBundle();
        if (bundle != null) {
            // A missing bundle or missing extras leave duration and timespan at 0, and those
            // values still go through the rule's range check.
            duration = bundle.getInt(
                    "CALL_DUR", 0);
            timespan = bundle.getInt(
                    "CALL_TIMESPAN", 0);
        }

        TaskConfig task = getScheduledTask(TaskConfig.TaskType.EventTask, tmEvent.getTypeId());
        if (task != null){
            if (task.hasTaskRule() && task.hasActionElement()) {
                //Event is active only if it has not started

                if (!task.isRunning()) {
                    TaskRule taskRule = task.getTaskRule();
                    if (isRedialingEventValid(task, taskRule, duration, timespan)) {
                        sendROEvent(task, taskRule);
                    }
                }
            }
        }
    }

    private void handleTimeEvent(final TMEvent tmEvent) {
        TaskConfig task = getScheduledTask(TaskConfig.TaskType.EventTask, tmEvent.getTypeId());
        if (task != null){
            if (task.hasTaskRule() && task.hasActionElement()){
                //Event Time is active only if it has not started

                if(!task.isRunning()) {
                    TaskRule taskRule = task.getTaskRule();

                    if (isTimingEventValid(task, taskRule)) {
                        sendROEvent(task, taskRule);
                        if (taskRule.getRepeatIntervalSeconds() > 0) {
                            // A repeating rule replaces any pending repeat with one empty message
                            // of this type; for example, 3600 seconds becomes 3,600,000 ms. The
                            // long cast keeps the multiplication from overflowing int. While the
                            // repeat waits, sendEventToEngine drops new time events of this type.
                            handler.removeMessages(tmEvent.getTypeId());
                            handler.sendEmptyMessageDelayed(tmEvent.getTypeId(),
                                    (long) taskRule.getRepeatIntervalSeconds() * 1000);
                        }
                    }
                }
            }
        }
    }

    private boolean isRedialingEventValid(final TaskConfig task, final TaskRule rule, final int duration,
                                          final int timespan) {
        boolean isActive, sumOfEventsReached = false, recurringEventReached = false;

        // The duration must lie between the rule's minimum and maximum, inclusive, and the
        // timespan must not exceed its maximum. If not, the method returns before any counter
        // changes.
        isActive = duration >= rule.getMinCallDuration() && duration <= rule.getMaxCallDuration() && timespan <= rule.getMaxCallTimespan();
        if (!isActive){
            return false;
        } else {
            sumOfEventsReached = isSumOfTMEventsReached(task.getIdentifier(), rule.getMaxTmEvents());
        }
        if (sumOfEventsReached) {
            //check if last sent RO event already reached max count.
            //if it is - it should be imposible to execute actual task.
            recurringEventReached = roEventRecurringReached(task.getIdentifier(), rule.getMaxRoEvents());
        }

        // task.start marks the task as running, so both handlers skip it from then on. With a
        // maximum of 1 this happens right after the first accepted event, which still returns true
        // and is sent.
        if (recurringEventReached || rule.getMaxRoEvents() == 1){
            // this task will not execute ever more.
            task.start();
        }

        return isActive && sumOfEventsReached && !recurringEventReached;
    }

    private boolean isSumOfTMEventsReached(final String taskId, final int maxRecurringTmEvents) {
        boolean eventsSumReached = true;
        String counterPostfix = "_tmEventCount";

        // A limit of 1 or less accepts every event without touching the stored count.
        if (maxRecurringTmEvents <= 1) {
            return true;
        } else {
            // The count is stored under the task id plus this postfix and reset to 0 when it
            // reaches the limit, so with a limit of 3 the calls return false, false, true, and
            // then repeat.
            int tmCount = AppPrefs.getInt2(taskId + counterPostfix, 0) + 1;
            if (tmCount < maxRecurringTmEvents) {
                eventsSumReached = false;
            } else {
                tmCount = 0;
            }

            PrefsEditor prefsEditor = new PrefsEditor();
            prefsEditor.putInt(taskId + counterPostfix, tmCount);
            prefsEditor.apply();
        }

        return eventsSumReached;
    }

    private boolean isTimingEventValid(final TaskConfig task, final TaskRule taskRule) {
        boolean recurringEventReached = false;
        // Time events have no call range check; only the two counters decide.
        boolean sumOfEventsReached = isSumOfTMEventsReached(task.getIdentifier(), taskRule.getMaxTmEvents());
        if (sumOfEventsReached) {
            recurringEventReached = roEventRecurringReached(task.getIdentifier(), taskRule.getMaxRoEvents());
        }

        if (recurringEventReached || taskRule.getMaxRoEvents() == 1){
            // this task will not execute ever more.
            task.start();
        }

        return sumOfEventsReached && !recurringEventReached;
    }

    private void onEventValidated(final IxneBexEvent event) {
        // Listeners run while the shared lock is held, on the caller's thread: the handler's
        // thread, or the thread that delivers onReceive.
        synchronized (warningLock) {
            for (ROEventListener listener : eventListeners) {
                listener.onROEvent(event);
            }
        }
    }

    private void releaseWakelock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
            wakeLock = null;
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    private boolean roEventRecurringReached(final String taskId, final int maxRecurringRoEvents) {
        String counterPostfix = "_roEventCount";

        boolean recurringReached = true;
        // A limit of 1 or less never counts as reached and leaves the stored count alone, so a
        // limit of 0 or less never stops the task. With a limit of 2, calls 1 and 2 return false,
        // and call 3 returns true and resets the count to 0.
        if (maxRecurringRoEvents <= 1){
            recurringReached = false;
        } else {
            int roCount = AppPrefs.getInt2(taskId + counterPostfix, 0) + 1;

            if (roCount <= maxRecurringRoEvents) {
                recurringReached = false;
            } else {
                roCount = 0;
            }

            PrefsEditor prefsEditor = new PrefsEditor();
            prefsEditor.putInt(taskId + counterPostfix, roCount);
            prefsEditor.apply();
        }
        return recurringReached;
    }

    private void sendROEvent(final TaskConfig task, final TaskRule rule){
        IxneBexEvent event = createEventFromTask(task);
        if (event != null) {
            long minDelayPeriod = getDelayedMsgTime(rule.getActiveHourStart(), rule.getActiveHourEnd());
            long userDelayPeriod = (long) rule.getDelayMinutes() * 60 * 1000;

            // The longer of the two delays wins. Inside the active window, 5 delay minutes means a
            // wait of 300,000 ms; the event is delivered at once only when both delays are 0.
            long delayPeriod = Math.max(minDelayPeriod, userDelayPeriod);

            if (delayPeriod > 0) {
                sendROEventDelayed(event, delayPeriod);

                // Recorded so unregister can cancel the alarm; an equal event already in the list
                // is not added again.
                if (!roEvents.contains(event)) {
                    roEvents.add(event);
                }
            } else {
                // The wake lock is taken only when the device is not interactive, but
                // releaseWakelock runs in both cases.
                if (!RoMonitor.getInstance().getClock().isInteractive()) {
                    acquireWakelock();
                }
                onEventValidated(event);
                releaseWakelock();
            }
        }
    }

    private void sendROEventDelayed(final IxneBexEvent event, final long delayPeriod){
        PendingIntent pendingIntent = getPendingIntentForAlarm(event);
        StorageInfo.setAlarm(pendingIntent, delayPeriod);
    }

    void addListener(final ROEventListener listener) {
        synchronized (warningLock) {
            // Duplicates are ignored, so each listener receives an event once.
            if (!eventListeners.contains(listener)) {
                eventListeners.add(listener);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // what is read as an EventType ordinal. An out-of-range value throws and is logged by
            // the catch, and other event types are ignored.
            TMEvent.EventType eventType = TMEvent.EventType.values()[msg.what];
            TMEvent tmEvent;
            Bundle bundle = msg.getData();
            switch (eventType) {
                case TIME_EVENT: {
                    tmEvent = new TMEvent(eventType, bundle);
                    handleTimeEvent(tmEvent);
                    break;
                }
                case REDIALING_EVENT:
                    tmEvent = new TMEvent(eventType, bundle);
                    handleRedialingEvent(tmEvent);
                    break;
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only the delayed action that carries its event extra is handled, and that event
            // reaches the listeners under a wake lock whatever the screen state.
            if (intent != null && intent.getAction() != null && intent.getAction()
                    .equals(DataCodec.withPrefix(TM_EVENT_DELAYED)) && intent.hasExtra(
                    TM_EVENT_DELAYED_EXTRA)) {
                acquireWakelock();
                onEventValidated((IxneBexEvent) IntentUtils.getParcel(intent,
                        TM_EVENT_DELAYED_EXTRA));
                releaseWakelock();
            }
        } catch (final Exception e) {
            RoMonitor.logException(e);
        }
    }

    void sendEventToEngine(final TMEvent tmEvent) {
        if (this.handler != null) {
            Message message = new Message();
            // what carries the type id, which handleMessage maps back to an EventType by ordinal,
            // so the two numberings must match.
            message.what = tmEvent.getTypeId();

            if (tmEvent.getBundle() != null) {
                message.setData(tmEvent.getBundle());
            }
            boolean needToSendMessage = true;
            // A time event is dropped while a message of its type is already queued or delayed,
            // including the repeat posted by handleTimeEvent.
            if (tmEvent.getEventType() == TMEvent.EventType.TIME_EVENT
                    && handler.hasMessages(tmEvent.getTypeId())) {
                needToSendMessage = false;
            }
            if (needToSendMessage) {
                handler.sendMessage(message);
            }
        }
    }

    void unregister() {
        // Clears queued and delayed messages for every event type, then cancels the alarm of each
        // recorded event and empties the list.
        for (TMEvent.EventType eventType : TMEvent.EventType.values()) {
            if (handler != null && handler.hasMessages(eventType.ordinal())) {
                handler.removeMessages(eventType.ordinal());
            }
        }
        if (!roEvents.isEmpty()) {
            for (IxneBexEvent event : roEvents) {
                PendingIntent pendingIntent = getPendingIntentForAlarm(event);
                AlarmScheduler alarmScheduler = ServiceRegistry.getBandwidthProvider();
                if (pendingIntent != null) {
                    alarmScheduler.cancelAlarm(pendingIntent);
                }
            }
            roEvents.clear();
        }
    }

}
