/*
 * Polls an integer count from the cell info provider every 100 ms while listeners are registered.
 * IntListeners are told only when the value differs from the previous poll. The value -2 marks a
 * missing source and is also the starting and reset value of lastValue.
 */
package app.monitor.events;

import app.compat.ServiceRegistry;
import app.scheduling.Cancellable;
import app.scheduling.Schedulers;
import platform.api.CounterSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PollingMonitor extends ObservableBase {

    private CounterSource source;
    private Cancellable pollTask;
    private int lastValue;

    {
        lastValue = -2;
        source = ServiceRegistry.getCellInfoProvider();
    }

    PollingMonitor() {

    }

    private void schedulePoll() {
        final PollingMonitor self = this;
        pollTask = Schedulers.eventScheduler().scheduleRepeating(100L, TimeUnit.MILLISECONDS, () -> self.poll());
    }

    private void poll() {
        int value;
        if (source == null) {
            value = -2;
        } else {
            value = source.getCount();
        }
        // Example: after a reset, a first read of 5 differs from -2 and is reported, but a second
        // 5 is not; a missing source yields -2 and is not reported after a reset.
        if (value != lastValue) {
            notifyValue(value);
        }
        lastValue = value;
    }

    @Override
    public void onFirstListenerAdded() {
        if (source == null) {
            source = ServiceRegistry.getCellInfoProvider();
        }
        schedulePoll();
    }

    @Override
    public void onLastListenerRemoved() {
        if (pollTask != null) {
            pollTask.cancel();
        }
        lastValue = -2;
    }

    protected void notifyValue(int value) {
        List<IntListener> listeners = getListeners();
        for (IntListener listener : listeners) {
            listener.onValueChanged(value);
        }
    }
}
