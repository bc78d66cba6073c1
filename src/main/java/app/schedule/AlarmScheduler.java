/*
 * Schedules numbered alarms through app-only broadcasts. Each alarm id gets its own PendingIntent,
 * and StorageInfo.setAlarm arms it after a delay. One lazily registered receiver hears every alarm
 * and passes its id to the shared listeners. For a periodic alarm, the receiver arms the next
 * firing one period later, so repeating only goes on while the receiver stays registered.
 */
package app.schedule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import config.ReceiverRegistry;

import netinfo.StorageInfo;

public class AlarmScheduler extends Scheduler {

    /**
     * Built once by getActionName. The intents and the receiver's filter both use it, so they must
     * match.
     */
    private String actionName = null;

    private BroadcastReceiver receiver = null;

    /**
     * Holds the last PendingIntent made; the same intent is also returned to the caller.
     */
    private PendingIntent pendingIntent = null;

    public AlarmScheduler() {
    }

    // Each alarm id has its own pending intent, updated on every call so its extras match the
    // latest alarm; a periodic one carries its period for re-arming.
    private PendingIntent createPendingIntent(boolean isPeriodic, int alarmId, long periodMs) {
        // A broadcast to this app, for the receiver registered in registerReceiver.
        Intent intent = new Intent(getActionName());
        intent.setPackage(RoMonitor.getContext().getPackageName());
        intent.putExtra("EXTRA_ALARM_ID", alarmId);
        if (isPeriodic) {
            intent.putExtra("EXTRA_PERIODIC", true);
            intent.putExtra("EXTRA_PERIOD", periodMs);
        }
        this.pendingIntent = PendingIntent.getBroadcast(RoMonitor.getContext(), alarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return this.pendingIntent;
    }

    private String getActionName() {
        if (this.actionName == null) {
            // Filled on first use and reused, so every later intent and the filter share one
            // action.
            this.actionName = DataCodec.withPrefix("alarm.service.update");
        }
        return this.actionName;
    }

    private void registerReceiver() {
        // Registers only once; later schedule calls reuse the same receiver for all alarm ids.
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An intent with a different action is ignored. An intent without the id extra
                    // reports id 0.
                    if (intent != null && intent.getAction().equals(AlarmScheduler.this.getActionName())) {
                        int alarmId = intent.getIntExtra("EXTRA_ALARM_ID", 0);
                        // Listeners are told before a periodic alarm is re-armed.
                        AlarmScheduler.this.notifyListeners(alarmId);
                        if (intent.getBooleanExtra("EXTRA_PERIODIC", false)) {
                            long period = intent.getLongExtra("EXTRA_PERIOD", 0L);
                            // The next firing is built from the extras the intent carries. A
                            // periodic intent without a period re-arms with delay 0.
                            StorageInfo.setAlarm(AlarmScheduler.this.createPendingIntent(true, alarmId, period), period);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActionName());
            // Registered as not exported, so only this app's broadcasts reach it.
            ReceiverRegistry.registerReceiver(RoMonitor.getContext(), this.receiver, intentFilter, ReceiverRegistry.ExportMode.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterReceiver2() {
        if (this.receiver != null) {
            try {
                RoMonitor.getContext().unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException unused) {
            }
            this.receiver = null;
        }
    }

    @Override
    public void cancel() {
        // Only unregisters the receiver: later firings reach no listener, and periodic alarms are
        // no longer re-armed.
        unregisterReceiver2();
    }

    @Override
    public void scheduleOnce(int alarmId, long afterMs) {
        registerReceiver();
        StorageInfo.setAlarm(createPendingIntent(false, alarmId, 0L), afterMs);
    }

    @Override
    public void scheduleRepeating(int alarmId, long periodMs) {
        registerReceiver();
        // The first firing comes one period from now.
        StorageInfo.setAlarm(createPendingIntent(true, alarmId, periodMs), periodMs);
    }
}
