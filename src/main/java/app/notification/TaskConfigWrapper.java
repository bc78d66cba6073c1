package app.notification;

import org.json.JSONObject;

/**
 * A task kind built on the common task fields parsed into a TaskConfigImpl: every TaskConfig call
 * goes to that base task.
 */
public abstract class TaskConfigWrapper implements TaskConfig {
    protected final TaskConfigImpl base;

    protected TaskConfigWrapper(TaskConfigImpl base) {
        this.base = base;
    }

    @Override
    public JSONObject getJsonData() {
        return base.getJsonData();
    }

    @Override
    public TaskType getType() {
        return base.getType();
    }

    @Override
    public String getName() {
        return base.getName();
    }

    @Override
    public String getIdentifier() {
        return base.getIdentifier();
    }

    @Override
    public NetworkType getRatType() {
        return base.getRatType();
    }

    @Override
    public long getStartTs() {
        return base.getStartTs();
    }

    @Override
    public long getEndTs() {
        return base.getEndTs();
    }

    @Override
    public int getTxInterval() {
        return base.getTxInterval();
    }

    @Override
    public int getState() {
        return base.getState();
    }

    @Override
    public void setState(int state) {
        base.setState(state);
    }

    @Override
    public GeoFencingElement getGeoFencingElement() {
        return base.getGeoFencingElement();
    }

    @Override
    public TaskRule getTaskRule() {
        return base.getTaskRule();
    }

    @Override
    public ActionElement getActionElement() {
        return base.getActionElement();
    }

    @Override
    public boolean isRunning() {
        return TaskConfig.TaskConfigHelper.isRunning(this);
    }

    @Override
    public boolean isTimeWindowActive() {
        return TaskConfig.TaskConfigHelper.isTimeWindowActive(this);
    }

    @Override
    public boolean isGeoFencingEnabled() {
        return TaskConfig.TaskConfigHelper.isGeoFencingEnabled(this);
    }

    @Override
    public boolean hasTxInterval() {
        return TaskConfig.TaskConfigHelper.hasTxInterval(this);
    }

    @Override
    public boolean hasTaskRule() {
        return TaskConfig.TaskConfigHelper.hasTaskRule(this);
    }

    @Override
    public boolean hasActionElement() {
        return TaskConfig.TaskConfigHelper.hasActionElement(this);
    }

    @Override
    public void start() {
        TaskConfig.TaskConfigHelper.start(this);
    }
}
