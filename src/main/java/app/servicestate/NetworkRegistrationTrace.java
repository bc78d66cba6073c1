/*
 * Records service state changes by taking the cell directly from the registration info inside each
 * snapshot, without relying on signal callbacks. The constructor registers only for service state
 * events. Each event runs createRecord and then deliver, which passes the record straight to
 * addRecord with no delay.
 */
package app.servicestate;

import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;

import app.cell.CellRecord;
import app.monitor.events.TelephonyObservers;
import app.qos.ServiceStateSnapshot;

import com.tm.monitoring.RoMonitor;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

public final class NetworkRegistrationTrace extends ServiceStateTrace {

    @Override
    public Record createRecord(ServiceStateSnapshot serviceState, int subscriptionId) {
        Intrinsics.checkNotNullParameter(serviceState, "serviceState");
        CellRecord cellRecord = CellRecord.unknown();
        Intrinsics.checkNotNullExpressionValue(cellRecord, "defaultIdentity(...)");

        List<NetworkRegistrationInfo> networkRegistrationInfoList =
                serviceState.getServiceStateInternal().getNetworkRegistrationInfoList();

        Iterator iterator = networkRegistrationInfoList.iterator();

        // Every registration entry is checked, and a registered one overwrites any earlier choice,
        // so the last registered entry wins. Example: entries [unregistered, registered A,
        // registered B] give B; with none registered the record keeps CellRecord.unknown().
        while (iterator.hasNext()) {
            Object element = iterator.next();
            Intrinsics.checkNotNullExpressionValue(element, "next(...)");
            NetworkRegistrationInfo networkRegistrationInfo = (NetworkRegistrationInfo)element;
            if (networkRegistrationInfo.isRegistered()) {
                CellIdentity identity = networkRegistrationInfo.getCellIdentity();
                CellRecord o = CellRecord.fromIdentity(identity);
                Intrinsics.checkNotNullExpressionValue(o, "buildFromCellIdentity(...)");
                cellRecord = o;
            }
        }

        return new Record(StorageInfo.getCurrentTimeMillis(), subscriptionId, serviceState, cellRecord);
    }

    @Override
    public void deliver(Record record) {
        Intrinsics.checkNotNullParameter(record, "record");
        // No delay is needed here because the cell comes from the snapshot itself, not from a
        // separately updated map.
        addRecord(record);
    }

    public NetworkRegistrationTrace() {
        TelephonyObservers monitor = RoMonitor.getInstance().getROObserver();
        Intrinsics.checkNotNullExpressionValue(monitor, "getROObserver(...)");
        monitor.addServiceStateListener(this);
    }
}
