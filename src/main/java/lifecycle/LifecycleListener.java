/*
 * Bridges state machine callbacks to a StateListener. Each entered state is posted to the main
 * scheduler, where ACTIVE, INACTIVE and HEARTBEAT become onAlreadyStarted, onAlreadyStopped and
 * onStopped calls. The listener removes itself from the handler once any state other than STARTING
 * is entered, or once an event is ignored. So it reports at most one non-STARTING state per
 * registration.
 */
package lifecycle;

import java.util.Objects;

import app.scheduling.Schedulers;

import ixnebex.StateListener;

//Forwards state machine transitions to a StateListener on the main scheduler
public final class LifecycleListener implements LifecycleStateMachine.Listener {
  
    private final ixnebex.StateListener listener;
	private final LifecycleHandler handler;
	
    public LifecycleListener(LifecycleHandler lifecycleHandler, StateListener stateListener) {
    	
    	Objects.requireNonNull(lifecycleHandler, "lifecycleHandler");
    	Objects.requireNonNull(stateListener, "stateListener");
        handler = lifecycleHandler;
        listener = stateListener;
    
    }
    
    //posts a runnable task to the main scheduler for processing
    private void postStateChange(final LifecycleStateMachine.State state) { 
    	
    	// The state is captured as a final value, so the posted task reports the state that was
    	// entered even if the machine has moved on before the task runs.
    	Schedulers.mainScheduler().post(() -> applyStateChange(state, this));	
    
    }
    
    //Reports the entered state to the StateListener
	private static void applyStateChange(LifecycleStateMachine.State state, LifecycleListener l) {
    	
        Objects.requireNonNull(state, "$state");
        Objects.requireNonNull(l, "this$0");

        // UNKNOWN and STARTING fall to default and report nothing, while the HEARTBEAT state is
        // reported as a stop with DEACTIVATED_REMOTELY.
        switch (state) {
            case ACTIVE:
                l.listener.onAlreadyStarted();
                break;
            case INACTIVE:
                l.listener.onAlreadyStopped();
                break;
            case HEARTBEAT:
                l.listener.onStopped(StateListener.StopReason.DEACTIVATED_REMOTELY);
                break;
            default:
                break;
        }
    
    }

    @Override
    public void onEnter(LifecycleStateMachine.State state) {
    		
    	Objects.requireNonNull(state, "state");
     	postStateChange(state);
     
     	//stop listening once a state other than STARTING is entered
        if (state != LifecycleStateMachine.State.STARTING) {
            // Removal comes after posting, so the settled state is still reported. Removing here
            // does not disturb the loop in notifyEnter, because that loop iterates a copy of the
            // listener list.
            handler.removeListener(this);
        }
    
    }

    @Override
    public void onExit(LifecycleStateMachine.State state) {
    		
    	// Exits are only null-checked and never forwarded.
    	Objects.requireNonNull(state, "state");
    
    }

    @Override
    public void onIgnored() {
    	
        // An event with no transition from the current state also ends the registration, without
        // anything being posted.
        handler.removeListener(this);
    
    }
    
}
