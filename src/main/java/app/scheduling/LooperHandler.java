/*
 * Handler bound to its own newly started HandlerThread. Each constructor call goes through
 * LooperFactory.createLooperThread. That method starts a LooperThread with the given name and
 * priority and waits on a semaphore until onLooperPrepared releases it, so the Looper handed to
 * Handler's constructor already exists.
 */
package app.scheduling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Semaphore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LooperHandler extends Handler {
    public static final LooperFactory COMPANION = new LooperFactory(null);

    public static final class LooperFactory {
        private LooperFactory() {
        }

        public LooperFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final Looper createLooper(LooperFactory factory, String name, int priority) {
            return factory.createLooperThread(name, priority);
        }

        // Starts a handler thread and blocks until its looper is prepared.
        private final Looper createLooperThread(String name, int priority) {
            // Starts with zero permits, so the acquire below blocks until the new thread releases
            // one after its looper is prepared.
            Semaphore semaphore = new Semaphore(0);
            LooperThread thread = new LooperThread(name, priority, semaphore);
            thread.start();
            // Uninterruptible, so an interrupt of the calling thread cannot make this return
            // before the looper exists.
            semaphore.acquireUninterruptibly();
            Looper looper = thread.getLooper();
            Intrinsics.checkNotNullExpressionValue(looper, "getLooper(...)");
            return looper;
        }

        public final class LooperThread extends HandlerThread {
            final Semaphore semaphore;

            LooperThread(String name, int priority, Semaphore semaphore) {
                super(name, priority);
                this.semaphore = semaphore;
            }

            @Override // android.os.HandlerThread
            protected void onLooperPrepared() {
                this.semaphore.release();
            }
        }
    }

    public LooperHandler(String name) {
        // Priority 0 is the default thread priority in android.os.Process terms.
        this(name, 0);
        Intrinsics.checkNotNullParameter(name, "name");
    }

    public LooperHandler(String name, int priority) {
        super(LooperFactory.createLooper(COMPANION, name, priority));
        Intrinsics.checkNotNullParameter(name, "threadName");
    }
}
