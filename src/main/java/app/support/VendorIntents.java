package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.device.AppOptimizationReporter.OptimizedAppEntry;
import app.device.AppOptimizationReporter.OptimizerVendor;
import com.tm.monitoring.MonitorApi;

import java.util.List;

/**
 * Utility to build vendor-specific intents.
 */
public abstract class VendorIntents {

   /**
    * Creates an intent for opening the startup app list of the Huawei system manager.
    *
    * @param context context
    * @return the created intent or null, if the activity cannot be resolved
    */
   public static Intent getStartupIntent(Context context) {
      // Callers must handle a null result, which happens on devices without this system manager.
      return resolveIntent(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
   }

   /**
    * Same null contract as getStartupIntent; only the target activity differs.
    */
   public static Intent getProtectIntent(Context context) {
      return resolveIntent(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
   }

   /**
    * Returns false when there is no current monitor, nothing is pending, or the record list is
    * empty. Every record is cast to OptimizedAppEntry, so a record of any other type throws
    * ClassCastException.
    */
   private static boolean isManagerListed(OptimizerVendor vendor) {
      MonitorApi monitor = MonitorApi.getInstance();
      if (monitor != null && monitor.isOptimizationEnabled()) {
         List list = monitor.getOptimizationEntries();
         // Returns early instead of iterating; the result is the same false either way.
         if (list.isEmpty()) {
            return false;
         }
         List entries = list;
         for (Object entry : entries) {
            if (((OptimizedAppEntry) entry).getOptimizerVendor() == vendor) {
               return true;
            }
         }
      }
      return false;
   }

   public static boolean isHuaweiSystemManagerActive() {
      return isManagerListed(OptimizerVendor.HUAWEI_SYSTEM_MANAGER);
   }

   /**
    * Checks whether the monitor's records contain an entry of Samsung's Smart Manager.
    */
   public static boolean isSamsungSmartManagerActive() {
      return isManagerListed(OptimizerVendor.SAMSUNG_SMART_MANAGER);
   }

   /**
    * Creates an intent to the given vendor component.
    *
    * @param context   context
    * @param packageName the package holding the Activity
    * @param activityClass the class of the Activity
    * @return the created intent or null, if no activity resolves it
    */
   private static Intent resolveIntent(Context context, String packageName, String activityClass) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(packageName, activityClass));
      // Resolving first keeps startActivity from throwing ActivityNotFoundException for a
      // component that is missing on this device.
      if (context.getPackageManager().resolveActivity(intent, 0) != null) {
         return intent;
      }
      return null;
   }
}
