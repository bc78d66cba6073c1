package lifecycle;

import java.util.Objects;

import app.store.AppPrefs;

import com.tm.monitoring.RoMonitor;
import com.tm.util.OptInOutHandler;

/* 
 * Drives the lifecycle state machine from activation, heartbeat and deactivation events
 */

public final class LifecycleHandler {
	
	private LifecycleStateMachine machine;
	private boolean isActiveSession() {
    	
		return AppPrefs.isHeartBeatState();
		
	}	 
	private boolean isMonitoringEnabled() {
    	
		return OptInOutHandler.Companion.isOptedIn();
		
	}	

	private void dispatchActivation() {
		
	    // Opt-out comes first: without opt-in DEACTIVATE is sent, whatever the stored heartbeat
	    // state.
	    if (isMonitoringEnabled()) {
	    	//any active session when the application resumes?
	    	if (isActiveSession()) {
	    		// A stored heartbeat session moves to HEARTBEAT rather than starting again; from
	    		// STARTING this event is ignored.
	    		machine.handleEvent(LifecycleStateMachine.Event.HEARTBEAT);
	    	} else 
	    		machine.handleEvent(LifecycleStateMachine.Event.ACTIVATE);
	    } else {
	    	machine.handleEvent(LifecycleStateMachine.Event.DEACTIVATE);
	    }
		
	}
	
	//Creates the default instance of LifecycleHandler
	static public LifecycleHandler create(RoMonitor tmCoreMediator) {
		
		return LifecycleHandler.Companion.create(tmCoreMediator);
		
	}
	
	static public final Companion Companion = new Companion();
	
	public static final class Companion {    

	    private Companion() {}

	    //Sets up the default state machine - @param tmCoreMediator - bridge for the monitoring service
	    public LifecycleHandler create(RoMonitor tmCoreMediator) {
	    	
	        Objects.requireNonNull(tmCoreMediator);
	        // The mediator becomes the machine's default listener, so RoMonitor must implement
	        // LifecycleStateMachine.Listener.
	        return new LifecycleHandler(tmCoreMediator);
	    
	    }

	}
	
	public LifecycleHandler(LifecycleStateMachine.Listener tmCoreMediator) {
		
		// Each handler owns its own machine starting in UNKNOWN.
		this.machine = LifecycleStateMachine.factory.create(tmCoreMediator);
	
	}
	
	//registers the listeners who has implemented the onEnter()/onExit() events
	public void addListener(LifecycleStateMachine.Listener l) {
		
		this.machine.addListener(l);
	
	}
	
	public LifecycleStateMachine.State getState() {
		
		return this.machine.getState();
	
	}
	
    public void dispatch(LifecycleStateMachine.Event e) {
    	
        Objects.requireNonNull(e);
    	switch (e) {
			case ACTIVATE:
				// Start Lifecycle
				dispatchActivation();
				break;
			
			case MONITOR_STARTED:
				// Start Measurement Monitor
				this.machine.handleEvent(LifecycleStateMachine.Event.MONITOR_STARTED);
				break;
				
			case DEACTIVATE:
				this.machine.handleEvent(LifecycleStateMachine.Event.DEACTIVATE);
				break;
				
			case HEARTBEAT:
				// HEARTBEAT is not forwarded as is; it passes the same opt-in and session checks,
				// so it may become ACTIVATE or DEACTIVATE.
				dispatchActivation();
				break;
		
    	}
    	
    }
    
    //returns true unless the state machine is in UNKNOWN or INACTIVE
    public boolean isActive() {
    	
    	LifecycleStateMachine.State s = this.machine.getState();
        // STARTING counts as active, so this is already true before MONITOR_STARTED arrives.
        return s != LifecycleStateMachine.State.UNKNOWN && s != LifecycleStateMachine.State.INACTIVE;
    
    }
    
    public void removeListener(LifecycleStateMachine.Listener l) {
    	
        Objects.requireNonNull(l);
        this.machine.removeListener(l);
    
    }
    
/*  Lifecycle events */

    public void onHeartbeat() {
    	
        dispatch(LifecycleStateMachine.Event.HEARTBEAT);
    
    }

    public void onStart() {
    	
        dispatch(LifecycleStateMachine.Event.ACTIVATE);
    
    }

    public void onResume() {
    	
        // Resume and start both go through activation, so a resume in ACTIVE is reported as
        // ignored.
        dispatch(LifecycleStateMachine.Event.ACTIVATE);
    
    }

    public void onDeactivate() {
    	
        dispatch(LifecycleStateMachine.Event.DEACTIVATE);
    
    }
    
}
