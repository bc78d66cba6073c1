/*
 * Listener registry that starts and stops an event source according to its listener count.
 * onFirstListenerAdded runs when a listener joins an empty list, and onLastListenerRemoved runs
 * when a removal leaves it empty and on every clear. All members lock this object, and
 * getListeners returns a copy, so dispatch loops are not affected by concurrent changes.
 */
package app.monitor.events;

import java.util.ArrayList;
import java.util.List;

public abstract class ObservableBase implements Observable2 {

   public String tag;
   private final List listeners;

   public abstract void onFirstListenerAdded();

   public abstract void onLastListenerRemoved();

   public synchronized List getListeners() {
      return (List)(new ArrayList(this.listeners));
   }

   public synchronized void clearListeners() {
      this.listeners.clear();
      this.onLastListenerRemoved();
   }

   public synchronized void removeListener(Object listener) {
      this.listeners.remove(listener);
      // Removing an absent listener from an already empty list still runs the hook.
      if (this.getListenerCount() == 0) {
         this.onLastListenerRemoved();
      }

   }

   public synchronized void addListener(Object listener) {
      if (this.getListenerCount() == 0) {
         this.onFirstListenerAdded();
      }

      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }

   }

   public final synchronized int getListenerCount() {
      return this.listeners.size();
   }

   public ObservableBase() {
      StringBuilder sb = new StringBuilder();
      sb.append("RO.OBSERVABLE.");
      Class clazz = this.getClass();
      String tag = clazz.getSimpleName();
      sb.append(tag);
      this.tag = sb.toString();
      this.listeners = (List)(new ArrayList());
   }
}
