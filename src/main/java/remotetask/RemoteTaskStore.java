/*
 * Keeps the tasks seen so far, loaded from MonitoringDatabase when constructed, and decides which
 * tasks in a received batch are due. processReceivedTasks merges the batch into storedTasks, picks
 * the stored tasks that are in the batch and whose max age has passed since they were last
 * processed, stamps them with the current time and saves the list if any were due. The due tasks
 * are returned. receiveTasks is the synchronized way in; processReceivedTasks is public but takes
 * no lock itself.
 */
package remotetask;

import com.tm.util.MonitoringDatabase;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

public final class RemoteTaskStore {
    public static final Companion Companion = new Companion(null);
    private final MonitoringDatabase dataHelper;
    /**
     * Mutated in place by add and remove, so the list the database returns must support both.
     */
    private List storedTasks;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public RemoteTaskStore(MonitoringDatabase dataHelper) {
        Intrinsics.checkNotNullParameter(dataHelper, "dataHelper");
        this.dataHelper = dataHelper;
        List storedTaskIds = dataHelper.loadRemoteTaskIds();
        Intrinsics.checkNotNullExpressionValue(storedTaskIds, "getStoredRemoteTaskIds(...)");
        this.storedTasks = storedTaskIds;
    }

    // Stored tasks whose max age has passed since they were last processed and that were received again.
    private final List selectExpiredTasks(List storedTasks, List receivedTasks) {
        Collection expiredTasks = (Collection)(new ArrayList<Object>());

        Iterator iterator = storedTasks.iterator();
        RemoteTask task;

        while(true) {
            Object element;
            do {
                if (!iterator.hasNext()) {
                    return (List)expiredTasks;
                }

                element = iterator.next();
                task = (RemoteTask) element;
            } while(StorageInfo.getCurrentTimeMillis() - task.getLastTimeProcessed() < task.getMaxAgeSec() * 1000L);

            // Stored tasks absent from this batch are never returned, however old they are. The
            // returned objects are the stored ones, not copies.
            if (receivedTasks.contains(task)) {
                expiredTasks.add(element);
            }
        }
    }

    private final void save(List storedTasks) {
        // Only tasks processed in the last 50 days are persisted, but the in-memory storedTasks
        // list is not trimmed.
        this.dataHelper.saveRemoteTaskIds(filterRecent(storedTasks, 50));
    }

    // Replaces the stored task equal to the received one, keeping its last processing time.
    private final void updateTask(RemoteTask receivedTask) {
        List tasks = this.storedTasks;
        Iterator iterator = ((Iterable)tasks).iterator();

        Object candidate;
        while(true) {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }

            candidate = iterator.next();
            if (Intrinsics.areEqual((RemoteTask)candidate, receivedTask)) {
                break;
            }
        }

        RemoteTask presentTask = (RemoteTask)candidate;
        if (presentTask != null) {
            tasks.remove(presentTask);
            // Mask 59 takes every field from the received task except lastTimeProcessed, which
            // comes from the stored one. Removing and then appending moves the updated task to the
            // end of the list.
            tasks.add(RemoteTask.copy$default(receivedTask, 0L, 0L, presentTask.getLastTimeProcessed(), null, 0L, null, 59, null));
        }
    }

    private final void mergeTasks(List receivedTasks) {
        Iterator iterator = receivedTasks.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            RemoteTask task = (RemoteTask)element;
            // New ids are appended as received; if a batch holds the same id twice, the first is
            // added and the second replaces it through updateTask.
            if (!storedTasks.contains(task)) {
                this.storedTasks.add(task);
            } else {
                this.updateTask(task);
            }
        }

    }

    public final synchronized List receiveTasks(List receivedRemoteTasks) {
        Intrinsics.checkNotNullParameter(receivedRemoteTasks, "receivedRemoteTasks");
        List processedTasks = this.processReceivedTasks(receivedRemoteTasks);
        return processedTasks;
    }

    public final List filterRecent(List remoteTasks, int maxTaskAgeSec) {
        Intrinsics.checkNotNullParameter(remoteTasks, "remoteTasks");
        // The argument is scaled as days: 50 gives 50 * 86,400,000 = 4,320,000,000 ms. The 24L
        // keeps the arithmetic in long, and a task exactly at the cutoff is kept.
        long earliestValidTime = StorageInfo.getCurrentTimeMillis() - maxTaskAgeSec * 24L * 60L * 60L * 1000L;
        Collection recentTasks = (Collection)(new ArrayList<Object>());
        Iterator iterator = remoteTasks.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            if (((RemoteTask)element).getLastTimeProcessed() >= earliestValidTime) {
                recentTasks.add(element);
            }
        }

        return (List)recentTasks;
    }

    public final List processReceivedTasks(List receivedRemoteTaskIds) {
        Intrinsics.checkNotNullParameter(receivedRemoteTaskIds, "receivedRemoteTaskIds");
        // An empty batch returns at once without merging, stamping or saving.
        if (!((Collection)receivedRemoteTaskIds).isEmpty()) {
            this.mergeTasks(receivedRemoteTaskIds);
            List expiredTasks = this.selectExpiredTasks(this.storedTasks, receivedRemoteTaskIds);
            Iterator iterator = ((Iterable)expiredTasks).iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                RemoteTask task = (RemoteTask)element;
                // This stamps the shared objects inside storedTasks, so the save below persists
                // the new times.
                task.setLastTimeProcessed(StorageInfo.getCurrentTimeMillis());
            }

            // Merged tasks are written only when at least one task is due, so a merge with nothing
            // due stays in memory only.
            if (!((Collection)expiredTasks).isEmpty()) {
                this.save(this.storedTasks);
            }

            return expiredTasks;
        } else {
            return CollectionsKt.emptyList();
        }
    }
}
