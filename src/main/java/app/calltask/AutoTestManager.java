/*
 * Thin front over one controller that the rest of the program calls. start loads the stored config
 * and activates it directly, skipping submit's priority test and queue. submit goes through that
 * test, stop stops and clears the current config, and appendTo writes the current config as JSON.
 */
package app.calltask;

import json.JsonBuilder;

public class AutoTestManager {
    private final AutoTestController controller = new AutoTestController();

    public void appendTo(final StringBuilder stringbuilder) {
        // Nothing is appended when no config is active.
        if (getConfig() != null) {
            final JsonBuilder jsonbuilder = new JsonBuilder();
            getConfig().serialize(jsonbuilder);
            stringbuilder.append(jsonbuilder);
        }
    }

    public AutoTestConfig getConfig() {
        return controller.getConfig();
    }

    public AutoTestController.AutoTestState getState() {
        return controller.getState();
    }

    public void logEvents(final LogEvent logevents) {
        if (controller.getEventLog() != null) {
            controller.getEventLog().logEvent(logevents);
        }
    }

    public void start() {
        final AutoTestConfig autotestconfig = AutoTestConfig.load();
        if (autotestconfig != null) {
            activateConfig(autotestconfig);
        }
    }

    void activateConfig(final AutoTestConfig autotestconfig) {
        controller.activateConfig(autotestconfig);
    }

    public void stop() {
        controller.stopConfig(true);
    }

    public void submit(final AutoTestConfig config) {
        controller.submitConfig(config);
    }

}
