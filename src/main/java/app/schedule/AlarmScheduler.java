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

    private String actionName = null;

    private BroadcastReceiver receiver = null;

    private PendingIntent pendingIntent = null;

    public AlarmScheduler() {
    }

    // The pending intent is created once and reused for every later alarm.
    private PendingIntent createPendingIntent(boolean isPeriodic, int alarmId) {
        if (this.pendingIntent == null) {
            // A broadcast to this app, for the receiver registered in registerReceiver.
            Intent intent = new Intent(getActionName());
            intent.setPackage(RoMonitor.getContext().getPackageName());
            intent.putExtra("EXTRA_ALARM_ID", alarmId);
            if (isPeriodic) {
                intent.putExtra("EXTRA_PERIODIC", true);
            }
            // 67108864 is PendingIntent.FLAG_IMMUTABLE
            this.pendingIntent = PendingIntent.getBroadcast(RoMonitor.getContext(), 0, intent, 67108864);
        }
        return this.pendingIntent;
    }

    private String getActionName() {
        if (this.actionName == null) {
            this.actionName = DataCodec.withPrefix("alarm.service.update");
        }
        return this.actionName;
    }

    private void registerReceiver(long period) {
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals(AlarmScheduler.this.getActionName())) {
                        int alarmId = intent.getIntExtra("EXTRA_ALARM_ID", 0);
                        AlarmScheduler.this.notifyListeners(alarmId);
                        if (intent.getBooleanExtra("EXTRA_PERIODIC", false)) {
                            StorageInfo.setAlarm(AlarmScheduler.this.createPendingIntent(true, alarmId), period);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActionName());
            ReceiverRegistry.registerReceiver(RoMonitor.getContext(), this.receiver, intentFilter, ReceiverRegistry.ReceiverFlags.RECEIVER_EXPORTED);
        }
    }

    private void unregisterReceiver2() {
        if (this.receiver != null) {
            try {
                RoMonitor.getContext().unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException unused) {
            }
        }
    }

    @Override
    public void cancel() {
        unregisterReceiver2();
    }

    @Override
    public void scheduleOnce(int alarmId, long afterMs) {
        registerReceiver(afterMs);
        StorageInfo.setAlarm(createPendingIntent(false, alarmId), afterMs);
    }

    @Override
    public void scheduleRepeating(int alarmId, long periodMs) {
        registerReceiver(periodMs);
        StorageInfo.setAlarm(createPendingIntent(true, alarmId), periodMs);
    }
}
