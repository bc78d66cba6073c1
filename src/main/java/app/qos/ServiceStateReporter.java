/*
 * Tracks service state transitions and records tickets for full service loss, limited
 * (emergency-only) service and return to full service. onServiceStateChanged compares the new
 * state with lastState, which starts from the value stored in AppPrefs. It then either saves a
 * ticket at once or schedules one 10 s later on the event scheduler. A ticket is a JSON object
 * keyed by the ticket label, holding the event time and an environment report. It is stored
 * through the mediator's saveMetadata under the signature "Ser". The constructor registers the
 * reporter with the mediator, and the entry formatter re-runs the transition logic on the live
 * service state.
 */
package app.qos;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.compat.ServiceRegistry;
import app.scheduling.Schedulers;
import app.store.AppPrefs;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;

import config.RemoteConfig;

import json.JsonBuilder;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

import platform.api.TelephonyAccess;

import java.util.concurrent.TimeUnit;

public final class ServiceStateReporter implements MonitorInfo {

  public static final TicketTypes TICKET_TYPES = new TicketTypes(null);

  private final TelephonyAccess serviceStateProvider;
  private final RoMonitor tmCoreMediator;

  /**
   * Holds ServiceState state codes (0 in service, 1 out of service, 2 emergency only, 3 power
   * off), or -1 while the SIM is not ready.
   */
  private int lastState;
  /**
   * Elapsed-realtime stamp set when service drops from in-service; the 15 s recovery check
   * measures from it.
   */
  private long lastChangeTime;

  public ServiceStateReporter(RoMonitor tmCoreMediator) {
    this.tmCoreMediator = tmCoreMediator;
    this.serviceStateProvider = ServiceRegistry.getSignalProvider();
    this.lastState = AppPrefs.getLastServiceState();
    // The transition logic runs once at construction, but only when the stored state differs from
    // the live state.
    refreshIfStateChanged(lastState);
    this.tmCoreMediator.addTag(this);
  }

  private void reportImmediately(final TicketTypes.TicketType ticketType) {
    long timestamp = StorageInfo.getCurrentTimeMillis();
    sendReport(buildTicket(ticketType, timestamp));
  }

  private void scheduleDelayedReport(final TicketTypes.TicketType ticketType) {
    // The event time is captured now, so a ticket sent 10 s later still carries the time of the
    // transition in "dt".
    long timestamp = StorageInfo.getCurrentTimeMillis();

    Schedulers.eventScheduler().schedule(10L, TimeUnit.SECONDS, () -> {
      sendDelayedTicket(this, ticketType, timestamp);
    });
  }


  private static final void sendDelayedTicket(ServiceStateReporter this$0, ServiceStateReporter.TicketTypes.TicketType $ticketType, long $timestamp) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Intrinsics.checkNotNullParameter($ticketType, "$ticketType");
    this$0.sendReport(this$0.buildTicket($ticketType, $timestamp));
  }

  private final void refreshIfStateChanged(int lastState) {
    ServiceStateSnapshot snapshot = this.serviceStateProvider.getCellSignalStrength();
    if (lastState != snapshot.getState()) {
      ServiceState serviceState = snapshot.getServiceStateInternal();
      Intrinsics.checkNotNullExpressionValue(serviceState, "getServiceStateInternal(...)");
      this.onServiceStateChanged(serviceState);
    }

  }

  /**
   * "dt" is the event time, while the environment report is built at call time; for delayed
   * tickets that is about 10 s later.
   */
  private final JsonBuilder buildTicket(final TicketTypes.TicketType ticketType, final long timestamp) {
    return (new JsonBuilder())
        .addChild(ticketType.getLabel(), (new JsonBuilder())
            .putLong("dt", timestamp)
            .merge(MonitoringReportBuilder
                .buildEnvReportAt(MonitoringReportBuilder.EnvPhase.INIT, StorageInfo.getCurrentTimeMillis())));
  }

  /**
   * Returns null; the formatter is used only for its side effect of feeding the current service
   * state through onServiceStateChanged.
   */
  private static final StringBuilder buildSnapshot(ServiceStateReporter this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    ServiceState serviceState = this$0.serviceStateProvider.getCellSignalStrength().getServiceStateInternal();
    Intrinsics.checkNotNullExpressionValue(serviceState, "getServiceStateInternal(...)");
    this$0.onServiceStateChanged(serviceState);
    return null;
  }

  /**
   * This has an effect only when remote config is present and defines a full-service-loss mode;
   * that mode value is handed to the mediator to schedule.
   */
  private final void sendPendingReport() {
    RemoteConfig conf = RoMonitor.getPermissions();
    if (conf != null && conf.hasFsLossMode()) {
      this.tmCoreMediator.scheduleDelayed(conf.getFsLossMode());
    }

  }

  private final void sendReport(JsonBuilder report) {
    this.tmCoreMediator.saveMetadata(this.getSignature(), report.toString());
  }

  @Override
  public String getSignature() {
    return "Ser";
  }

  public final void onServiceStateChanged(ServiceState serviceState) {
    Intrinsics.checkNotNullParameter(serviceState, "serviceState");

    try {
      // Without a ready SIM the baseline becomes -1, so none of the transitions below match until
      // a state is seen with the SIM ready.
      if (this.serviceStateProvider.getSimState() != TelephonyManager.SIM_STATE_READY) {
        this.lastState = -1;
      } else {
        int signal = serviceState.getState();
        // A drop from in service (0) to out of service (1) stamps lastChangeTime and reports loss
        // at once.
        if (signal == ServiceState.STATE_OUT_OF_SERVICE && this.lastState == 0) {
          this.lastChangeTime = StorageInfo.getElapsedRealtime();
          this.reportImmediately(ServiceStateReporter.TicketTypes.TicketType.FULL_SERVICE_LOSS);
        } else if (signal == ServiceState.STATE_EMERGENCY_ONLY && this.lastState == 1) {
          // Moving from out of service (1) to emergency only (2) is the only transition whose
          // limited-service ticket is delayed 10 s.
          this.scheduleDelayedReport(ServiceStateReporter.TicketTypes.TicketType.LIMITED_NO_SERVICE);
        } else if (signal == ServiceState.STATE_OUT_OF_SERVICE && this.lastState == 2) {
          this.reportImmediately(ServiceStateReporter.TicketTypes.TicketType.FULL_SERVICE_LOSS);
        } else if (signal == ServiceState.STATE_EMERGENCY_ONLY && this.lastState == 0) {
          this.reportImmediately(ServiceStateReporter.TicketTypes.TicketType.LIMITED_NO_SERVICE);
          // A drop from in service to emergency only also stamps lastChangeTime, so recovery from
          // either kind of loss is timed.
          this.lastChangeTime = StorageInfo.getElapsedRealtime();
        } else if (signal == ServiceState.STATE_EMERGENCY_ONLY && this.lastState == 2) {
          this.reportImmediately(ServiceStateReporter.TicketTypes.TicketType.LIMITED_NO_SERVICE);
        } else if (signal == ServiceState.STATE_OUT_OF_SERVICE && this.lastState == 1) {
          this.reportImmediately(ServiceStateReporter.TicketTypes.TicketType.FULL_SERVICE_LOSS);
        } else if (signal == ServiceState.STATE_IN_SERVICE) {
          // Recovery counts only from emergency only or out of service. Example: service drops at
          // 100000 ms elapsed; back at 110000 gives 10000, which is not over 15000, so no ticket;
          // back at 120000 gives 20000, so an FS ticket is scheduled and the pending report is
          // triggered.
          boolean idxDiff = this.lastState == ServiceState.STATE_EMERGENCY_ONLY || this.lastState == ServiceState.STATE_OUT_OF_SERVICE;
          if (idxDiff && StorageInfo.getElapsedRealtime() - this.lastChangeTime > 15000L) {
            this.scheduleDelayedReport(ServiceStateReporter.TicketTypes.TicketType.FULL_SERVICE);
            this.sendPendingReport();
          }
        }

        // Every state seen with a ready SIM, including power off (3), becomes the new baseline,
        // even when no ticket was sent.
        this.lastState = signal;
      }
    } catch (Exception ex) {
      // An exception skips the baseline update, so lastState keeps its previous value.
      RoMonitor.logException(ex);
    }

  }

  @Override
  public MonitorInfo.Formatter2 getEntryFormatter() {
    return () -> buildSnapshot(this);
  }

  @Override
  public String getLabel() {
    return "v{2}";
  }

  public static final class TicketTypes {
    public TicketTypes(DefaultConstructorMarker marker) {
      this();
    }

    private TicketTypes() {
    }

    /**
     * Each label becomes the child key of a ticket: FSL, LNS or FS.
     */
    public static enum TicketType {
      FULL_SERVICE_LOSS("FSL"),
      LIMITED_NO_SERVICE("LNS"),
      FULL_SERVICE("FS");

      private static final EnumEntries entries;
      private final String label;


      private TicketType(final String label0) {
        this.label = label0;
      }

      public final String getLabel() {
        return this.label;
      }

      static {
        entries = EnumEntriesKt.enumEntries(values());
      }
    }
  }
}
