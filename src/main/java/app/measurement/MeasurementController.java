/*
 * Extends SpeedTestListener with calls to prepare, set an IadQueryResult callback, take each
 * task's speed and current result, and stop.
 */
package app.measurement;

import app.connectivity.IadQueryResult;
import dns.ValueContainer;
import speedtest.SpeedTestController;
import speedtest.SpeedTestListener;

public interface MeasurementController extends SpeedTestListener {
    void prepare();
    void setCallback(IadQueryResult iadQueryResult);
    void onMeasurement(SpeedTestController.TaskType taskType, double speed, ValueContainer currentResult);
    void stop();
}
