/*
 * Listener registry contract: add, remove, clear and read the listeners.
 */
package app.monitor.events;

import java.util.List;

public interface Observable2 {
   void addListener(Object listener);

   void clearListeners();

   List getListeners();

   void removeListener(Object listener);
}
