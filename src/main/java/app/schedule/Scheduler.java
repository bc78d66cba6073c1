/*
 * Base for alarm back-ends. It holds a listener list that notifyListeners walks when an alarm
 * fires, and create picks the back-end by platform version.
 */
package app.schedule;

import app.compat.ServiceRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Scheduler {

    /**
     * Static, so one lock guards the listener lists of all instances.
     */
    private static final Object LOCK = new Object();

    private List listeners = new ArrayList();

    public interface Listener {
        void onAlarm(int alarmId);
    }

    public Scheduler() {
    }

    public static Scheduler create() {
        // Below API 26 broadcast alarms are used; from 26 on, JobScheduler jobs.
        if (ServiceRegistry.getSdkVersion() < 26) {
            return new AlarmScheduler();
        }
        return new JobTaskScheduler();
    }

    void notifyListeners(int alarmId) {
        synchronized (LOCK) {
            // Listeners run while the lock is held, so a listener that calls setListener on
            // another thread waits until all listeners have run.
            if (!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((Listener) it.next()).onAlarm(alarmId);
                }
            }
        }
    }

    public void setListener(Listener listener) {
        synchronized (LOCK) {
            // The same listener is kept only once; none can be removed.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public abstract void cancel();

    public abstract void scheduleOnce(int alarmId, long afterMs);

    public abstract void scheduleRepeating(int alarmId, long periodMs);
}
