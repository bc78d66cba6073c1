package app.compat

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.tm.monitoring.RoMonitor
import platform.api.LocationAccess

/**
 * Thin wrapper that delegates to the system [LocationManager].
 *
 * Except for [getAllProviders] and [removeUpdates], every function returns its empty/negative
 * result (`false` or `null`) or does nothing when [RoMonitor.isConnected] returns `false`.
 */
class LocationProvider(private val context: Context) : LocationAccess {

    private val locationManager: LocationManager? by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * @return `true` only if [RoMonitor.isConnected] and the given [provider] is enabled in the
     * system location settings; otherwise `false` (which also covers a null manager).
     */
    override fun isProviderEnabled(provider: String): Boolean {
        if (RoMonitor.isConnected()) {
            locationManager?.let {
                return it.isProviderEnabled(provider)
            }
        }
        return false
    }

    override fun getLastKnownLocation(provider: String): Location? {
        if (RoMonitor.isConnected()) {
            // This can still be null while connected, when the provider has no cached fix.
            return locationManager?.getLastKnownLocation(provider)
        }
        return null
    }

    override fun getAllProviders(): List<String> {
        // Not gated by RoMonitor.isConnected(), so providers are listed even while disconnected.
        return locationManager?.allProviders ?: emptyList()
    }

    override fun requestLocationUpdates(provider: String, minTime: Long, minDistance: Float, listener: LocationListener) {
        if (RoMonitor.isConnected()) {
            // minTime is in milliseconds and minDistance in meters. While disconnected the request
            // is dropped silently.
            locationManager?.requestLocationUpdates(provider, minTime, minDistance, listener)
        }
    }

    override fun removeUpdates(listener: LocationListener) {
        // Not gated: a listener registered while connected is removed after access is lost too.
        locationManager?.removeUpdates(listener)
    }

}
