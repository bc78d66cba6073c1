package app.notification;

import app.calltask.AutoTestConfig;

/**
 * A task that runs automatic speed tests with the given configuration.
 */
public interface AutoTestTaskConfig extends TaskConfig {
    AutoTestConfig getAutoTestConfig();
}
