/*
 * Process-wide registry of the app's schedulers. The main, computation, IO and event schedulers
 * are each built on first access by a LazyValue whose initializer is one of the nested factory
 * lambdas. These give a HandlerScheduler on the main looper, a pool sized to the processor count,
 * an eight-thread pool and a HandlerScheduler on its own "NPEventThread" looper. The file
 * scheduler is a single-thread pool created by a holder class on first use. shutdownAll and
 * startAll stop and restart only the event, IO and computation schedulers, and hold the class lock
 * so the two never interleave.
 */
package app.scheduling;

import android.os.Looper;

import kotlin.reflect.KProperty;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class Schedulers {
    public static final Schedulers INSTANCE;
    private static final LazyValue computationDelegate;
    private static final LazyValue eventDelegate;
    private static final LazyValue ioDelegate;
    private static final LazyValue mainDelegate;
    /**
     * Index 0 is main, 1 computation, 2 io and 3 event; each getter passes its entry to LazyValue,
     * which only null-checks it.
     */
    static final KProperty[] schedulerDelegates = {Reflection.property1(new PropertyReference1Impl(Schedulers.class, "mainScheduler", "getMainScheduler()Lcom/tm/scheduling/HandlerScheduler;", 0)), Reflection.property1(new PropertyReference1Impl(Schedulers.class, "computationScheduler", "getComputationScheduler()Lcom/tm/scheduling/Scheduler;", 0)), Reflection.property1(new PropertyReference1Impl(Schedulers.class, "ioScheduler", "getIoScheduler()Lcom/tm/scheduling/Scheduler;", 0)), Reflection.property1(new PropertyReference1Impl(Schedulers.class, "eventScheduler", "getEventScheduler()Lcom/tm/scheduling/HandlerScheduler;", 0))};

    private Schedulers() {
    }

    static final class MainFactory extends Lambda implements Function0 {
        public static final MainFactory INSTANCE = new MainFactory();

        MainFactory() {
            super(0);
        }

        @Override
        public final Scheduler invoke() {
            Looper mainLooper = Looper.getMainLooper();
            Intrinsics.checkNotNullExpressionValue(mainLooper, "getMainLooper(...)");
            return new HandlerScheduler(mainLooper);
        }
    }

    static {
        Schedulers schedulers = new Schedulers();
        INSTANCE = schedulers;
        // Only the factories are stored here; no scheduler or thread exists until a getter is
        // first called.
        mainDelegate = new LazyValue(MainFactory.INSTANCE);
        computationDelegate = new LazyValue(ComputationFactory.INSTANCE);
        ioDelegate = new LazyValue(IoFactory.INSTANCE);
        eventDelegate = new LazyValue(EventFactory.INSTANCE);
    }

    static final class EventFactory extends Lambda implements Function0 {
        public static final EventFactory INSTANCE = new EventFactory();

        EventFactory() {
            super(0);
        }

        @Override
        public final Scheduler invoke() {
            // Each invocation starts a new looper thread; the LazyValue holding this factory
            // limits that to one.
            return new HandlerScheduler(new LooperHandler("NPEventThread"));
        }
    }

    public final Scheduler getMainScheduler2() {
        // The main factory builds a HandlerScheduler, so this cast to Scheduler holds.
        return (Scheduler) mainDelegate.getValue(this, schedulerDelegates[0]);
    }

    public static final Scheduler mainScheduler() {
        return INSTANCE.getMainScheduler2();
    }

    public final ScheduleExecutor getComputationScheduler2() {
        return (ScheduleExecutor) computationDelegate.getValue(this, schedulerDelegates[1]);
    }

    public static final ScheduleExecutor computationScheduler() {
        return INSTANCE.getComputationScheduler2();
    }

    public final ScheduleExecutor getIoScheduler2() {
        return (ScheduleExecutor) ioDelegate.getValue(this, schedulerDelegates[2]);
    }

    public static final ScheduleExecutor ioScheduler() {
        return INSTANCE.getIoScheduler2();
    }

    public final Scheduler getEventScheduler2() {
        return (Scheduler) eventDelegate.getValue(this, schedulerDelegates[3]);
    }

    public static final Scheduler eventScheduler() {
        return INSTANCE.getEventScheduler2();
    }

    /** Pool for blocking background work (the IO pool). */
    public static final ScheduleExecutor background() {
        return ioScheduler();
    }

    /**
     * File writes run on their own thread, which shutdownAll leaves running: records written
     * while monitoring stops (after the pools are shut down) still reach their files.
     */
    public static final ScheduleExecutor fileScheduler() {
        return FileHolder.FILE;
    }

    private static final class FileHolder {
        /**
         * Holder idiom: the JVM initializes this class once, under its own lock, on the first
         * fileScheduler call, which creates the pool then.
         */
        static final ScheduleExecutor FILE = new ThreadPoolScheduler("NPFileThread", 1);
    }

    /** Executor for platform callbacks: they run on the event thread. */
    public static final java.util.concurrent.Executor callbackExecutor() {
        return eventScheduler();
    }

    static final class ComputationFactory extends Lambda implements Function0 {
        public static final ComputationFactory INSTANCE = new ComputationFactory();

        ComputationFactory() {
            super(0);
        }

        @Override
        public final ScheduleExecutor invoke() {
            // Mask 2 makes the pool use Runtime.availableProcessors() threads, for example 8 on an
            // eight-core device; the 0 passed as count is ignored.
            return new ThreadPoolScheduler("NPComputationThread", 0, 2, null);
        }
    }

    static final class IoFactory extends Lambda implements Function0 {
        public static final IoFactory INSTANCE = new IoFactory();

        IoFactory() {
            super(0);
        }

        @Override
        public final ScheduleExecutor invoke() {
            return new ThreadPoolScheduler("NPIOThread", 8);
        }
    }

    /**
     * Any scheduler not yet built is created here just to be shut down; each pool shutdown can
     * block for up to five seconds, while the event shutdown only posts to its thread.
     */
    public static final void shutdownAll() {
        synchronized (Schedulers.class) {
            eventScheduler().shutdown();
            ioScheduler().shutdown();
            computationScheduler().shutdown();
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Pools are recreated only if they were shut down; the event scheduler just clears its
     * disposed flag, so tasks removed at shutdown stay gone.
     */
    public static final void startAll() {
        synchronized (Schedulers.class) {
            eventScheduler().start();
            ioScheduler().start();
            computationScheduler().start();
            Unit unit = Unit.INSTANCE;
        }
    }
}
