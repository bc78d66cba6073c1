package app.servicestate;

import app.cell.CellRecord;
import app.compat.ServiceRegistry;
import app.monitor.events.ServiceStateListener;
import app.qos.ServiceStateSnapshot;
import app.scheduling.Schedulers;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import platform.api.TelephonyAccess;

/**
 * Tracks service state changes. The implementation depends on the Android version.
 */
public abstract class ServiceStateTrace implements ServiceStateListener, MonitorInfo, MonitorInfo.Formatter2 {
    /**
     * Pending records awaiting the next flush. Each flush empties the list, so duplicate checks
     * only see records since then.
     */
    private final List<Record> records = new ArrayList<>();
    /**
     * Each trace owns one reporter, and constructing it registers the reporter with RoMonitor.
     */
    private final ServiceStateTicketReporter ticketReporter = new ServiceStateTicketReporter();
    /**
     * The last snapshot per subscription id. If an id is absent, defaultServiceState stands in as
     * the previous state.
     */
    private final Map<Integer, ServiceStateSnapshot> serviceStates = new LinkedHashMap<>();
    /**
     * The traffic time at which each subscription last left state 0.
     */
    private final Map<Integer, Long> lastChangeTimes = new LinkedHashMap<>();

    public static final Companion Companion = new Companion(null);

    public ServiceStateTrace() {
        RoMonitor.getInstance().addTag(this);
        // Buffered records are flushed 4 minutes after construction, on the event scheduler.
        Schedulers.eventScheduler().schedule(4, java.util.concurrent.TimeUnit.MINUTES, this::flush);
    }

    /**
     * Creates a new instance of ServiceStateTrace.
     *
     * @return An instance of ServiceStateTrace.
     */
    public static ServiceStateTrace getInstance() {
        // The subclass is chosen by SDK version, see createTrace.
        return Companion.createTrace();
    }

    /**
     * Returns the signature of the service state trace.
     *
     * @return The signature string.
     */
    @Override
    public String getSignature() {
        return "ServiceStateTrace";
    }

    /**
     * Returns the entry formatter for this monitor.
     *
     * @return This instance as a Formatter2.
     */
    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return this;
    }

    /**
     * Returns the label for this monitor.
     *
     * @return The label string.
     */
    @Override
    public String getLabel() {
        return "v{1}";
    }

    /**
     * Returns the JSON of one stored record, then flushes the records and reports the current
     * service states.
     *
     * @return A StringBuilder containing the record JSON or an empty one.
     */
    @Override
    public StringBuilder appendTo() {
        // Only this one record is serialized into the entry. A null result yields an empty
        // StringBuilder.
        Record record;
        synchronized (this) {
            record = (Record) CollectionsKt.firstOrNull(records);
        }

        String jsonStr = "";
        if (record != null) {
            ArrayList<Record> arrayListOf = CollectionsKt.arrayListOf(new Record[]{record});
            JsonBuilder builder = recordsToJson(arrayListOf);
            jsonStr = builder.toString();
        }

        // Flush runs after the record is taken, so that record is also written as metadata and
        // uploaded. States fed in below start the next buffer.
        flush();
        reportCurrentServiceStates();
        return new StringBuilder(jsonStr);
    }

    /**
     * Handles service state changed events.
     *
     * @param serviceState   The new service state snapshot.
     * @param subscriptionId The subscription identifier.
     */
    @Override
    public void onServiceStateChanged(ServiceStateSnapshot serviceState, int subscriptionId) {
        // Delivery differs by subclass: it is immediate in NetworkRegistrationTrace and delayed 5
        // s in LegacyServiceStateTrace.
        deliver(
                createRecord(serviceState, subscriptionId)
        );
    }

    /**
     * Constructs a Record for the given service state and subscription.
     *
     * @param serviceState   The service state snapshot.
     * @param subscriptionId The subscription identifier.
     * @return A new Record instance.
     */
    public abstract Record createRecord(ServiceStateSnapshot serviceState, int subscriptionId);

    /**
     * Delivers a record for processing.
     *
     * @param record The record to deliver.
     */
    public abstract void deliver(Record record);

    /**
     * Converts an ArrayList of Records to a JsonBuilder.
     *
     * @param records The list of records to serialize.
     * @return A JsonBuilder with serialized records.
     */
    private JsonBuilder recordsToJson(ArrayList<Record> records) {
        // Each record is written through Record.serialize under "records", with "record" as the
        // element name.
        return new JsonBuilder()
                .putArray(
                        "records",
                        "record",
                        records
                );
    }

    /**
     * Stores the given records in the monitoring database if available.
     *
     * @param records The list of records to store.
     */
    private void upload(ArrayList<Record> records) {
        MonitoringDatabase database = RoMonitor.getConfiguration();
        // Without a database, records are kept only as the metadata written in writeRecords.
        if (database != null) {
            // Older entries are pruned before the new batch is saved.
            database.deleteNetworkServiceStatesBefore(40);
            database.saveNetworkServiceStates(records);
        }
    }

    /**
     * Adds a record to the list if it is new, and applies it.
     *
     * @param record The record to add.
     */
    public final synchronized void addRecord(Record record) {
        Intrinsics.checkNotNullParameter(record, "record");
        // Records judged not new are dropped entirely. They neither update serviceStates nor
        // produce tickets.
        if (isNew(record)) {
            addUniqueRecord(record);
            // This runs even when addUniqueRecord skipped the record for a clashing timestamp, so
            // state and tickets still update.
            applyRecord(record);
        }
    }

    /**
     * Adds a record to the list if its timestamp is unique.
     *
     * @param record The record to add.
     */
    public final synchronized void addUniqueRecord(Record record) {
        Intrinsics.checkNotNullParameter(record, "record");

        boolean timestampUsed;
        Iterable iterableRecords = records;
        // Timestamps stay unique within the buffer. A second record with an equal timestamp is not
        // stored, even for another subscription.
        if (((Collection<?>) iterableRecords).isEmpty()) {
            timestampUsed = false;
        } else {
            Iterator iterator = iterableRecords.iterator();
            boolean matched = false;
            while (iterator.hasNext()) {
                Record existingRecord = (Record) iterator.next();
                if (existingRecord.getTimestamp() == record.getTimestamp()) {
                    matched = true;
                    break;
                }
            }
            timestampUsed = matched;
        }

        if (!timestampUsed) {
            records.add(record);
        }
    }

    /**
     * Applies the given record to update state and report tickets.
     *
     * @param record The record to apply.
     */
    private void applyRecord(Record record) {
        // The previous state is read before storing the new one, or classify would compare the
        // record with itself.
        ServiceStateSnapshot lastServiceState = getServiceState(record.getSubscriptionId());
        storeServiceState(record);
        // This is read before markChangeTime, so the ticket measures from the earlier transition.
        // Example: 0 to 1 at 1,000, then 1 to 0 at 20,000 gives 19,000 elapsed, and FULL_SERVICE
        // is sent.
        long lastChangeTime = getLastChangeTime(record.getSubscriptionId());
        markChangeTime(
                record.getSubscriptionId(),
                record.getServiceState().getState(),
                lastServiceState.getState()
        );
        ticketReporter.report(
                record.getTimestamp(),
                record.getSubscriptionId(),
                record.getServiceState(),
                lastServiceState,
                lastChangeTime
        );
    }

    /**
     * Stores the current service state of the record.
     *
     * @param record The record containing the service state.
     */
    private void storeServiceState(Record record) {
        serviceStates.put(record.getSubscriptionId(), record.getServiceState());
    }

    /**
     * Feeds the current service states from the telephony providers into the trace.
     */
    public final void reportCurrentServiceStates() {
        ServiceRegistry.Companion telephonyProvider = ServiceRegistry.Companion;
        TelephonyAccess signalProvider = telephonyProvider.getSignalProvider();
        // With data disabled only the signal provider is sampled. Otherwise the data and voice
        // providers each feed one event. All of them pass the same dedup and ticket logic as
        // observer events.
        if (!signalProvider.isMultiSim()) {
            onServiceStateChanged(signalProvider.getCellSignalStrength(), signalProvider.getSubscriptionId());
            return;
        }
        TelephonyAccess dataSignalProvider = telephonyProvider.getDataSignalProvider();
        onServiceStateChanged(dataSignalProvider.getCellSignalStrength(), dataSignalProvider.getSubscriptionId());
        TelephonyAccess voiceSignalProvider = telephonyProvider.getVoiceSignalProvider();
        onServiceStateChanged(voiceSignalProvider.getCellSignalStrength(), voiceSignalProvider.getSubscriptionId());
    }

    /**
     * Retrieves the last stored service state for the given subscription.
     *
     * @param subscriptionId The subscription identifier.
     * @return The ServiceStateSnapshot or a default if not present.
     */
    public final ServiceStateSnapshot getServiceState(int subscriptionId) {
        if (serviceStates.containsKey(subscriptionId)) {
            Object o = serviceStates.get(subscriptionId);
            Intrinsics.checkNotNull(o);
            return (ServiceStateSnapshot) o;
        }
        // This is used when a subscription has no stored snapshot yet. Its state acts as the
        // previous state in classify.
        ServiceStateSnapshot result = ServiceStateSnapshot.createEmpty();
        Intrinsics.checkNotNullExpressionValue(result, "defaultServiceState(...)");
        return result;
    }

    /**
     * Stores the current time for a subscription when its state changes from 0 to 1 or 2.
     *
     * @param subscriptionId       The subscription identifier.
     * @param currentServiceState  The current service state.
     * @param lastKnownServiceState The last known service state.
     */
    public final void markChangeTime(int subscriptionId, int currentServiceState, int lastKnownServiceState) {
        // Only leaving state 0 stamps a time. Moves between 1 and 2, or back to 0, keep the
        // earlier stamp.
        if (currentServiceState == 1 &&
                lastKnownServiceState == 0) {
            lastChangeTimes.put(subscriptionId, StorageInfo.getElapsedRealtime());
            return;
        }
        if (currentServiceState == 2 &&
                lastKnownServiceState == 0) {
            lastChangeTimes.put(subscriptionId, StorageInfo.getElapsedRealtime());
        }
    }

    /**
     * Gets the last change time for a subscription or the current traffic time if not set.
     *
     * @param subscriptionId The subscription identifier.
     * @return The last change time.
     */
    public final long getLastChangeTime(int subscriptionId) {
        if (lastChangeTimes.containsKey(subscriptionId)) {
            Object o = lastChangeTimes.get(subscriptionId);
            Intrinsics.checkNotNull(o);
            return ((Number) o).longValue();
        }
        // With no stamp, the elapsed time is about 0, so a FULL_SERVICE ticket is suppressed.
        return StorageInfo.getElapsedRealtime();
    }

    /**
     * Compares two cell records for equality.
     *
     * @param cellIdentity1 The first cell record.
     * @param cellIdentity2 The second cell record.
     * @return true if they are equal; false otherwise.
     */
    public final boolean sameCell(CellRecord cellIdentity1, CellRecord cellIdentity2) {
        Intrinsics.checkNotNullParameter(cellIdentity1, "cellIdentity1");
        Intrinsics.checkNotNullParameter(cellIdentity2, "cellIdentity2");
        // areEqual is null-safe and delegates to CellRecord.equals.
        return Intrinsics.areEqual(cellIdentity1, cellIdentity2);
    }

    /**
     * Determines whether the given record is new compared to existing records.
     *
     * @param record The record to check.
     * @return true if the record is new; false otherwise.
     */
    public final synchronized boolean isNew(Record record) {
        Intrinsics.checkNotNullParameter(record, "record");
        if (((Collection<?>) records).isEmpty()) {
            return true;
        }

        Iterator iterator = ((Iterable) records).iterator();
        while (iterator.hasNext()) {
            Record existingRecord = (Record) iterator.next();
            // A record is a duplicate only if all four conditions match. The timestamps may differ
            // by up to 120,000 in either direction. Example: 10,000 and 125,000 differ by 115,000,
            // so the second is a duplicate; 131,000 would be new.
            if (existingRecord.getSubscriptionId() == record.getSubscriptionId()
                    && sameServiceState(existingRecord.getServiceState(), record.getServiceState())
                    && sameCell(existingRecord.getCellIdentity(), record.getCellIdentity())
                    && Math.abs(existingRecord.getTimestamp() - record.getTimestamp()) <= 120000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two service state snapshots for equality.
     *
     * @param serviceState1 The first service state snapshot.
     * @param serviceState2 The second service state snapshot.
     * @return true if they are equal; false otherwise.
     */
    public final boolean sameServiceState(ServiceStateSnapshot serviceState1, ServiceStateSnapshot serviceState2) {
        Intrinsics.checkNotNullParameter(serviceState1, "serviceState1");
        Intrinsics.checkNotNullParameter(serviceState2, "serviceState2");
        // Only these fields are compared. Differences elsewhere in the snapshot do not make a
        // record new.
        return serviceState1.getState() == serviceState2.getState()
                && serviceState1.hasServiceState() == serviceState2.hasServiceState()
                && Intrinsics.areEqual(serviceState1.getOperatorNumeric(), serviceState2.getOperatorNumeric())
                && Intrinsics.areEqual(serviceState1.getOperatorName(), serviceState2.getOperatorName())
                && serviceState1.isManualSelection() == serviceState2.isManualSelection()
                && serviceState1.isRoaming() == serviceState2.isRoaming()
                && serviceState1.getNrState() == serviceState2.getNrState();
    }

    /**
     * Flushes stored records: clears the list, writes them as metadata and stores them in the
     * database.
     */
    private void flush() {
        ArrayList<Record> recordsSnapshot;
        synchronized (this) {
            // The records are copied before clearing, so both writes below use the same batch.
            recordsSnapshot = new ArrayList<>(records);
            clear();
        }
        if (!recordsSnapshot.isEmpty()) {
            writeRecords(recordsSnapshot);
            upload(recordsSnapshot);
        }
    }

    /**
     * Clears all stored records.
     */
    public final synchronized void clear() {
        records.clear();
    }

    /**
     * Writes the given records as metadata via the monitoring connector.
     *
     * @param records The records to write.
     */
    private void writeRecords(ArrayList<Record> records) {
        JsonBuilder recordsJson = recordsToJson(records);
        RoMonitor.getInstance().saveMetadata(getSignature(), recordsJson.toString());
    }

    /**
     * Base of a service state record holding its key values.
     */
    public abstract static class BaseRecord {
        private final long timestamp;
        private final int subscriptionId;
        private final int serviceStateValue;
        private final int cellId;
        private final int locationAreaCode;
        private final int networkType;

        public BaseRecord(long timestamp,
                          int subscriptionId,
                          int serviceStateValue,
                          int cellId,
                          int locationAreaCode,
                          int networkType) {
            this.timestamp = timestamp;
            this.subscriptionId = subscriptionId;
            this.serviceStateValue = serviceStateValue;
            this.cellId = cellId;
            this.locationAreaCode = locationAreaCode;
            this.networkType = networkType;
        }

        /**
         * Abstract here; Record answers this from its own fields.
         */
        public abstract long getTimestamp();

        public abstract int getSubscriptionId();

        public final int getServiceStateValue() {
            return serviceStateValue;
        }

        public final int getCellId() {
            return cellId;
        }

        public final int getLocationAreaCode() {
            return locationAreaCode;
        }

        public final int getNetworkType() {
            return networkType;
        }
    }

    /**
     * Represents a record containing service state and cell identity information.
     */
    public static final class Record extends BaseRecord implements JsonSerializable {
        private final long timestamp2;
        private final int subscriptionId2;
        private final ServiceStateSnapshot serviceState;
        /**
         * This field is mutable so the legacy trace can refresh it before adding. equals and
         * hashCode include it, so a Record's hash changes with setCellIdentity.
         */
        private CellRecord cellIdentity;

        public Record(long timestamp,
                      int subscriptionId,
                      ServiceStateSnapshot serviceState,
                      CellRecord cellIdentity) {
            super(
                    timestamp,
                    subscriptionId,
                    serviceState.getState(),
                    cellIdentity.getMcc(),
                    cellIdentity.getMnc(),
                    cellIdentity.getNetworkType().getCode()
            );
            Intrinsics.checkNotNullParameter(serviceState, "serviceState");
            Intrinsics.checkNotNullParameter(cellIdentity, "cellIdentity");
            this.timestamp2 = timestamp;
            this.subscriptionId2 = subscriptionId;
            this.serviceState = serviceState;
            this.cellIdentity = cellIdentity;
        }

        /**
         * Returns the timestamp of this record.
         *
         * @return The timestamp.
         */
        @Override
        public long getTimestamp() {
            return timestamp2;
        }

        /**
         * Returns the subscription identifier of this record.
         *
         * @return The subscription identifier.
         */
        @Override
        public int getSubscriptionId() {
            return subscriptionId2;
        }

        /**
         * Returns the service state snapshot associated with this record.
         *
         * @return The service state snapshot.
         */
        public final ServiceStateSnapshot getServiceState() {
            return serviceState;
        }

        /**
         * Returns the cell identity associated with this record.
         *
         * @return The cell identity.
         */
        public final CellRecord getCellIdentity() {
            return cellIdentity;
        }

        /**
         * Sets a new cell identity for this record.
         *
         * @param newCellIdentity The new cell identity.
         */
        public final void setCellIdentity(CellRecord newCellIdentity) {
            Intrinsics.checkNotNullParameter(newCellIdentity, "<set-?>");
            cellIdentity = newCellIdentity;
        }

        /**
         * Serializes this record to a JsonBuilder.
         *
         * @param message The JsonBuilder to write to.
         */
        @Override
        public void serialize(JsonBuilder message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // isWifi reflects the connection at serialization time, not when the record was
            // created.
            message.putLong("ts", getTimestamp())
                    .putBoolean("isWifi", NetworkUtils.isWifiConnected())
                    .putSerializable("ss", serviceState)
                    .putSerializable("ci", cellIdentity)
                    .putInt("subId", getSubscriptionId());
        }

        public String toString() {
            return "Record(ts=" + timestamp2 + ", subscriptionId=" + subscriptionId2 + ", serviceState=" + serviceState + ", cellIdentity=" + cellIdentity + ")";
        }

        public int hashCode() {
            // This is the standard 31-multiplier hash over the same four fields equals compares.
            return ((((Long.hashCode(timestamp2) * 31) + subscriptionId2) * 31 + serviceState.hashCode()) * 31) + cellIdentity.hashCode();
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Record)) {
                return false;
            }
            Record otherRecord = (Record) other;
            if (timestamp2 != otherRecord.timestamp2) {
                return false;
            }
            if (subscriptionId2 != otherRecord.subscriptionId2) {
                return false;
            }
            if (!Intrinsics.areEqual(serviceState, otherRecord.serviceState)) {
                return false;
            }
            if (!Intrinsics.areEqual(cellIdentity, otherRecord.cellIdentity)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Companion for creating ServiceStateTrace.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Creates a ServiceStateTrace appropriate for the current API level.
         *
         * @return A ServiceStateTrace instance.
         *
         */
        public final ServiceStateTrace createTrace() {
            // API 30 and above use NetworkRegistrationInfo from the snapshot. Older levels take
            // the cell from signal callbacks.
            return ServiceRegistry.Companion.getSdkVersion() >= 30
                    ? new NetworkRegistrationTrace()  // API 30 and above
                    : new LegacyServiceStateTrace();  // Below API 30
        }
    }

}
