/*
 * Finds the device's most useful last-known location and derives a country code, an age in seconds
 * and a provider code from it. getLastKnownLocation returns null unless RoMonitor's permissions
 * allow GPS, cell or Wi-Fi location. Otherwise it compares the tracker's last location with the
 * newest fix from the providers that isProviderUsable admits, and isBetterLocation picks between
 * them. getCountryCode reverse-geocodes that location and falls back to the network country ISO.
 * All public methods are static; within this class INSTANCE is used only to reach the private
 * method getBestCachedLocation.
 */
package netinfo;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import app.compat.ServiceRegistry;

import kotlin.collections.CollectionsKt;

import com.tm.monitoring.RoMonitor;

import config.RemoteConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import location.LocationTracker;

public final class GeoLocator {
    public static final GeoLocator INSTANCE;

    static {
        INSTANCE = new GeoLocator();
    }

    private GeoLocator() {
    }

    /**
     * Asks Geocoder for at most one address at the location and takes its country code. Exceptions
     * from the lookup are swallowed. A null location, a null or empty address list or a null code
     * all lead to the network country ISO from the signal provider, which may itself be null.
     */
    public static String getCountryCode() {
        String str = null;
        Location location = getLastKnownLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            try {
                List addresses = (new Geocoder(RoMonitor.getContext())).getFromLocation(latitude, longitude, 1);
                if (addresses != null) {
                    Address address = (Address) CollectionsKt.firstOrNull(addresses);
                    if (address != null) {
                        str = address.getCountryCode();
                    }
                }
            } catch (Exception e) {
            }
        }

        if (str == null) {
            str = ServiceRegistry.getSignalProvider().getNetworkCountryIso();
        }

        return str;
    }

    /**
     * Keeps only the providers that isProviderUsable admits, collects each one's last known fix,
     * and returns the fix with the largest getTime. Returns null when no provider yields a fix.
     */
    private final Location getBestCachedLocation() {
        Iterable providers = (Iterable) ServiceRegistry.getDeviceInfoProvider().getAllProviders();
        ArrayList<String> usableProviders = new ArrayList<>();
        for (Object provider : providers) {
            if (isProviderUsable((String) provider)) {
                usableProviders.add((String) provider);
            }
        }

        ArrayList<Location> locations = new ArrayList<>();
        for (String provider : usableProviders) {
            Location location = ServiceRegistry.getDeviceInfoProvider().getLastKnownLocation(provider);
            if (location != null) {
                locations.add(location);
            }
        }

        // pick the location with the newest timestamp
        Iterator<Location> iterator = locations.iterator();
        Location newest;
        if (!iterator.hasNext()) {
            newest = null;
        } else {
            newest = iterator.next();
            long newestTime = newest.getTime();
            while (iterator.hasNext()) {
                Location candidate = iterator.next();
                long candidateTime = candidate.getTime();
                // The comparison is strict, so on equal timestamps the fix found first, in
                // provider order, is kept.
                if (newestTime < candidateTime) {
                    newest = candidate;
                    newestTime = candidateTime;
                }
            }
        }

        return newest;
    }

    public static Location getLastKnownLocation() {
        RemoteConfig permissions = RoMonitor.getPermissions();
        boolean gpsAllowed = permissions.isLocationGps();
        Location location = null;
        if (!gpsAllowed && !permissions.isLocationCell() && !permissions.isLocationWifi()) {
            return null;
        }

        LocationTracker tracker = RoMonitor.getInstance().getMeasurements();
        if (tracker != null) {
            location = tracker.getLastLocation();
        }

        Location cachedLocation = INSTANCE.getBestCachedLocation();
        // When isBetterLocation returns false the cached fix is returned. That covers both being
        // null and any case where the tracker fix does not win.
        return !isBetterLocation(location, cachedLocation) ? cachedLocation : location;
    }

    /**
     * A null location gives 0. The absolute difference means a fix stamped in the future still
     * yields a positive age. For example, now 10,000 ms and a fix time of 4,500 ms give 5,500 ms,
     * truncated to 5 seconds.
     */
    public static long getLocationAgeSeconds(Location location) {
        long ageSeconds;
        if (location == null) {
            ageSeconds = 0L;
        } else {
            ageSeconds = Math.abs(StorageInfo.getCurrentTimeMillis() - location.getTime());
            ageSeconds /= (long) 1000;
        }

        return ageSeconds;
    }

    /**
     * Returns true when location should replace cachedLocation. A non-null fix beats null, a time
     * gap of more than two minutes decides next, then accuracy, then recency. Exceptions are
     * logged and count as false.
     */
    public static boolean isBetterLocation(Location location, Location cachedLocation) {
        if (location == null && cachedLocation == null) {
            return false;
        }
        if (location != null && cachedLocation == null) {
            return true;
        }
        if (location == null && cachedLocation != null) {
            return false;
        }

        try {
            long timeDelta = location.getTime() - cachedLocation.getTime();
            // a difference of more than two minutes decides on its own
            if (timeDelta > 120000) {
                return true;
            }

            if (timeDelta < -120000) {
                return false;
            }

            // Accuracy is a radius in metres, so smaller is better. A missing or non-positive
            // value counts as no accuracy.
            float accuracy = location.getAccuracy();
            float cachedAccuracy = cachedLocation.getAccuracy();
            boolean hasAccuracy = location.hasAccuracy() && accuracy > 0.0F;
            boolean cachedHasAccuracy = cachedLocation.hasAccuracy() && cachedAccuracy > 0.0F;

            if (!hasAccuracy && !cachedHasAccuracy) {
                return timeDelta > 0;
            }

            if (hasAccuracy && !cachedHasAccuracy) {
                return true;
            }

            if (!hasAccuracy && cachedHasAccuracy) {
                return false;
            }

            // Accuracy differences are divided by 4 and truncated toward zero. So accuracy 10
            // against 20 gives -2 and wins, while 18 against 20 gives 0 and falls through to the
            // time check.
            int accuracyDelta = (int) ((accuracy - cachedAccuracy) / (float) 4);
            if (accuracyDelta < 0) {
                return true;
            }

            // When the buckets are equal the newer fix wins. A bucket difference of 1 or more,
            // such as 25 against 20, means location loses.
            return accuracyDelta == 0 && timeDelta > 0;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }
    }

    /**
     * A null or passive provider is usable when GPS or cell location is permitted. For a named
     * provider, gps needs the GPS flag and network needs the cell flag. Any other name, such as
     * fused, is usable.
     */
    public static boolean isProviderUsable(String provider) {
        RemoteConfig permissions = RoMonitor.getPermissions();
        boolean gpsAllowed = permissions.isLocationGps();
        boolean gpsUsable = true;
        boolean networkAllowed = permissions.isLocationCell();
        boolean networkUsable = true;
        if (provider != null && !"passive".equals(provider)) {
            if (!"gps".equals(provider) || gpsAllowed) {
                gpsUsable = true;
            } else {
                gpsUsable = false;
            }

            if ("network".equals(provider) && !networkAllowed) {
                networkUsable = false;
            }

            return gpsUsable && networkUsable;
        } else {
            return gpsAllowed || networkAllowed;
        }
    }

    /**
     * Maps the provider name to a byte: passive 4, gps 3, fused 5, network 2, an unrecognised name
     * 0 and a null name 1. The location itself must not be null, since getProvider is called on it
     * directly.
     */
    public static byte getProviderCode(Location location) {
        byte code;
        String provider = location.getProvider();
        if (provider != null) {
            switch (provider) {
                case "passive":
                    return (byte) 4;
                case "gps":
                    return (byte) 3;
                case "fused":
                    return (byte) 5;
                case "network":
                    return (byte) 2;
                default:
                    break;
            }

            code = 0;
        } else {
            code = 1;
        }

        return code;
    }
}
