/*
 * Runs one automated call test. start() checks the CALL_PHONE permission and the battery limit,
 * registers a broadcast receiver, and schedules a start broadcast and a stop broadcast durationMs
 * after it. The receiver then drives the call: the start broadcast checks voice service and call
 * state and dials the MO number, a ringing phone state auto-answers calls from listed MT numbers,
 * and the stop broadcast hangs up and reports success. Results are written to the task's
 * NumberListRecord and reported through TaskListener. Placing and ending calls happens only when
 * getSdkVersion() is at most 26; otherwise the task is aborted.
 */
package app.calltask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;
import android.util.Log;
import android.view.KeyEvent;

import java.util.UUID;

import app.compat.ServiceRegistry;
import app.monitor.events.CallDisconnectListener;
import app.qos.ServiceStateSnapshot;
import battery.BatteryInfo;
import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.ServiceStateStore;
import com.tm.util.DebugLog;
import config.ReceiverRegistry;
import monitoring.events.LogatReporter;
import monitoring.events.NumberListRecord;
import netinfo.StorageInfo;
import platform.api.CounterSource;

public class CallGenerator implements TaskRunner, CallDisconnectListener {
    private static final String NET_CALL_TAG = "RO.CallGenerator";
    private static final String CALL_INTENT_RINGING = "com.tm.qos.Callgenerator.ringing";
    private static final String CALL_INTENT_START_FORCE = "com.tm.qos.Callgenerator.start.force";
    private static final String CALL_INTENT_START = "com.tm.qos.Callgenerator.start";
    private static final String CALL_INTENT_STOP = "com.tm.qos.Callgenerator.stop";
    private static final String CALL_INTENT_EXTRA_TASK_ID = "CALL_INTENT_EXTRA_TASK_ID";
    private static final String CALL_INTENT_EXTRA_TASK_START_TS = "CALL_INTENT_EXTRA_TASK_START_TS";
    private static final String CALL_INTENT_EXTRA_TOKEN = "CALL_INTENT_EXTRA_TOKEN";

    /**
     * Random per-instance token. The receiver drops any custom broadcast whose token extra
     * differs, so it acts only on the PendingIntents this instance created.
     */
    private final String intentToken = UUID.randomUUID().toString();

    /**
     * Static, so it is shared by all instances and holds the ticket of the most recently dialed
     * call; it is read by getLastTicket and attached to the APC start and end events.
     */
    private static CallTicket lastTicket = null;
    private final CallReceiver receiver = new CallReceiver();
    private LogatReporter apcListener;
    private long durationMs;
    private AutoTestTask task;
    private TaskListener listener;
    private String[] numbers;
    private CallConfig config;
    private String number;
    private Context context;
    private IntentFilter filter;
    private PendingIntent startIntent;
    private PendingIntent stopIntent;
    /**
     * Last state pushed through onCallState; handleStart uses it only when the signal provider
     * reports 0.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Reads all config values once. Durations in the config are seconds, so an MO duration of 30
     * gives durationMs 30000. Because this registers itself as a call listener, every ending path
     * must reach finish() to unregister it.
     */
    CallGenerator(TaskListener listener, AutoTestTask task, LogatReporter apcListener, ServiceStateStore monitor) {

        context = RoMonitor.getContext();
        this.task = task;
        this.listener = listener;
        this.apcListener = apcListener;
        this.monitor = monitor;
        this.config = task.getCallConfig();

        CallConfig.CallType callType = config.getCallType();
        this.durationMs = 1000L * (callType == CallConfig.CallType.MO_CALL ? config.getMoDuration() : config.getMtDuration());
        this.numbers = config.getMtNumbers();
        this.number = config.getMoNumber();

        if (task.result instanceof NumberListRecord) {
            NumberListRecord record = (NumberListRecord) task.result;
            // MO tests record the single dialed number, MT tests record the whole list of accepted
            // callers.
            record.setNumbers(callType == CallConfig.CallType.MO_CALL ? new String[]{this.number} : this.numbers);
        }

        filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(CALL_INTENT_RINGING);
        filter.addAction(CALL_INTENT_START_FORCE);
        filter.addAction(CALL_INTENT_START);
        filter.addAction(CALL_INTENT_STOP);
        Intent start = new Intent(CALL_INTENT_START);
        putTaskExtras(start);
        start.putExtra(CALL_INTENT_EXTRA_TOKEN, intentToken);
        // Both PendingIntents use request code 1, but their actions differ, so they stay separate.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // action, so a newer instance's token and task extras overwrite these.
        startIntent = PendingIntent.getBroadcast(context, 1, start, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent stop = new Intent(CALL_INTENT_STOP);
        stop.putExtra(CALL_INTENT_EXTRA_TOKEN, intentToken);
        stopIntent = PendingIntent.getBroadcast(context, 1, stop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RoMonitor.getInstance().getActivityMonitor().registerCallListener(this);
        DebugLog.logVerbose(NET_CALL_TAG, "CallGenerator(Context _ctx) called ");
    }

    /**
     * Unregistering throws IllegalArgumentException when the receiver was never registered, which
     * is ignored. The method then marks the task RUN_CONDITION_FAILED, reports onAborted and
     * unregisters the call listener.
     */
    private void abortCall() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignore) {
        }

        if (task != null && listener != null) {
            task.status = TaskStatus.RUN_CONDITION_FAILED;
            listener.onAborted(task);
        }
        finish();
    }

    /**
     * These extras are read back by ticketFromIntent when the start broadcast arrives, so the
     * ticket names the task that scheduled it; task.result must be non-null here.
     */
    private void putTaskExtras(Intent intent) {
        intent.putExtra(CALL_INTENT_EXTRA_TASK_ID, task.id);
        intent.putExtra(CALL_INTENT_EXTRA_TASK_START_TS, task.result.getInitTs());
    }

    private void startOutgoingCall(String number, Intent intent) {

        // A call is placed only when getSdkVersion() is at most 26; otherwise the task is aborted.
        if (ServiceRegistry.getSdkVersion() <= 26) {

            // The ticket is saved and made current before dialing, so the start event and any
            // later reader already see this call.
            CallTicket ticket = ticketFromIntent(intent);
            CallTicket.saveTicket(ticket);
            lastTicket = ticket;

            if (task != null && task.result != null && task.result instanceof NumberListRecord) {
                ((NumberListRecord) task.result).setCellStartTs(StorageInfo.getCurrentTimeMillis());
                ((NumberListRecord) task.result).setCellServiceState(ServiceRegistry.getSignalProvider().getCallState());
            }

            if (apcListener != null)
                apcListener.logEvent(new LogEvent(LogEvent.EventType.APC_INVOKE_CALL_START, StorageInfo.getCurrentTimeMillis(), lastTicket));

            if (listener != null && task != null) {
                listener.onProgress(task);
            }

            ServiceRegistry.getSignalProvider().dial(number);
            DebugLog.logVerbose(NET_CALL_TAG, "Started outgoing call, end in: " + durationMs / 1000 + " sec");
            return;
        }

        abortCall();
        DebugLog.logVerbose(NET_CALL_TAG, "Not able to start the call due to required SDK version");
    }

    private void endCall() {
        // Records end time and state, reports progress and logs the end event before hanging up;
        // on higher SDKs it aborts instead.
        if (ServiceRegistry.getSdkVersion() <= 26) {
            if (task != null && task.result != null && task.result instanceof NumberListRecord) {
                ((NumberListRecord) task.result).setCellEndTs(StorageInfo.getCurrentTimeMillis());
                ((NumberListRecord) task.result).setCellServiceElement(ServiceRegistry.getSignalProvider().getCallState());
            }

            if (listener != null && task != null) {
                listener.onProgress(task);
            }
            if (apcListener != null)
                apcListener.logEvent(new LogEvent(LogEvent.EventType.APC_INVOKE_CALL_END, StorageInfo.getCurrentTimeMillis(), lastTicket));

            ServiceRegistry.getSignalProvider().hangUp();
            return;
        }

        abortCall();
        DebugLog.logVerbose(NET_CALL_TAG, "Not able to end the call due to required SDK version");
    }

    /**
     * Checks the permission first. A limit of -1 skips the battery check. Example with a limit of
     * 20: level 15 while unplugged gives FAILED_REASON_BATTERY_LEVEL, level 15 on AC, USB or
     * wireless gives PASSED, and level 20 passes because the comparison is strictly less-than.
     */
    private ConditionResult checkConditions() {
        if (!StorageInfo.hasPermission("android.permission.CALL_PHONE")) {
            return ConditionResult.FAILED_PERMISSION_REQUIRED;
        }

        int batteryLimit = -1;
        if (config != null)
            batteryLimit = config.getBatteryLimit();
        if (batteryLimit == -1)
            return ConditionResult.PASSED;

        BatteryInfo collector = RoMonitor.getInstance().getCollector();
        int plugged = collector.getPlugged();
        int level = collector.getLevel();

        if (level < batteryLimit) {
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                return ConditionResult.PASSED;
            }
            // not plugged in and battery level too low
            return ConditionResult.FAILED_REASON_BATTERY_LEVEL;
        }

        return ConditionResult.PASSED;
    }

    @Override
    public void onImsCallDisconnectCause(ImsReasonInfo imsReasonInfo, int subId) {
        // do nothing
    }

    /**
     * Sets SUCCESS without checking the call outcome; task must be non-null, since it is
     * dereferenced without a check.
     */
    private void finishCall() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignore) {
        }

        task.status = TaskStatus.SUCCESS;
        if (listener != null) {
            listener.onFinished(task);
        }
        finish();
    }

    @Override
    public void finish() {
        RoMonitor.getInstance().getActivityMonitor().unregisterCallListener(this);
    }

    @Override
    public void cancel() {
        // Cancel goes through endCall and drops the receiver; it reports nothing itself.
        endCall();
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignore) {
        }
    }

    @Override
    public void onCallDisconnectCause(int slotId, int callType, int cause) {
        // Nothing to do
    }

    @Override
    public void onCallState(int callState, String phoneNumber, int subId) {
        // Only stored here; it is consulted on the next start broadcast.
        this.callState = callState;
    }

    public static CallTicket getLastTicket() {
        return lastTicket;
    }

    /**
     * A null intent gives a MANUAL ticket with zero id and timestamp; an intent with missing
     * extras gives an AUTOMATIC ticket with zeros.
     */
    private CallTicket ticketFromIntent(Intent intent) {

        CallTicket ticket = new CallTicket();
        if (intent != null) {
            ticket.type = CallTicket.TicketType.AUTOMATIC;
            ticket.taskId = intent.hasExtra(CALL_INTENT_EXTRA_TASK_ID) ? intent.getLongExtra(CALL_INTENT_EXTRA_TASK_ID, 0) : 0;
            ticket.taskInitTs = intent.hasExtra(CALL_INTENT_EXTRA_TASK_START_TS) ? intent.getLongExtra(CALL_INTENT_EXTRA_TASK_START_TS, 0) : 0;
        }
        return ticket;
    }

    private ServiceStateStore monitor;

    /**
     * The provider's call state wins when positive, because CALL_STATE_IDLE is 0; otherwise the
     * last value from onCallState is used. A busy line ends and aborts. An idle line with voice in
     * service dials for MO and waits for ringing for MT. A missing snapshot counts as -1, which is
     * not in service, so the task aborts.
     */
    private void handleStart(Intent intent) {
        ServiceStateSnapshot cellSSnapshot = monitor.getVoiceServiceState();
        int cellState = cellSSnapshot == null ? -1 : cellSSnapshot.getState();
        int callState = this.callState;
        int state = ServiceRegistry.getSignalProvider().getCallState();
        if (state > 0)
            callState = state;

        // Not idle state
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            endCall();
            abortCall();
        }
        // Idle state
        else {
            if (cellState == ServiceState.STATE_IN_SERVICE) {
                if (config.getCallType() == CallConfig.CallType.MO_CALL)
                    startOutgoingCall(number, intent);
            } else
                abortCall();
        }
    }

    /**
     * The incoming number must equal a configured MT number exactly. Each match sends a
     * headset-hook media button broadcast and re-arms stopIntent for now plus durationMs, so the
     * call is held for the configured duration from when it is answered; a number listed twice
     * repeats both steps.
     */
    private void acceptIncomingCall(Intent intent) {
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (extra == null) {
            Log.d(NET_CALL_TAG, "processIncomingCall: Intent extra 'number' missing");
            return;
        }
        for (String number : numbers) {
            if (extra.equals(number)) {

                Intent answerCall = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                answerCall.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);
                context.sendOrderedBroadcast(answerCall, null);

                ServiceRegistry.getBandwidthProvider().set(
                        AlarmManager.RTC_WAKEUP, StorageInfo.getCurrentTimeMillis() + durationMs, stopIntent
                );

                DebugLog.logVerbose(NET_CALL_TAG, "Accepted incoming call");
            }
        }
    }

    private void handlePhoneState(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            acceptIncomingCall(intent);
        }
    }

    /**
     * Calls update on each listed type with the value 5, or 0 when the config is muted, and always
     * 0 as the third argument.
     */
    private void applyRadioSettings() {
        CounterSource cellConfigProvider = ServiceRegistry.getCellInfoProvider();
        int[] types = {4, 8, 3, 5, 2, 1, 0};
        int value = 5;
        if (config != null && config.isMuted()) {
            value = 0;
        }
        for (int type : types) {
            cellConfigProvider.update(type, value, 0);
        }
    }

    /**
     * Steps run in this order: conditions, receiver registration, radio settings, then alarms at
     * offsets 1 and 1 + durationMs, so the stop fires durationMs after the start. With durationMs
     * 30000, the offsets are 1 and 30001.
     */
    @Override
    public void start() {

        ConditionResult conditions = checkConditions();
        if (conditions != ConditionResult.PASSED) {
            if (task != null) {
                task.status = TaskStatus.RUN_CONDITION_FAILED;
                // The failing ConditionResult is kept in task.phase so the listener can tell a
                // permission failure from a battery failure.
                task.phase = conditions;
                if (listener != null) {
                    listener.onAborted(task);
                }
            }
            finish();
            return;
        }
        try {
            ReceiverRegistry.register(
                    context, receiver, filter, ReceiverRegistry.ReceiverFlags.RECEIVER_EXPORTED
            );
        } catch (IllegalArgumentException ignore) {
        }

        try {
            if (startIntent != null) {
                applyRadioSettings();
                StorageInfo.setAlarm(startIntent, 1L);
                StorageInfo.setAlarm(stopIntent, 1L + durationMs);
                if (listener != null)
                    listener.onStarted(task);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
            task.status = TaskStatus.INNER_EXCEPTION;
            if (listener != null) {
                listener.onAborted(task);
            }
            finish();
        }
    }

    final class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = "";
                if (intent.getAction() != null) {
                    action = intent.getAction();
                }
                // ACTION_PHONE_STATE_CHANGED comes from the system without a token, so it is the
                // only action exempt from the token check.
                if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                        && !intentToken.equals(intent.getStringExtra(CALL_INTENT_EXTRA_TOKEN))) {
                    return;
                }
                switch (action) {
                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                        handlePhoneState(intent);
                        break;
                    case CALL_INTENT_RINGING:
                        acceptIncomingCall(intent);
                        break;
                    case CALL_INTENT_START:
                        handleStart(intent);
                        break;
                    // Dials directly, without the service and call-state checks done by
                    // handleStart.
                    case CALL_INTENT_START_FORCE:
                        startOutgoingCall(number, intent);
                        break;
                    case CALL_INTENT_STOP:
                        // Hangs up first and then reports success, which unregisters the receiver
                        // and the call listener.
                        endCall();
                        finishCall();
                        DebugLog.logVerbose(NET_CALL_TAG, "Ended call");
                        break;
                }

            } catch (Exception e) {
                RoMonitor.logException(e);
            }

        }
    }
}
