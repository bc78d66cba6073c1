package app.heartbeat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.compat.ServiceRegistry;
import app.store.AppPrefs;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DebugLog;

import config.ReceiverRegistry;

import netinfo.StorageInfo;

/**
 * A process-wide singleton that also receives its own alarm broadcast.
 */
public class HeartBeatMonitor extends BroadcastReceiver {
  public enum ActivationResult {
    FAILED,
    FAILED_INVALID_CODE,
    FAILED_MANIFEST_ERROR,
    PASSED
  }

  enum HeartBeatState {
    INACTIVE,
    ACTIVE_STRICT_MODE,
    ACTIVE_MODE
  }

  static final long TS_DAY_MSEC =  1000L * 60 * 60 * 24;

  // code to switch heartbeat module on
  static final long HEART_BEAT_ON_CODE = 1963081302;

  // code to switch heartbeat module on in strict mode
  static final long HEART_BEAT_STRICT_ON_CODE = 1963081301;

  // code to switch heartbeat module off
  static final long HEART_BEAT_OFF_CODE = 1989110901;

  // send no sooner than TRANSMISSION_INTERVAL_MSEC after last transmission
  static final long TRANSMISSION_INTERVAL_MSEC = TS_DAY_MSEC * 3;

  // (re)send every ALARM_INTERVAL_MSEC
  static final long ALARM_INTERVAL_MSEC = TS_DAY_MSEC;

  // broadcast action of the heartbeat alarm
  static final String ACTION_HEART_BEAT = "com.evnedex.tm.heartbeat";

  private static HeartBeatMonitor instance;

  private HeartBeatData state;
  private Context context;

  private HeartBeatMonitor(Context context) {
    this.context = context;
    this.state = new HeartBeatData();
  }

  /**
   * The first context passed in is kept, and later contexts are ignored.
   */
  public static HeartBeatMonitor create(Context context) {
    if (instance == null) {
      instance = new HeartBeatMonitor(context);
    }

    return instance;
  }

  /**
   * Returns null before create and after deactivate.
   */
  public static HeartBeatMonitor getInstance() {
    return instance;
  }

  private PendingIntent createHeartbeatIntent() {
    Intent intent = new Intent(HeartBeatMonitor.ACTION_HEART_BEAT);
    // The same action and request code 1 are used for both scheduling and cancelling, so
    // cancelAlarm matches the pending alarm.
    return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
  }

  public static void onAlarm(long code) {
    if (isActivationCode(code) ) {
      applyActivation(true, code);
      RoMonitor.getStateMachine().onHeartbeat();
    }
  }

  private static boolean isActivationCode(long code) {
    return code == HEART_BEAT_ON_CODE || code == HEART_BEAT_STRICT_ON_CODE;
  }

  static boolean isDeactivationCode(long code) {
    return code == HEART_BEAT_OFF_CODE;
  }

  public static boolean handlesAlarm(long code) {
    return isActivationCode(code) || isDeactivationCode(code);
  }

  /**
   * Unregistering is allowed to fail when the receiver was never registered. The deactivation
   * heartbeat is built from the updated INACTIVE state before storage is cleared, and dropping the
   * instance makes the next create start fresh.
   */
  private void deactivate() {
    try {
      if (context != null) {
        context.unregisterReceiver(this);
      }
    } catch (IllegalArgumentException iae) {
      // ignore error - this happens if receiver is not registered
    }
    AppPrefs.setHeartBeatState(false);
    state.state = HeartBeatState.INACTIVE;
    state.deactivationTs = StorageInfo.getCurrentTimeMillis();

    (new HeartBeatSender(state)).sendDeactivationHeartBeat();
    ServiceRegistry.getBandwidthProvider().cancelAlarm(createHeartbeatIntent());
    HeartBeatPrefs.clearStorage();
    instance = null;
  }

  /**
   * A stored INACTIVE state means first activation: the mode comes from the stored code, and an
   * initial heartbeat is sent. An already active state sends again only if the last send is over
   * TRANSMISSION_INTERVAL_MSEC old (259,200,000 ms). Both paths reschedule the alarm.
   */
  private void activate() {
    HeartBeatData storedState = HeartBeatPrefs.loadState();
    this.state = storedState;
    if (state.state == HeartBeatState.INACTIVE) {
      // heartbeats are on but we are inactive. First activation.
      state.state =  (HeartBeatPrefs.getActivationCode() == HEART_BEAT_STRICT_ON_CODE) ?
          HeartBeatState.ACTIVE_STRICT_MODE : HeartBeatState.ACTIVE_MODE;
      state.activationTs = StorageInfo.getCurrentTimeMillis();
      (new HeartBeatSender(state)).sendInitialHeartBeat();
      scheduleAlarm();
    } else if (state.state == HeartBeatState.ACTIVE_MODE || state.state == HeartBeatState.ACTIVE_STRICT_MODE) {
      // we are activated already before. HeartBeat comes through alarm only
      long timeDiff = StorageInfo.getCurrentTimeMillis() - state.lastTransmissionTs;
      if (timeDiff > TRANSMISSION_INTERVAL_MSEC) {
        // last heartbeat is more than 3 days ago - just a double check if alarm did not
        // go through. One more transmission scheduled
        (new HeartBeatSender(state)).sendActiveHeartBeat();
      }
      scheduleAlarm();
    }
  }

  private void scheduleAlarm() {
    StorageInfo.setAlarm(createHeartbeatIntent(), ALARM_INTERVAL_MSEC);
  }

  /**
   * Only writes preferences. Registration changes happen on the next register or
   * deactivateIfNeeded.
   */
  static void applyActivation(boolean activation, long code) {
    AppPrefs.setHeartBeatState(activation);
    HeartBeatPrefs.saveActivationCode(code);
  }


  /**
   * A missing code reads as -1 and returns FAILED_INVALID_CODE. The receiver is registered before
   * activate schedules the alarm.
   */
  public ActivationResult register() {
    long code = HeartBeatPrefs.getActivationCode();
    if (isActivationCode(code)) {
      AppPrefs.setHeartBeatState(true);
      IntentFilter intentFilter = new IntentFilter(HeartBeatMonitor.ACTION_HEART_BEAT);
      ReceiverRegistry.registerReceiver(context, this, intentFilter, ReceiverRegistry.ReceiverFlags.RECEIVER_EXPORTED);
      activate();
      return ActivationResult.PASSED;
    } else {
      return  ActivationResult.FAILED_INVALID_CODE;
    }
  }

  public void deactivateIfNeeded() {
    long code = HeartBeatPrefs.getActivationCode();
    // Code 0 deactivates only in ACTIVE_MODE. This in-memory state stays INACTIVE until register
    // has loaded the stored one.
    if (isDeactivationCode(code) || (state.state == HeartBeatState.ACTIVE_MODE && code == 0L)) {
      deactivate();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Exceptions are logged here rather than thrown out of onReceive.
      if (HeartBeatMonitor.ACTION_HEART_BEAT.equals(intent.getAction())) {
        DebugLog.logVerbose("RO.HeartBeatMonitor", "on alarm received");

        // last heartbeat is more than 3 days ago - just a double check if alarm did not
        // go through. One more transmission scheduled
        long timeDiff = StorageInfo.getCurrentTimeMillis() - state.lastTransmissionTs;
        if (timeDiff > TRANSMISSION_INTERVAL_MSEC) {
          (new HeartBeatSender(state)).sendActiveHeartBeat();
        }
        scheduleAlarm();
      }
    } catch (Exception e) {
      RoMonitor.logException(e);
    }
  }
}
