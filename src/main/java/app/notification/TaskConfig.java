/*
 * Contract for a configured task backed by a JSON object: its type, name, network type, time
 * window, transmit interval, run state and optional geofence, rule and action parts. The two
 * nested enums map short wire strings to typed values. TaskConfigHelper holds the shared logic
 * that implementations delegate their derived predicates and start to. start is the one step with
 * side effects: it marks the task running and then persists it through the monitoring task
 * manager.
 */
package app.notification;

import com.tm.monitoring.RoMonitor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public interface TaskConfig {

    JSONObject getJsonData();

    TaskType getType();

    String getName();

    String getIdentifier();

    NetworkType getRatType();

    long getStartTs();

    long getEndTs();

    int getTxInterval();

    /**
     * State 1 means running, as isRunning and start treat it; no other value is interpreted here.
     */
    int getState();

    void setState(int state);

    GeoFencingElement getGeoFencingElement();

    TaskRule getTaskRule();

    ActionElement getActionElement();

    boolean isRunning();

    boolean isTimeWindowActive();

    boolean isGeoFencingEnabled();

    boolean hasTxInterval();

    boolean hasTaskRule();

    boolean hasActionElement();

    void start();

    public enum NetworkType {
        MOBILE,
        WIFI,
        UNKNOWN;

        public static final Companion Companion = new Companion(null);

        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());

        public static final class Companion {

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Exact, case-sensitive match: "m" gives MOBILE, "w" gives WIFI, and anything else,
             * including "M", gives UNKNOWN.
             */
            public final NetworkType fromKey(String key) {
                Intrinsics.checkNotNullParameter(key, "key");
                if (Intrinsics.areEqual(key, "m")) {
                    return MOBILE;
                }
                if (Intrinsics.areEqual(key, "w")) {
                    return WIFI;
                }
                return UNKNOWN;
            }
        }
    }

    public enum TaskType {
        Unknown(""),
        DeleteTask("delete_tasks"),
        EventTask("event_task"),
        AutoTestTask("autotest_task"),
        ConnectionTestTask("conn_test");

        public static final Companion Companion = new Companion(null);

        private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());

        private final String label;

        public static final class Companion {

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Matching is exact and case-sensitive, and any other or empty value gives Unknown.
             */
            public final TaskType fromValue(String value) {
                Intrinsics.checkNotNullParameter(value, "value");
                switch (value) {
                    case "autotest_task":
                        return TaskType.AutoTestTask;
                    case "conn_test":
                        return TaskType.ConnectionTestTask;
                    case "delete_tasks":
                        return TaskType.DeleteTask;
                    case "event_task":
                        return TaskType.EventTask;
                    default:
                        return TaskType.Unknown;
                }
            }
        }

        TaskType(String label) {
            this.label = label;
        }

        /**
         * Returns the wire label, so fromValue(type.toString()) gives back the same type.
         */
        public String toString() {
            return this.label;
        }
    }

    abstract class TaskConfigHelper {
        /**
         * Optional parts are reported present exactly when their getter returns non-null.
         */
        public static boolean hasActionElement(TaskConfig taskConfig) {
            return taskConfig.getActionElement() != null;
        }

        public static boolean isGeoFencingEnabled(TaskConfig taskConfig) {
            // Dereferences the geofence element without a check, so getGeoFencingElement must not
            // return null.
            return taskConfig.getGeoFencingElement().isEnabled();
        }

        public static boolean hasTaskRule(TaskConfig taskConfig) {
            return taskConfig.getTaskRule() != null;
        }

        public static boolean hasTxInterval(TaskConfig taskConfig) {
            // Zero or a negative value counts as no interval.
            return taskConfig.getTxInterval() > 0;
        }

        public static boolean isRunning(TaskConfig taskConfig) {
            return taskConfig.getState() == 1;
        }

        public static boolean isTimeWindowActive(TaskConfig taskConfig) {
            // Only checks that both bounds are positive; it compares them neither to the current
            // time nor to each other, so startTs 5 with endTs 3 still counts as active.
            return taskConfig.getStartTs() > 0 && taskConfig.getEndTs() > 0;
        }

        public static void start(TaskConfig taskConfig) {
            // State is set before storing, so the persisted task is recorded as running.
            taskConfig.setState(1);
            RoMonitor.getInstance().getTaskManager().storeTask(taskConfig);
        }
    }
}
