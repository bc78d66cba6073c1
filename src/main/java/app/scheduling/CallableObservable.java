/*
 * Runs a Callable on the computation pool and hands its outcome to an observer on the main thread.
 * subscribe wraps the observer and the stored Callable in a CallableRunner, submits it to
 * Schedulers.computationScheduler() and returns a Subscription whose dispose cancels that pool
 * task. The runner calls the Callable on a pool thread and keeps any thrown Exception in its error
 * field. It then posts deliverResult to Schedulers.mainScheduler(), where a non-null result goes
 * to onNext and otherwise a stored error goes to onError.
 */
package app.scheduling;

import app.usage2.Disposable;

import com.tm.monitoring.RoMonitor;

import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

public final class CallableObservable {
    private final Callable work;

    /**
     * Observers that extend this only implement onNext; errors are ignored after the null check.
     */
    public static abstract class SimpleObserver implements Observer2 {
        @Override // app.scheduling.CallableObservable.Observer2
        public void onError(Throwable e) {
            Intrinsics.checkNotNullParameter(e, "e");
        }
    }

    public interface Observer2 {
        void onNext(Object value);

        void onError(Throwable error);
    }

    public CallableObservable(Callable work) {
        Intrinsics.checkNotNullParameter(work, "work");
        this.work = work;
    }

    public final class CallableRunner implements Runnable {
        /**
         * Written by run on the pool thread, and only when the Callable throws; read later by
         * deliverResult on the main thread.
         */
        private Throwable error;
        private final Observer2 observer;
        private final Callable work;

        public CallableRunner(Observer2 observer, Callable work) {
            Intrinsics.checkNotNullParameter(observer, "observer");
            Intrinsics.checkNotNullParameter(work, "work");
            this.observer = observer;
            this.work = work;
        }

        @Override // java.lang.Runnable
        public void run() {
            Object ret;
            try {
                ret = this.work.call();
            } catch (Exception e) {
                RoMonitor.logException(e);
                this.error = e;
                ret = null;
            }
            postResult(ret);
        }

        // Hands the result (or the stored error) to the observer on the main scheduler.
        private final void postResult(Object result) {
            CallableRunner runner = this;
            Schedulers.mainScheduler().submit(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    CallableObservable.CallableRunner.deliverResult(result, runner);
                }
            });
        }

        private static final void deliverResult(Object result, CallableRunner this$0) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            // A null result with no stored error reaches neither callback, so a Callable that
            // returns null gives the observer nothing.
            if (result != null) {
                this$0.observer.onNext(result);
                return;
            }
            Throwable error = this$0.error;
            if (error != null) {
                Observer2 target = this$0.observer;
                Intrinsics.checkNotNull(error);
                target.onError(error);
            }
        }
    }

    public final Disposable subscribe(Observer2 observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        Callable callable = this.work;
        CallableRunner runner = new CallableRunner(observer, callable);
        // Disposing cancels only the pool task; once postResult has posted to the main scheduler,
        // that delivery still happens.
        return new Subscription(Schedulers.computationScheduler().submit(runner));
    }
}
