package lifecycle;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import lifecycle.LifecycleStateMachine.Event;
import lifecycle.LifecycleStateMachine.State;

import org.junit.Test;

/** The SDK's lifecycle rules, as LifecycleStateMachine.factory builds them. */
public class LifecycleStateMachineTest {

    private final Recorder recorder = new Recorder();
    private final LifecycleStateMachine machine = LifecycleStateMachine.factory.create(recorder);

    @Test
    public void startThenStopPassesStartingActiveInactive() {
        assertEquals(State.UNKNOWN, machine.getState());

        machine.handleEvent(Event.ACTIVATE);
        machine.handleEvent(Event.MONITOR_STARTED);
        machine.handleEvent(Event.DEACTIVATE);

        assertEquals(State.INACTIVE, machine.getState());
        assertEquals(List.of("exit UNKNOWN", "enter STARTING", "exit STARTING", "enter ACTIVE",
                "exit ACTIVE", "enter INACTIVE"), recorder.calls);
    }

    @Test
    public void eventsWithoutTransitionAreIgnored() {
        machine.handleEvent(Event.MONITOR_STARTED);
        machine.handleEvent(Event.ACTIVATE);
        // STARTING waits for MONITOR_STARTED only.
        machine.handleEvent(Event.DEACTIVATE);
        machine.handleEvent(Event.HEARTBEAT);
        machine.handleEvent(Event.ACTIVATE);
        assertEquals(State.STARTING, machine.getState());
        machine.handleEvent(Event.MONITOR_STARTED);
        // ACTIVE does not start again.
        machine.handleEvent(Event.ACTIVATE);

        assertEquals(State.ACTIVE, machine.getState());
        assertEquals(List.of("ignored", "exit UNKNOWN", "enter STARTING", "ignored", "ignored",
                "ignored", "exit STARTING", "enter ACTIVE", "ignored"), recorder.calls);
    }

    @Test
    public void heartbeatRepeatsItselfAndLeadsBackToStartingOrInactive() {
        machine.handleEvent(Event.ACTIVATE);
        machine.handleEvent(Event.MONITOR_STARTED);
        machine.handleEvent(Event.HEARTBEAT);
        recorder.calls.clear();

        machine.handleEvent(Event.HEARTBEAT);
        assertEquals(List.of("exit HEARTBEAT", "enter HEARTBEAT"), recorder.calls);
        machine.handleEvent(Event.ACTIVATE);
        assertEquals(State.STARTING, machine.getState());

        LifecycleStateMachine other = LifecycleStateMachine.factory.create(new Recorder());
        other.handleEvent(Event.DEACTIVATE);
        other.handleEvent(Event.HEARTBEAT);
        assertEquals(State.HEARTBEAT, other.getState());
        other.handleEvent(Event.DEACTIVATE);
        assertEquals(State.INACTIVE, other.getState());
    }

    @Test
    public void listenerRemovingItselfStopsHearingAndOthersStillHear() {
        Recorder once = new Recorder() {
            @Override
            public void onEnter(State state) {
                super.onEnter(state);
                machine.removeListener(this);
            }
        };
        machine.addListener(once);

        machine.handleEvent(Event.ACTIVATE);
        machine.handleEvent(Event.MONITOR_STARTED);

        assertEquals(List.of("exit UNKNOWN", "enter STARTING"), once.calls);
        assertEquals(List.of("exit UNKNOWN", "enter STARTING", "exit STARTING", "enter ACTIVE"), recorder.calls);
    }

    static class Recorder implements LifecycleStateMachine.Listener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onEnter(State state) {
            calls.add("enter " + state);
        }

        @Override
        public void onExit(State state) {
            calls.add("exit " + state);
        }

        @Override
        public void onIgnored() {
            calls.add("ignored");
        }
    }
}
