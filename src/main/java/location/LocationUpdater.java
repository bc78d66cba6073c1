package location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.compat.ServiceRegistry;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import netinfo.GeoLocator;
import netinfo.NetworkUtils;
import platform.api.LocationAccess;

/**
 * Last location updater class.
 */
public class LocationUpdater implements LocationListener {
    // used when requesting provider
    private final int networkFlag = 1;
    /**
     * These are bit flags for requestUpdates; a value of 3 asks for both providers.
     */
    private final int gpsFlag = 2;

    // indicate if GPS is being used, so it will be stopped when
    // ideal network location is received.
    private boolean gpsActive;
    private Location lastLocation;

    public LocationUpdater() {

    }

    /**
     * Returns the last location
     * @return location information
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Remove all updates
     */
    public void removeUpdates() {
        try {
            ServiceRegistry.getDeviceInfoProvider().removeUpdates(this);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Request updates from one or multiple providers
     * @param providerFlags specified flags (see: networkFlag, gpsFlag)
     */
    public void requestUpdates(int providerFlags) {
        try {
            LocationAccess provider = ServiceRegistry.getDeviceInfoProvider();
            boolean network = ((providerFlags & networkFlag) != 0)
                    && provider.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps = ((providerFlags & gpsFlag) != 0)
                    && provider.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // do not request GPS if the network provider is used
            // while wifi is connected
            if (network && NetworkUtils.isWifiConnected())
                gps = false;
            // Records whether GPS was actually requested; onLocationChanged uses this to decide
            // when to stop.
            gpsActive = gps;

            // A minTime and minDistance of 0 ask for every fix the provider produces.
            if (network)
                provider.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            if (gps)
                provider.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (Exception ex) {
            RoMonitor.logException(ex);
        }
    }

    public void requestProvider(String provider) {
        // Cleared so that getLastLocation returns null until this request delivers a usable fix.
        lastLocation = null;
        try {
            LocationAccess access = ServiceRegistry.getDeviceInfoProvider();
            if (access.isProviderEnabled(provider))
                access.requestLocationUpdates(provider, 0, 0, this);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        try {
            // Without GPS, or on any non-network fix, all updates stop after this one fix. While
            // GPS runs, network fixes keep updates going until one is accurate to 100 m or better.
            // removeUpdates stops both providers.
            if (!gpsActive || loc == null || !LocationManager.NETWORK_PROVIDER.equals(loc.getProvider())) {
                removeUpdates();
            } else {
                if (loc.hasAccuracy() && loc.getAccuracy() <= 100)
                    removeUpdates();
            }

            // A fix is still recorded even when it ended the updates.
            if (loc != null && GeoLocator.isProviderUsable(loc.getProvider())) {
                lastLocation = loc;
                appendTrace(loc);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Append new location info to the monitor
     *
     * @param loc the last location
     */
    private void appendTrace(Location loc) {
        MonitorManager manager = RoMonitor.getMonitorManager();
        // Without a manager or tracker, the fix is kept as lastLocation but is not traced.
        if (null == manager)
            return;
        LocationTracker tracker = manager.getLocationTracker();
        if (tracker != null)
            tracker.addLocation(loc);

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
