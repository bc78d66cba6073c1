package event;

import app.event.IxneBexEvent;

/**
 * Receives the events that the monitoring event engine releases, at once or after their delay.
 */
public interface ROEventListener {

    void onROEvent(IxneBexEvent event);
}
