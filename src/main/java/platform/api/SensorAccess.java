/*
 * Gets the default sensor of a type, and registers or removes listeners on sensors.
 */
package platform.api;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

public interface SensorAccess {
    Sensor getDefaultSensor(int i);

    void unregisterListener(SensorEventListener sensorEventListener);

    void registerListener(SensorEventListener sensorEventListener, Sensor sensor, int i);
}
