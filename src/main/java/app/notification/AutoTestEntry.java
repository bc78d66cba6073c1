package app.notification;

import app.calltask.AutoTestConfig;

/**
 * Auto-test task ("autotest_task"): the test configuration (null when the task had no
 * "auto_cfg") and the common task fields.
 */
public final class AutoTestEntry extends TaskConfigWrapper implements AutoTestTaskConfig {
    private final AutoTestConfig autoTestConfig;

    public AutoTestEntry(AutoTestConfig autoTestConfig, TaskConfigImpl base) {
        super(base);
        this.autoTestConfig = autoTestConfig;
    }

    @Override
    public AutoTestConfig getAutoTestConfig() {
        return autoTestConfig;
    }
}
