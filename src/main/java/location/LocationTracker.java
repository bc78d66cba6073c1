package location;

import android.location.Location;
import android.location.LocationManager;

import app.config.CoreConfig;
import app.wifi.WifiMonitor;
import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;
import json.JsonBuilder;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class tracks the location data and encapsulates filtering logic for
 * criteria that define the trigger for new gps location fix: - the new position
 * has a certain min accuracy - the previous time has passed an interval (e.g.
 * 40s) - the previous position is far away (e.g. 10m) - an intent which may
 * track fast motion (e.g. if distance is 10m then quick interval is e.g. 5min)
 * - the better accuracy (e.g. if 36m is a 2x better than previous 72m)
 */
public class LocationTracker implements MonitorInfo, MonitorInfo.Formatter2 {
    private boolean enabled;
    private ArrayList<LocationRecord> records;

    // location related
    private Location lastLocation;
    private Location networkLocation;
    private Location gpsLocation;
    private Location otherLocation;

    // synchronisation lock
    private ReentrantLock lock;

    // configuration
    private static long minIntervalMillis = 40000;
    private static double minDistanceMeters = 10;
    private static long maxIntervalMillis = 300000;
    private static int accuracyFactor = 2;
    private static int maxAccuracy = 1600;
    private int maxRecords;

    private final RoMonitor monitor;
    private boolean includeCell;
    private boolean needsQuickFix;
    private final WifiMonitor cellProvider;

    private int count;

    /**
     * Constructor
     */
    public LocationTracker(WifiMonitor wifiMonitor, RoMonitor monitor) {
        this.enabled = false;
        this.records = null;
        this.lock = null;

        this.includeCell = true;
        this.needsQuickFix = false;

        this.monitor = monitor;
        this.cellProvider = wifiMonitor;

        CoreConfig config = RoMonitor.getConfig();
        // Without a config, enabled stays false, records and lock stay null, and maxRecords stays
        // 0, so addLocation never saves a fix.
        if (null == config)
            return;

        loadConfig(config);
        this.enabled = config.isLocationsPersistent();
        // Persistent mode writes each record straight to the monitor as metadata and counts it.
        // Otherwise records collect in memory until writeRecords. records and lock are always both
        // null or both set.
        if (isEnabled()) {
            this.records = null;
            this.lock = null;
            count = 0;
            this.monitor.addTag(this);
        } else {
            this.records = new ArrayList<>(config.getLocationsMax());
            this.lock = new ReentrantLock();
        }
    }

    /**
     * Load relevant config parameters
     *
     * @param config Monitor configuration
     */
    private void loadConfig(CoreConfig config) {
        this.includeCell = config.isWifiScan();
        this.needsQuickFix = config.isCritForce();
        this.maxRecords = RoMonitor.getConfig().getLocationsMax();
        // These criteria are static, so loading a config in any instance changes the filter for
        // every instance.
        LocationTracker.maxAccuracy = config.getCritAccMin();
        LocationTracker.minIntervalMillis = config.getCritDur();
        LocationTracker.minDistanceMeters = config.getCritDist();
        LocationTracker.maxIntervalMillis = config.getCritDistShort();
        LocationTracker.accuracyFactor = config.getCritAcc();
    }

    /**
     * Append a LocationRecord into the thread-safe list
     *
     * @param locationRecord location record
     */
    private void appendRecord(LocationRecord locationRecord) {
        if (null == locationRecord)
            return;

        if (isEnabled()) {

            StringBuilder builder = new StringBuilder();
            locationRecord.appendTo(builder);
            String lines = builder.toString();
            // Empty serialisations are neither saved nor counted against maxRecords.
            if (lines.length() > 0) {
                monitor.saveMetadata(getSignature(), lines);
                count++;
            }

            return;
        }

        // The configured size is only the list's initial capacity; the list grows past it.
        lock.lock();
        try {
            records.add(locationRecord);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Add a new location as last and obtain the last valid location fix (note
     * that the last record is not set as valid location if it doesn't meet the
     * accuracy requirements). In case of success, also a LocationRecord is
     * created with new fix and existing environment data.
     *
     * @param newLocation current new location
     * @see Location#getProvider
     */
    public synchronized void addLocation(Location newLocation) {

        // check if this location is valid
        String provider = newLocation.getProvider();

        // count only grows in persistent mode and is reset by appendTo, so this caps persisted
        // fixes per report cycle. Once the cap is reached, fixes still update the per-provider
        // locations below.
        if (count < maxRecords) {
            float accuracy = newLocation.getAccuracy();
            float distance = 0f;
            long duration = 0;
            if (lastLocation != null) {
                distance = newLocation.distanceTo(lastLocation);
                duration = Math.abs(newLocation.getTime() - lastLocation.getTime());
            }

            // apply location filter
            boolean saveLocation = false;

            // skip filter?
            if (this.needsQuickFix && duration >= 2000) {
                // Forced mode accepts any fix at least 2 s after the last saved one and ignores
                // accuracy. The first fix has duration 0, so it still goes through the accuracy
                // check.
                saveLocation = true;
            } else {
                // filter bad accuracy
                if (accuracy <= maxAccuracy) {
                    // shall we save this fix?
                    if (lastLocation == null) {
                        saveLocation = true;
                    } else if ((duration < minIntervalMillis || distance < minDistanceMeters) && duration < maxIntervalMillis
                            && accuracy >= ((float) lastLocation.getAccuracy() / (float) accuracyFactor)) {
                        // A fix is rejected when it is too soon or too close, still inside the max
                        // interval, and not better than the previous accuracy divided by
                        // accuracyFactor. With factor 2, a previous fix of 72 m requires under 36
                        // m; 36 m itself is rejected. A fix at least maxIntervalMillis after the
                        // last saved one passes this check.
                        saveLocation = false;
                    } else {
                        // at this point we have an acceptable accuracy,
                        // and the time/distance to last fix met required
                        // criteria (i.e. quick fix)
                        saveLocation = true;
                    }
                }
            }

            if (saveLocation) {
                // Only saved fixes become lastLocation, so distance and duration are measured from
                // the last saved fix, not the last received one.
                lastLocation = newLocation;
                JsonBuilder wifiPayload = null;
                // Wifi data is attached only to fixes from the "network" provider, and only when
                // wifi scanning is configured.
                if (this.includeCell && newLocation.getProvider().equals("network")) {
                    wifiPayload = this.cellProvider.wifiReport();
                }
                JsonBuilder envReport = MonitoringReportBuilder.buildEnvReport(MonitoringReportBuilder.EnvPhase.INIT);
                LocationRecord locationRecord = new LocationRecord(newLocation, envReport, wifiPayload);
                appendRecord(locationRecord);
            }
        }

        // set the last location
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            // Every fix reaches this point, including rejected ones and those past the cap.
            gpsLocation = newLocation;
        } else {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                networkLocation = newLocation;
            } else {
                otherLocation = newLocation;
            }
        }
    }

    /**
     * Get the last location
     *
     * @return the last location (may be invalid)
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Get the earliest of the last locations received from each provider
     *
     * @return the earliest location from any provider
     */
    public Location getBestLocation() {
        // Returns the oldest of the three fixes, not the newest. On equal times the earlier
        // candidate wins, in the order other, network, GPS. Returns null when no fix was received.
        Location location = null;

        location = otherLocation;
        if (networkLocation != null) {
            if (location == null) {
                location = networkLocation;
            } else {
                if (networkLocation.getTime() < location.getTime()) {
                    location = networkLocation;
                }
            }
        }

        if (gpsLocation != null) {
            if (location == null) {
                location = gpsLocation;
            } else {
                if (gpsLocation.getTime() < location.getTime())
                    location = gpsLocation;
            }
        }

        return location;
    }

    @Override
    public StringBuilder appendTo() {
        // Resetting count reopens the cap for the next cycle. Persisted records were already
        // handed to saveMetadata, so the returned builder is empty.
        count = 0;
        return new StringBuilder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getSignature() {
        return "LocT";
    }

    /**
     * Write out the locations and clears the buffer
     *
     * @param builder The StringBuilder
     * @param clear   true to reset the records, otherwise false
     */
    public void writeRecords(StringBuilder builder, boolean clear) {
        if (builder == null)
            return;
        if (records == null || records.size() <= 0)
            return;

        // lock is null exactly when records is null, so the early return above keeps this call
        // from running on null.
        lock.lock();
        try {
            builder.append(getSignature() + "{");
            builder.append(getLabel());
            for (LocationRecord rec : records) {
                rec.appendTo(builder);
            }
        } catch (Exception e) {
            // the block is closed below anyway
        } finally {
            // This runs even if a record throws, keeping the braces balanced. With clear set,
            // records are dropped whether or not they were written.
            builder.append("}");
            if (clear)
                records.clear();
            lock.unlock();
        }
    }

    @Override
    public String getLabel() {
        return "v{6}";
    }

    @Override
    public Formatter2 getEntryFormatter() {
        return this;
    }

}
