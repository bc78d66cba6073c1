/*
 * Plain data implementation of TaskConfig holding every field given at construction. The second
 * constructor fills chosen arguments with defaults by bit mask before delegating to the first. All
 * derived checks and start go through TaskConfigHelper, so their rules live in one place. state is
 * the only mutable field and is part of equality and hashing.
 */
package app.notification;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class TaskConfigImpl implements TaskConfig {
    private final GeoFencingElement geoFencingElement;
    private final ActionElement actionElement;
    private final JSONObject jsonData;
    private final String name;
    private final String identifier;
    private final NetworkType ratType;
    private final long startTs;
    private final long endTs;
    private final int txInterval;
    /**
     * Changed by setState, including from start; since equals and hashCode read it, an instance
     * stored in a hash-based collection must not change state while there.
     */
    private int state;

    private final TaskType type;
    /**
     * May be null; hasTaskRule reports whether one is present.
     */
    private final TaskRule taskRule;

    public TaskConfigImpl(
            JSONObject jsonData,
            TaskType type,
            String name,
            String identifier,
            NetworkType ratType,
            long startTs,
            long endTs,
            int txInterval,
            int state,
            GeoFencingElement geoFencingElement,
            TaskRule taskRule,
            ActionElement actionElement) {
        // Non-null checks cover every reference argument except taskRule and actionElement, which
        // stay optional.
        Intrinsics.checkNotNullParameter(jsonData, "jsonData");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        Intrinsics.checkNotNullParameter(ratType, "ratType");
        Intrinsics.checkNotNullParameter(geoFencingElement, "geoFencingElement");
        this.jsonData = jsonData;
        this.type = type;
        this.name = name;
        this.identifier = identifier;
        this.ratType = ratType;
        this.startTs = startTs;
        this.endTs = endTs;
        this.txInterval = txInterval;
        this.state = state;
        this.geoFencingElement = geoFencingElement;
        this.taskRule = taskRule;
        this.actionElement = actionElement;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public TaskConfigImpl(
            JSONObject jsonData,
            TaskType type,
            String name,
            String identifier,
            NetworkType ratType,
            long startTs,
            long endTs,
            int txInterval,
            int state,
            GeoFencingElement geoFencingElement,
            TaskRule taskRule,
            ActionElement actionElement,
            int mask,
            DefaultConstructorMarker marker) {
        // Bit to argument: 1 jsonData (empty JSONObject), 2 type (Unknown), 4 name and 8
        // identifier (empty strings), 16 ratType (UNKNOWN), 32 startTs, 64 endTs, 128 txInterval
        // and 256 state (all 0), 512 geoFencingElement (a new GeoFencingElement from fixed
        // arguments), 1024 taskRule and 2048 actionElement (both null). For example, mask 3072 =
        // 1024 + 2048 keeps every given value except that the rule and action become null.
        this((mask & 1) != 0 ? new JSONObject() : jsonData, (mask & 2) != 0 ? TaskType.Unknown : type, (mask & 4) != 0 ? "" : name,
                (mask & 8) != 0 ? "" : identifier, (mask & 16) != 0 ? NetworkType.UNKNOWN : ratType, (mask & 32) != 0 ? 0L : startTs,
                (mask & 64) != 0 ? 0L : endTs, (mask & 128) != 0 ? 0 : txInterval, (mask & 256) != 0 ? 0 : state, (mask & 512) != 0 ? new GeoFencingElement(0.0d, 0.0d, 0.0d, 0.0d, 15, null) : geoFencingElement, (mask & 1024) != 0 ? null : taskRule, (mask & 2048) != 0 ? null : actionElement);
    }

    public JSONObject getJsonData() {
        return this.jsonData;
    }

    public TaskType getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public NetworkType getRatType() {
        return this.ratType;
    }

    public long getStartTs() {
        return this.startTs;
    }

    public long getEndTs() {
        return this.endTs;
    }

    public int getTxInterval() {
        return this.txInterval;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        // Only mutator; start sets 1 here through TaskConfigHelper before the task is stored.
        this.state = state;
    }

    public GeoFencingElement getGeoFencingElement() {
        return this.geoFencingElement;
    }

    public TaskRule getTaskRule() {
        return this.taskRule;
    }

    public ActionElement getActionElement() {
        return this.actionElement;
    }

    public boolean isRunning() {
        // Delegates to TaskConfigHelper, which treats state 1 as running.
        return TaskConfig.TaskConfigHelper.isRunning(this);
    }

    public boolean isTimeWindowActive() {
        // Delegates; true when both startTs and endTs are positive, whatever the current time.
        return TaskConfig.TaskConfigHelper.isTimeWindowActive(this);
    }

    public boolean isGeoFencingEnabled() {
        // Reads the enabled flag of the geofence element, which the constructor guarantees is
        // non-null.
        return TaskConfig.TaskConfigHelper.isGeoFencingEnabled(this);
    }

    public boolean hasTxInterval() {
        return TaskConfig.TaskConfigHelper.hasTxInterval(this);
    }

    public boolean hasTaskRule() {
        return TaskConfig.TaskConfigHelper.hasTaskRule(this);
    }

    public boolean hasActionElement() {
        return TaskConfig.TaskConfigHelper.hasActionElement(this);
    }

    public void start() {
        // Mutates this instance to state 1 and then hands it to the task manager for storage.
        TaskConfig.TaskConfigHelper.start(this);
    }

    public String toString() {
        // Builds every field into the string, including the whole JSON object.
        return "TaskConfigImpl(jsonData=" + this.jsonData + ", type=" + this.type + ", name=" + this.name + ", identifier=" + this.identifier + ", ratType=" + this.ratType + ", startTs=" + this.startTs + ", endTs=" + this.endTs + ", txInterval=" + this.txInterval + ", state=" + this.state + ", geoFencingElement=" + this.geoFencingElement + ", taskRule=" + this.taskRule + ", actionElement=" + this.actionElement + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TaskConfigImpl)) {
            return false;
        }
        TaskConfigImpl taskConfig = (TaskConfigImpl) other;
        // Fields are compared in the constructor's order, references by areEqual (null-safe
        // equals) and primitives by value.
        if (!Intrinsics.areEqual(this.jsonData, taskConfig.jsonData)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, taskConfig.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, taskConfig.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.identifier, taskConfig.identifier)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ratType, taskConfig.ratType)) {
            return false;
        }
        if (this.startTs != taskConfig.startTs) {
            return false;
        }
        if (this.endTs != taskConfig.endTs) {
            return false;
        }
        if (this.txInterval != taskConfig.txInterval) {
            return false;
        }
        if (this.state != taskConfig.state) {
            return false;
        }
        if (!Intrinsics.areEqual(this.geoFencingElement, taskConfig.geoFencingElement)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.taskRule, taskConfig.taskRule)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.actionElement, taskConfig.actionElement)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.jsonData.hashCode();
        // Each field is folded in as result * 31 + fieldHash, in the same order equals compares
        // them; for two fields with hashes 2 and 5 the fold gives 2 * 31 + 5 = 67.
        int result2 = ((((((((((((((((((result * 31) + this.type.hashCode()) * 31) + this.name.hashCode()) * 31) + this.identifier.hashCode()) * 31) + this.ratType.hashCode()) * 31) + Long.hashCode(this.startTs)) * 31) + Long.hashCode(this.endTs)) * 31) + this.txInterval) * 31) + this.state) * 31) + this.geoFencingElement.hashCode()) * 31;
        TaskRule taskRule = this.taskRule;
        // A null rule or action contributes 0, matching equals, which treats two nulls as equal.
        int result3 = (result2 + (taskRule == null ? 0 : taskRule.hashCode())) * 31;
        ActionElement actionElement = this.actionElement;
        return result3 + (actionElement != null ? actionElement.hashCode() : 0);
    }
}
