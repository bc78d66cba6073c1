/*
 * Keeps the current day's scheduled tasks in memory and decides which of them apply now.
 * refreshTasks reloads the day's tasks from the configuration store. updateCurrentTasks then picks
 * the active mobile and wifi tasks, honouring geofences, and hands auto-test and event tasks to
 * the TaskProcessor. execute fetches a remote task file through the TaskLoader, stores its entries
 * with TaskConfigWriter and refreshes. getTasksAt, getMobileTask and getWifiTask read the state
 * left by the last refresh or update, filtered by time.
 */
package tasks;

import android.location.Location;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.notification.AutoTestTaskConfig;
import app.notification.TaskConfig;

import app.task.TaskLoader;
import app.task.TaskParser;
import app.task.TaskProcessor;

import location.GeoBounds;
import location.GeoFence;

import netinfo.StorageInfo;

import org.json.JSONObject;

import remotetask.RemoteTask;

import app.time.TimeFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class TaskManager {
    public static final TaskConfigWriter Companion = new TaskConfigWriter();

    /**
     * Raw list of TaskConfig items. refreshTasks replaces it as a whole, and only when the store
     * returns a non-empty day.
     */
    private final ArrayList tasks;
    private final TaskProcessor taskProcessor;
    /**
     * Chosen by updateCurrentTasks and possibly null. It is checked against its time window again
     * on each read.
     */
    private TaskConfig mobileTask;
    private TaskConfig wifiTask;
    private long lastQueryTime;


    public TaskManager(TaskProcessor taskProcessor) {
        Intrinsics.checkNotNullParameter(taskProcessor, "taskProcessor");
        this.taskProcessor = taskProcessor;
        this.tasks = new ArrayList();
    }

    /**
     * Null when built with the TaskProcessor constructor, which makes execute return at once.
     */
    private TaskLoader taskLoader;

    /**
     * Remote tasks are fetched through taskLoader (see execute); the selected tasks are run by a
     * SessionTaskProcessor.
     */
    public TaskManager(TaskLoader taskLoader) {
        this(new SessionTaskProcessor());
        this.taskLoader = taskLoader;
    }

    /**
     * Fetches the task file of an accepted remote task, stores every task it lists and re-reads
     * the day's tasks. An empty or unreadable file stores nothing.
     */
    public final void execute(RemoteTask remoteTask) {
        Intrinsics.checkNotNullParameter(remoteTask, "remoteTask");
        if (this.taskLoader == null) {
            return;
        }
        byte[] data = this.taskLoader.loadTask(remoteTask.getTaskId());
        if (data == null || data.length == 0) {
            return;
        }
        try {
            // A decoding or parse failure skips both the save and the refresh.
            List parsed = new TaskParser().parseTaskList(new JSONObject(new String(data, "UTF-8")), remoteTask);
            Companion.saveTaskConfigs(parsed);
            // saveTaskConfigs catches its own errors, so the refresh runs even if some entries
            // failed to save.
            refreshTasks();
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    public final void clearTasks() {
        this.tasks.clear();
    }

    public final long getLastQueryTime() {
        return this.lastQueryTime;
    }

    /**
     * Example: with tasks spanning 100..200 and 300..400, a timestamp of 200 returns only the
     * first task, because both ends are inclusive.
     */
    public final List getTasksAt(long atTimestamp) {
        Iterable source = this.tasks;
        Collection result = new ArrayList();
        for (Object element : source) {
            TaskConfig task = (TaskConfig) element;
            if (TaskWindowKt.isTaskActive(task, atTimestamp)) {
                result.add(element);
            }
        }
        return (List) result;
    }

    public final TaskConfig getMobileTask(long atTimestamp) {
        // A null field or a timestamp outside the task's window both return null.
        return TaskWindowKt.isTaskActive(this.mobileTask, atTimestamp) ? this.mobileTask : null;
    }

    public final TaskConfig getWifiTask(long atTimestamp) {
        return TaskWindowKt.isTaskActive(this.wifiTask, atTimestamp) ? this.wifiTask : null;
    }

    public final void refreshTasks() {
        long nowMillis = StorageInfo.getCurrentTimeMillis();
        // The query always covers one full day, 86400000 ms from the start of today, whatever the
        // time of the call.
        this.lastQueryTime = TimeFormatter.startOfDay(nowMillis);
        List taskList = RoMonitor.getConfiguration().loadSchedTasksInRange(this.lastQueryTime, this.lastQueryTime + 86400000L);
        Intrinsics.checkNotNullExpressionValue(taskList, "getTasks(...)");
        Collection newTasks = (Collection) taskList;
        // An empty result keeps the previous list rather than clearing it.
        if (!newTasks.isEmpty()) {
            this.tasks.clear();
            this.tasks.addAll(newTasks);
        }
        updateCurrentTasks(nowMillis, RoMonitor.getLastLocation());
        // Old tasks are pruned from storage after the load, using the same day start.
        RoMonitor.getConfiguration().deleteSchedTasksEndedBefore(this.lastQueryTime);
    }

    /**
     * Unlike TaskConfigWriter, this also saves the task's state.
     */
    public final void storeTask(TaskConfig task) {
        Intrinsics.checkNotNullParameter(task, "task");
        RoMonitor.getConfiguration().saveSchedTaskWithState(
                task.getType().toString(),
                task.getName(),
                task.getIdentifier(),
                task.getStartTs(),
                task.getEndTs(),
                task.getJsonData().toString(),
                task.getState()
        );
    }

    /**
     * Example: two active tasks a and b in states 1 and 0 append runTasks{v{2}e0{a|1}e1{b|0}}.
     * Nothing is appended when no task is active.
     */
    public final void appendTaskLog(StringBuilder sb) {
        int index;
        Intrinsics.checkNotNullParameter(sb, "sb");
        try {
            List currentTasks = getTasksAt(StorageInfo.getCurrentTimeMillis());
            if (!((Collection) currentTasks).isEmpty()) {
                sb.append("runTasks{");
                sb.append("v{2}");
                index = 0;
                Iterator iterator = currentTasks.iterator();
                while (iterator.hasNext()) {
                    TaskConfig task = (TaskConfig) iterator.next();
                    sb.append("e");
                    sb.append(index);
                    sb.append("{");
                    sb.append(task.getIdentifier());
                    sb.append("|");
                    sb.append(task.getState());
                    sb.append("}");
                    index++;
                }
                sb.append("}");
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /*
     * loop :
     * - 1. classify mobile vs wifi tasks relative to now
     * - 2. trigger auto-test execution when allowed
     * - 3. trigger event processing when allowed
     */
    public final void updateCurrentTasks(long now, Location property) {
        // Later tasks in the list override earlier ones, so for each network type the last active
        // match wins. A task whose rat type is neither MOBILE nor WIFI fills both slots. With
        // geofencing on, a task counts only when a location is known and lies inside its bounds.
        TaskConfig mobile = null;
        TaskConfig wifi = null;
        for (TaskConfig task : (ArrayList<TaskConfig>) this.tasks) {
            if (task.isGeoFencingEnabled() && TaskWindowKt.isTaskActive(task, now) && property != null) {
                GeoFence bounds = task.getGeoFencingElement().getBounds();
                if (GeoBounds.isInside(property.getLatitude(), property.getLongitude(), bounds)) {
                    TaskConfig.NetworkType networkType = task.getRatType();
                    switch (networkType) {
                        case MOBILE:
                            mobile = task;
                            break;
                        case WIFI:
                            wifi = task;
                            break;
                        default:
                            mobile = task;
                            wifi = mobile;
                            break;
                    }
                }
            } else if (!task.isGeoFencingEnabled() && TaskWindowKt.isTaskActive(task, now)) {
                TaskConfig.NetworkType networkType = task.getRatType();
                switch (networkType) {
                    case MOBILE:
                        mobile = task;
                        break;
                    case WIFI:
                        wifi = task;
                        break;
                    default:
                        mobile = task;
                        wifi = mobile;
                        break;
                }
            }
            // Runs once, for the iteration that selected this auto-test as the mobile task.
            if ((mobile == task) && (mobile instanceof AutoTestTaskConfig) && ((AutoTestTaskConfig) mobile).getType() == TaskConfig.TaskType.AutoTestTask) {
                this.taskProcessor.runAutoTest((AutoTestTaskConfig) mobile);
            }
            // Event tasks go to processEvent on every update, whether or not they are active or
            // inside their geofence.
            if (task.getType() == TaskConfig.TaskType.EventTask) {
                TaskProcessor taskProcessor = this.taskProcessor;
                Intrinsics.checkNotNull(task);
                taskProcessor.processEvent(task);
            }
        }
        // The fields are assigned only after the whole list is scanned; when nothing matches, they
        // are left null.
        this.mobileTask = mobile;
        this.wifiTask = wifi;
    }

    public static final class TaskConfigWriter {

        /*
         * loop :
         * - 1. iterate over configured tasks
         * - 2. map fields to storage service
         */
        public final void saveTaskConfigs(List taskConfigs) {
            Intrinsics.checkNotNullParameter(taskConfigs, "taskConfigs");
            try {

                // An exception on any task ends the loop, so tasks after it in the list are not
                // saved while earlier ones stay saved.
                for (Object task : taskConfigs) {
                    String compiledTask = ((TaskConfig) task).getType().toString();
                    String name = ((TaskConfig) task).getName();
                    String identifier = ((TaskConfig) task).getIdentifier();
                    long startTs = ((TaskConfig) task).getStartTs();
                    long endTs = ((TaskConfig) task).getEndTs();
                    String jsonData = ((TaskConfig) task).getJsonData().toString();
                    Intrinsics.checkNotNullExpressionValue(jsonData, "toString(...)");

                    RoMonitor.getConfiguration().saveSchedTask(
                            compiledTask,
                            name,
                            identifier,
                            startTs,
                            endTs,
                            jsonData
                    );
                }
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }


    }

}
