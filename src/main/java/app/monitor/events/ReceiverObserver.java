/*
 * Base for observables fed by Android broadcasts. One receiver per instance forwards every intent
 * to the subclass's handleIntent, and subclasses register and unregister it from their
 * listener-count hooks.
 */
package app.monitor.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

abstract class ReceiverObserver extends ObservableBase {

   protected Context context;
   /**
    * Created once with the instance, so registerReceiver and unregisterReceiver always act on the
    * same object.
    */
   protected BroadcastReceiver receiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         ReceiverObserver.this.handleIntent(context, intent);
      }
   };


   void registerReceiver(IntentFilter filter) {
      if (filter != null && this.context != null) {
         this.context.registerReceiver(this.receiver, filter);
      }

   }

   void unregisterReceiver() {
      try {
         if (this.context != null) {
            this.context.unregisterReceiver(this.receiver);
         }
      } catch (IllegalArgumentException ignored) {
         // the receiver was not registered
      }

   }

   public abstract void handleIntent(Context context, Intent intent);

   ReceiverObserver(Context context) {
      this.context = context;
   }
}
