/*
 * Records the timing of API calls as JSON events, saves them through RoMonitor.saveAsync to
 * "ro_logs.dat", and later writes the stored events into a StringBuilder report. Static entry
 * points and the Companion methods all go through dispatch, which lazily creates the shared
 * instance and calls record. record works out a duration and a wall-clock timestamp, builds an
 * ApiLogEvent, and passes it to enqueue, which persists it. The call count and the file are shared
 * by the writing path and appendLogs, and both use one ReentrantLock. Recording runs only while
 * the remote config is absent or allows log-server output.
 */
package monitoring.log;

import android.os.SystemClock;

import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteFileStore;

import config.RemoteConfig;

import kotlin.text.Charsets;

import json.JsonBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ApiCallTracker {
    /**
     * Name of the file that events are saved to; loadLogs reads the same name as a literal, so the
     * two must stay equal.
     */
    private static final String FILE_NAME = "ro_logs.dat";
    /**
     * Cap on events accepted since the last resetCount; after 1000, enqueue drops every new event
     * until the count is zeroed again.
     */
    private static final int MAX_LOG_COUNT = 1000;
    private static final String TAG = "APILogs";
    /**
     * Shared instance that getOrCreate creates lazily; setInstance can replace it or set it to
     * null.
     */
    private static ApiCallTracker current;
    /**
     * Events persisted since the last reset; it is incremented only after persist returns without
     * throwing.
     */
    private int callCount;
    private final ReentrantLock lock = new ReentrantLock();
    public static final Companion companion = new Companion(null);
    public static final Companion Companion = companion;
    /**
     * Source of elapsed-since-boot readings, which record uses to turn a start reading into a
     * wall-clock time.
     */
    private static ElapsedClock clock = new ElapsedClock();

    public static final ElapsedClock getClock() {
        return clock;
    }

    public static final ApiCallTracker getInstance() {
        return current;
    }

    /**
     * Milliseconds since boot from the shared clock; callers take this as the start value they
     * later pass to logCall or logCallDuration.
     */
    public static final long getElapsedTime() {
        return companion.getElapsed();
    }

    /**
     * Passes startTime as both start and end, so the recorded duration is 0, but the timestamp is
     * still set back to when startTime was read.
     */
    public static final void logCall(String className, String methodName, long startTime) {
        companion.logSimple(className, methodName, startTime);
    }

    /**
     * The duration becomes endTime - startTime when 1 <= startTime < endTime; for example, 1000
     * and 1250 give 250, and any other pair gives 0.
     */
    public static final void logCallDuration(String className, String methodName, long startTime, long endTime) {
        companion.logWithEnd(className, methodName, startTime, endTime);
    }

    public static final void setInstance(ApiCallTracker apiCallTracker) {
        current = apiCallTracker;
    }

    private final boolean isBufferFull() {
        return callCount >= MAX_LOG_COUNT;
    }

    /**
     * Returns null when the file can't be read or is empty; otherwise it returns the entries
     * parsed by ByteFileStore.readEntries, whose values appendLogs treats as
     * ByteArrayOutputStream.
     */
    private final HashMap loadLogs() {
        byte[] readBytes = ByteFileStore.readBytes("ro_logs.dat");
        if (readBytes != null) {
            if (readBytes.length == 0) {
                return null;
            }
            return ByteFileStore.readEntries(readBytes);
        }
        return null;
    }

    private final void enqueue(ApiLogEvent event) {
        // The cap is checked before the lock is taken.
        if (isBufferFull()){
            return;
        }
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            try {
                persist(event);
                // The count rises only after a successful persist, so a failed write does not use
                // up part of the 1000-event cap.
                this.callCount++;

            } catch (Throwable th) {
                // Any Throwable from serializing or saving is reported and swallowed, so logging
                // never fails the caller.
                RoMonitor.logThrowable(th);
            }

        } finally {
            reentrantLock.unlock();
        }
    }

    private final void persist(ApiLogEvent event) {
        // The event is wrapped under the key "e" and turned into JSON text, then encoded as UTF-8
        // bytes.
        String stringBuilder = new JsonBuilder().putSerializable("e", event).toString();
        Charset charset = Charsets.UTF_8;

        byte[] bytes = stringBuilder.getBytes(charset);

        RoMonitor.saveAsync(FILE_NAME, "apilogs", bytes);
    }



    /**
     * Under the lock, loads the stored events and appends them as "APILogs{v{2}" followed by each
     * entry and a closing "}"; for example, entries A and B give "APILogs{v{2}AB}". Errors are
     * logged and leave sb as far as it got.
     */
    public final void appendLogs(StringBuilder sb) {
        HashMap loadLogs;
        Intrinsics.checkNotNullParameter(sb, "sb");
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // When recording is off and events were counted, it reads the file, discards the
            // bytes, and returns without appending or resetting the count.
            if (!Companion.isEnabled(companion) && this.callCount > 0) {
                ByteFileStore.readBytes(FILE_NAME);
                return;
            }
            loadLogs = loadLogs();
            // If nothing is stored, it returns before resetCount, so the count is kept.
            if (loadLogs == null || loadLogs.isEmpty()) {
                return;
            }
            // resetCount takes the same ReentrantLock, which this thread already holds; since the
            // lock is reentrant, this does not block.
            resetCount();
            sb.append(TAG);
            sb.append("{");
            sb.append("v{");
            sb.append(2);
            sb.append("}");
            Iterator it = loadLogs.entrySet().iterator();
            while (it.hasNext()) {
                // StringBuilder.append(Object) appends the entry's toString, that is, its bytes
                // decoded with the platform default charset.
                sb.append((ByteArrayOutputStream) ((Map.Entry) it.next()).getValue());
            }


            sb.append("}");

        } catch (Throwable th) {
            RoMonitor.logThrowable(th);

        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Synchronized on this instance. j is the start reading and j7 the end reading, both from
     * getElapsed. For example, with the clock at 5000, j=1000 and j7=1250, the duration is 250 and
     * the timestamp is the current time minus 4000 ms, which is when the call started.
     */
    public synchronized void record(String str, String str2, String str3, long j, long j7) {
        Intrinsics.checkNotNullParameter(str, "className");
        Intrinsics.checkNotNullParameter(str2, "methodName");
        try {

            Companion companion2 = companion;

            if (Companion.isEnabled(companion2)) {
                long elapsed;
                long nanos;
                long j2 = 0;
                // A start of zero or less counts as missing, so the duration is 0; an end at or
                // before the start also gives 0.
                if (1 <= j && j < j7) {
                    nanos = j7 - j;
                } else {
                    nanos = 0;
                }
                // Without a start reading, the event is stamped with the current time.
                if (j > 0) {
                    elapsed = companion2.getElapsed() - j;
                } else {
                    elapsed = 0;
                }
                long currentTimeMillis = System.currentTimeMillis() - elapsed;
                if (str3 != null) {
                    j2 = nanos;
                    // An extra value is joined to the method name as "method#extra".
                    str2 = str2 + "#" + str3;
                } else {
                    j2 = nanos;
                }
                enqueue(new ApiLogEvent(ApiLogEvent.EventType.API_CALL, currentTimeMillis, str, str2, j2));

            }
        } catch (Exception e) {
            // Exceptions from building the event are logged rather than thrown to the caller.
            RoMonitor.logException(e);
        }
    }



    /**
     * Zeroes the count under the lock so enqueue accepts events again; appendLogs calls it after
     * it has loaded stored events.
     */
    public final void resetCount() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.callCount = 0;
        } catch (Throwable th) {
            RoMonitor.logThrowable(th);
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Static facade behind the public entry points; the fields companion and Companion refer to
     * this one object, so every synchronized method here locks the same monitor.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final boolean isEnabled(Companion access) {
            return access.checkEnabled();
        }

        private final boolean checkEnabled() {
            RemoteConfig config = RoMonitor.getPermissions();
            // A missing config counts as enabled.
            return config == null || config.isLogServer();
        }

        /**
         * Synchronized on the companion object, so concurrent first calls through here create only
         * one instance.
         */
        public final synchronized ApiCallTracker getOrCreate() {
            if (getInstanceOrNull() == null) {
                setInstance(new ApiCallTracker());
            }
            ApiCallTracker instanceOrNull = getInstanceOrNull();
            if (instanceOrNull == null) {
                // Reached only if the shared instance is set back to null between the set and the
                // read.
                throw new IllegalStateException("Required value was null.");
            }
            return instanceOrNull;
        }

        public final ApiCallTracker getInstanceOrNull() {
            return ApiCallTracker.getInstance();
        }

        public final long getElapsed() {
            return getClockInstance().elapsedRealtime();
        }

        public final ElapsedClock getClockInstance() {
            return ApiCallTracker.getClock();
        }

        /**
         * duration is passed as both start and end, so record stores a duration of 0.
         */
        public final void logSimple(String className, String methodName, long duration) {
            Intrinsics.checkNotNullParameter(className, "className");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
            dispatch(className, methodName, null, duration, duration);
        }

        public final void logWithEnd(String className, String methodName, long startTime, long endTime) {
            Intrinsics.checkNotNullParameter(className, "className");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
            dispatch(className, methodName, null, startTime, endTime);
        }

        /**
         * Same as logSimple, except that extra is appended to the method name after "#".
         */
        public final synchronized void logWithExtra(String className, String methodName, String extra, long duration) {
            Intrinsics.checkNotNullParameter(className, "className");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
            dispatch(className, methodName, extra, duration, duration);
        }

        /**
         * Every logging path ends here: it creates the instance if needed and records on it.
         */
        public final void dispatch(String className, String methodName, String extra, long startTime, long endTime) {
            Intrinsics.checkNotNullParameter(className, "className");
            Intrinsics.checkNotNullParameter(methodName, "methodName");
            getOrCreate().record(className, methodName, extra, startTime, endTime);
        }

        public final void setInstance(ApiCallTracker apiCallTracker) {
            ApiCallTracker.setInstance(apiCallTracker);
        }

        private Companion() {
        }
    }


    /**
     * Wraps SystemClock.elapsedRealtime, which gives milliseconds since boot, including deep
     * sleep; the method can be overridden.
     */
    public static class ElapsedClock {
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }
}
