/*
 * A finite state machine over five lifecycle states and four events, whose transition table is
 * fixed by Factory.create. Builder keeps one Node per state, each mapping events to destination
 * nodes; build starts at the initial node with the default listener already registered.
 * handleEvent looks up the current node's transition. It then either notifies exit, switches
 * currentNode and notifies entry, or reports onIgnored when no transition exists. Callbacks
 * iterate a copy of the synchronized listener list, so a listener may remove itself during a
 * callback.
 */
package lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 * Finite-state-machine - defines sets of states and events and the transitions between them
 */
public final class LifecycleStateMachine {

    /**
     * The list is synchronized so that add and remove calls from other threads cannot interleave
     * with the copy taken in snapshotListeners.
     */
    private final List<Listener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by Builder.build and handleEvent, and never null after build, since the initial
     * node always exists.
     */
    private Node currentNode;

    public enum State {
    	
        UNKNOWN,
        STARTING,
        ACTIVE,
        INACTIVE,
        HEARTBEAT;

    }

    public enum Event {
    	
        ACTIVATE,
        MONITOR_STARTED,
        DEACTIVATE,
        HEARTBEAT;

    }

    public interface Listener {
    	
        void onEnter(State state);
        void onExit(State state);
        void onIgnored();
        
    }

    static public final class Builder {
    	
        /**
         * Holds one shared Node per state, so a state named in several transitions always resolves
         * to the same Node object.
         */
        private EnumMap<State, Node> nodes = null;
        private Node initialNode = null;
        private Listener defaultListener = null;

        public Builder(State initialState, Listener defaultListener) {
        	
            Objects.requireNonNull(initialState);
            Objects.requireNonNull(defaultListener);

            this.defaultListener = defaultListener;
            this.nodes = new EnumMap<>(State.class);
            // The initial state gets its node up front, so build works even if no transition
            // mentions that state.
            this.initialNode = new Node(initialState);
            this.nodes.put(initialState, this.initialNode);
        
        }

        public LifecycleStateMachine build() {
        	
            LifecycleStateMachine machine = new LifecycleStateMachine();
            machine.currentNode = this.initialNode;
            // The default listener is registered before any event can be handled, so it sees the
            // very first transition.
            machine.listeners.add(this.defaultListener);
            
            return machine;
        
        }

        public Builder addTransition(State fromState, Event eventType, State toState) {
        	
            Objects.requireNonNull(fromState);
            Objects.requireNonNull(eventType);
            Objects.requireNonNull(toState);

            // get + create the origin node in case it does not exist
            Node fromNode = this.nodes.get(fromState);
            if (fromNode == null) {
            	
                fromNode = new Node(fromState);
                this.nodes.put(fromState, fromNode);
            
            }

            // get + create destination node in case it does not exist
            Node toNode = this.nodes.get(toState);
            if (toNode == null) {
                toNode = new Node(toState);
                this.nodes.put(toState, toNode);
            }

            fromNode.addTransition(eventType, toNode);
            
            return this;
        
        }
        
    }

    static public final class Node {
    	
        private final State state;
        private final Map<Event, Node> transitions;

        public Node(State state) {
        	
            Objects.requireNonNull(state);

            this.state = state;
            transitions = new EnumMap<>(Event.class);
        
        }

        public void addTransition(Event eventType, Node destination) {
        	
            Objects.requireNonNull(eventType);
            Objects.requireNonNull(destination);

            // Adding the same event twice to one node replaces the earlier destination, since the
            // map keeps one entry per event.
            transitions.put(eventType, destination);
        
        }
        

        public Node getTransition(Event eventType) {
        	
            Objects.requireNonNull(eventType);

            // Returns null when this state has no transition for the event, which handleEvent
            // treats as an ignored event.
            return this.transitions.get(eventType);
        
        }    

        public State getState() {
        	
            return this.state;
        
        }
    
    }
        
    private void notifyEnter(State state) {
        for (Listener listener : snapshotListeners()) {
            listener.onEnter(state);
        }
    }

    private void notifyExit(State state) {
        for (Listener listener : snapshotListeners()) {
            listener.onExit(state);
        }
    }

    private void notifyIgnored() {
        for (Listener listener : snapshotListeners()) {
            listener.onIgnored();
        }
    }

    //events without a transition from the current state are reported as ignored
    synchronized public void handleEvent(Event eventType) {
    	
        Objects.requireNonNull(eventType);

        // Example: in STARTING only MONITOR_STARTED has an entry. ACTIVATE therefore yields
        // onIgnored and the state stays STARTING, while MONITOR_STARTED gives onExit(STARTING)
        // then onEnter(ACTIVE).
        Node nextNode = this.currentNode.getTransition(eventType);
        if (nextNode == null) {
            notifyIgnored();
            return;
        }

        // Exit is reported before currentNode changes and entry after it, so a listener calling
        // getState sees the old state in onExit and the new one in onEnter.
        notifyExit(this.currentNode.getState());

        this.currentNode = nextNode;

        notifyEnter(this.currentNode.getState());
    
    }

    public void addListener(Listener h) {
    	
        Objects.requireNonNull(h);
        
        //multiple listeners could listen to the state machine event emitter
        listeners.add(h);
    
    }

    public void removeListener(Listener h) {
    	
        Objects.requireNonNull(h);
        
        // Removing an unregistered listener changes nothing, and only the first equal entry is
        // removed, so a listener added twice stays registered once.
        listeners.remove(h);
    
    }

    public State getState() {
    	
        return this.currentNode.getState();
    
    }
    
    static public final class Factory {
    	
        private Factory() {}
    	
        public LifecycleStateMachine create(Listener toMap) {
        	
            Objects.requireNonNull(toMap);
			
            // UNKNOWN is the start state. STARTING accepts only MONITOR_STARTED, so ACTIVATE,
            // DEACTIVATE and HEARTBEAT there are ignored. HEARTBEAT loops back to HEARTBEAT, and
            // that loop still fires onExit(HEARTBEAT) and onEnter(HEARTBEAT).
            return new LifecycleStateMachine.Builder(State.UNKNOWN, toMap)
            		
                    .addTransition(State.UNKNOWN, Event.ACTIVATE, State.STARTING)
                    .addTransition(State.UNKNOWN, Event.DEACTIVATE, State.INACTIVE)
                    .addTransition(State.UNKNOWN, Event.HEARTBEAT, State.HEARTBEAT)

                    .addTransition(State.INACTIVE, Event.ACTIVATE, State.STARTING)
                    .addTransition(State.INACTIVE, Event.HEARTBEAT, State.HEARTBEAT)

                    .addTransition(State.ACTIVE, Event.DEACTIVATE, State.INACTIVE)
                    .addTransition(State.ACTIVE, Event.HEARTBEAT, State.HEARTBEAT)

                    .addTransition(State.STARTING, Event.MONITOR_STARTED, State.ACTIVE)

                    .addTransition(State.HEARTBEAT, Event.DEACTIVATE, State.INACTIVE)
                    .addTransition(State.HEARTBEAT, Event.ACTIVATE, State.STARTING)
                    .addTransition(State.HEARTBEAT, Event.HEARTBEAT, State.HEARTBEAT)
                    
                    .build();
                    
        }
    }
    
    /**
     * A shared factory holding no state; each create call builds a new, independent machine.
     */
    static public final LifecycleStateMachine.Factory factory = new LifecycleStateMachine.Factory();
    
    private List<Listener> snapshotListeners() {
    	
        List<Listener> snapshotListeners;
		// Copying under the list's own lock is required for iterating a synchronized list. A
		// listener removed during a callback still gets the current round of calls from the copy,
		// but no later ones.
		synchronized (listeners) {
		    snapshotListeners = new ArrayList<>(listeners);
		}
		
		return snapshotListeners;
	}
    
}
