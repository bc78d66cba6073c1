/*
 * Reports the running platform's API level from Build.VERSION.SDK_INT and compares it with a
 * required level; the singleton instance holds no state.
 */
package app.support;

import android.os.Build;

/**
 * Helper functions for Android version checks.
 */
public final class AndroidVersion {

   public static final AndroidVersion INSTANCE = new AndroidVersion();

   private AndroidVersion() {
   }

   public static final boolean isSdkAtLeast(int api) {
      return getSdkVersion() >= api;
   }

   public static final int getSdkVersion() {
      return Build.VERSION.SDK_INT;
   }
}
