/*
 * Location provider access: lists providers and checks whether they are enabled, gets the last
 * known fix, and starts or stops updates to a listener.
 */
package platform.api;

import android.location.Location;
import android.location.LocationListener;

import java.util.List;

public interface LocationAccess {
    boolean isProviderEnabled(String str);

    Location getLastKnownLocation(String str);

    List getAllProviders();

    void requestLocationUpdates(String str, long j, float f, LocationListener locationListener);

    void removeUpdates(LocationListener locationListener);
}
