/*
 * Reports whether monitoring counts as active by asking RoMonitor's permissions object for
 * isUserId.
 */
package app.usage2;

import com.tm.monitoring.RoMonitor;

public final class MonitoringStatus {

   public static final MonitoringStatus INSTANCE = new MonitoringStatus();

   private MonitoringStatus() {
   }

   public static final boolean isMonitoringActive() {
      return RoMonitor.getPermissions().isUserId();
   }
}
