/*
 * Turns physical channel configuration updates into PhysicalChannelSnapshot lists for listeners,
 * which are cast to CellListListener. A TelephonyCallback built in the constructor is registered
 * with the first listener when carrier privileges are present and unregistered with the last. The
 * callback hands each update to notifyChannelConfigs.
 */
package app.monitor.events;

import android.telephony.PhysicalChannelConfig;
import android.telephony.TelephonyCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.network.PhysicalChannelSnapshot;
import kotlin.collections.CollectionsKt;
import platform.api.TelephonyAccess;

public final class PhysicalChannelObserver extends ObservableBase {

   private final PhysicalChannelCallback callback;
   private final TelephonyAccess telephonyManager;

   private final void registerCallback() {
      if (this.telephonyManager.hasCarrierPrivileges()) {
         this.telephonyManager.registerTelephonyCallback((TelephonyCallback)this.callback);
      }

   }

   public void onFirstListenerAdded() {
      this.registerCallback();
   }

   public void onLastListenerRemoved() {
      // Unregistered without the privilege check used at registration.
      this.telephonyManager.unregisterTelephonyCallback((TelephonyCallback)this.callback);
   }

   public final void notifyChannelConfigs(List channelConfigs) {
      // The capacity comes from collectionSizeOrDefault, which for a List is its size, so three
      // configs allocate room for three snapshots.
      List snapshots = (List)(new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)channelConfigs, 10)));
      Iterator iterator = channelConfigs.iterator();

      while(iterator.hasNext()) {
         PhysicalChannelConfig channel = (PhysicalChannelConfig)iterator.next();
         snapshots.add(PhysicalChannelSnapshot.FACTORY.fromConfig(channel));
      }

      // Every listener is passed the same snapshot list instance, and an empty update still
      // reaches each listener with an empty list.
      iterator = ((Iterable)this.getListeners()).iterator();

      while(iterator.hasNext()) {
         CellListListener listener = (CellListListener)iterator.next();
         listener.onCellsChanged(snapshots, this.telephonyManager.getSubscriptionId());
      }

   }

   public PhysicalChannelObserver(TelephonyAccess telephonyManager) {
      super();
      this.telephonyManager = telephonyManager;
      this.callback = new PhysicalChannelCallback();
   }

   public final class PhysicalChannelCallback extends TelephonyCallback implements TelephonyCallback.PhysicalChannelConfigListener {
      public void onPhysicalChannelConfigChanged(List channelConfigs) {
         PhysicalChannelObserver.this.notifyChannelConfigs(channelConfigs);
      }
   }
}
