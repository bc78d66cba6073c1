package app.compat

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import platform.api.SensorAccess

/**
 * Thin adapter over the platform [SensorManager] system service.
 *
 * It forwards every call unchanged: it does not filter sensors, delay registration on API
 * level, nor perform any policy or permission decisions. All signatures are inherited from
 * [SensorAccess].
 *
 * Resolved lazily: the manager is looked up from the [Context] on first use.
 */
class SensorHelper(private val context: Context) : SensorAccess {

    private val sensorManager: SensorManager? by lazy {
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun getDefaultSensor(sensorType: Int): Sensor? =
        sensorManager?.getDefaultSensor(sensorType)

    override fun unregisterListener(listener: SensorEventListener) {
        // This removes the listener from every sensor it is registered for, not just one.
        sensorManager?.unregisterListener(listener)
    }

    override fun registerListener(
        listener: SensorEventListener,
        sensor: Sensor,
        samplingPeriodUs: Int
    ) {
        // The boolean result is dropped, so callers cannot tell when the platform refuses the
        // registration.
        sensorManager?.registerListener(listener, sensor, samplingPeriodUs)
    }
}
