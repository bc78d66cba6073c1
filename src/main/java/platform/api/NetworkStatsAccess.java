/*
 * Queries NetworkStats summaries for the device or per user, by network type, a string argument
 * and a time range; both queries can throw RemoteException.
 */
package platform.api;

import android.app.usage.NetworkStats;
import android.os.RemoteException;

import com.tm.util.MonitoringDatabase;

public interface NetworkStatsAccess {

    NetworkStats queryDeviceSummary(MonitoringDatabase.NetworkType networkType, String str, long j, long j2) throws RemoteException;

    NetworkStats queryUserSummary(MonitoringDatabase.NetworkType networkType, String str, long j, long j2) throws RemoteException;
}
