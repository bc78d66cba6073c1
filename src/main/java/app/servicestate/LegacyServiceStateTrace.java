/*
 * Records service state changes together with the last cell seen for each subscription. The
 * constructor registers the instance for both signal and service state callbacks. Signal callbacks
 * fill cellIdentities. Each service state event goes through the base class to createRecord, which
 * stamps the cached cell, and then to deliver, which waits five seconds, refreshes the cell from
 * the map and hands the record to addRecord.
 */
package app.servicestate;

import app.cell.CellRecord;
import app.cellinfo.CellIdentityWrapper;
import app.cellsignal.CellSignalInfo;
import app.monitor.events.SignalListener;
import app.monitor.events.TelephonyObservers;
import app.qos.ServiceStateSnapshot;
import app.scheduling.Schedulers;

import com.tm.monitoring.RoMonitor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

public final class LegacyServiceStateTrace extends ServiceStateTrace implements SignalListener {
    /**
     * Maps a subscription id to the CellRecord from its latest signal callback; a later callback
     * overwrites the earlier entry, and this class never removes entries.
     */
    private Map cellIdentities = new LinkedHashMap();


    @Override
    public Record createRecord(ServiceStateSnapshot serviceState, int subscriptionId) {
        Intrinsics.checkNotNullParameter(serviceState, "serviceState");
        CellRecord cellIdentity = getCellIdentity(subscriptionId);
        return new Record(StorageInfo.getCurrentTimeMillis(), subscriptionId, serviceState, cellIdentity);
    }

    @Override
    public void deliver(final Record record) {
        Intrinsics.checkNotNullParameter(record, "record");
        // The five-second delay lets a signal callback that arrives just after the service state
        // change update the map first, so the record can pick up the newer cell.
        Schedulers.eventScheduler().scheduleAfter(5,
                TimeUnit.SECONDS,
                () -> updateCellIdentity(record));
    }

    public final void updateCellIdentity(final Record record) {
        Intrinsics.checkNotNullParameter(record, "record");
        CellRecord cellIdentity = getCellIdentity(record.getSubscriptionId());
        // The cell is replaced only when it differs from the one stamped at creation. Either way
        // the record goes to addRecord, which drops it if a matching record for the subscription
        // lies within two minutes.
        if (!Intrinsics.areEqual(cellIdentity, record.getCellIdentity())) {
            record.setCellIdentity(cellIdentity);
        }
        addRecord(record);
    }

    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper roCellLocation, int subscriptionId) {
        Intrinsics.checkNotNullParameter(roCellLocation, "roCellLocation");
        CellRecord cellRecord = CellRecord.fromWrapper(roCellLocation);
        Intrinsics.checkNotNullExpressionValue(cellRecord, "buildFromCellLocation(...)");
        cellIdentities.put(
                subscriptionId,
                cellRecord
        );
    }

    @Override
    public void onCellInfoChanged(CellSignalInfo roSignalStrength, int subscriptionId) {
        Intrinsics.checkNotNullParameter(roSignalStrength, "roSignalStrength");
    }

    private CellRecord getCellIdentity(int subscriptionId) {
        // With no signal callback yet for the subscription this stays CellRecord.unknown(), so a
        // record always gets a non-null cell.
        CellRecord cellRecord = CellRecord.unknown();
        Intrinsics.checkNotNullExpressionValue(cellRecord, "defaultIdentity(...)");
        if (cellIdentities.containsKey(subscriptionId)) {
            Object o = cellIdentities.get(subscriptionId);
            Intrinsics.checkNotNull(o);
            cellRecord = (CellRecord) o;
        }
        return cellRecord;
    }

    public LegacyServiceStateTrace() {
        TelephonyObservers monitor = RoMonitor.getInstance().getROObserver();
        Intrinsics.checkNotNullExpressionValue(monitor, "getROObserver(...)");
        monitor.addSignalListener(this);
        monitor.addServiceStateListener(this);
    }
}
