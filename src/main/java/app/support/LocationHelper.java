/*
 * Reads the secure LOCATION_MODE setting and maps its integer to LocationMode, falling back to
 * UNKNOWN when the setting is missing; isNetworkLocationEnabled builds on that mapping.
 */
package app.support;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import logging.Logger;

public abstract class LocationHelper {

   public static LocationMode getLocationMode(Context context) {
      LocationMode locationMode = LocationMode.UNKNOWN;
      try {
         ContentResolver cr = context.getContentResolver();
         // A missing setting throws; the exception is reported and the UNKNOWN default stays in
         // place.
         int mode = Settings.Secure.getInt(cr, Settings.Secure.LOCATION_MODE);
         locationMode = LocationMode.fromValue(mode);
      } catch (Settings.SettingNotFoundException e) {
         Logger.report(e, e.getMessage());
      }
      return locationMode;
   }

   public static boolean isNetworkLocationEnabled(Context context) {
      // Only the high-accuracy and battery-saving modes count, because those are the two modes
      // that use network location.
      return getLocationMode(context) == LocationMode.HIGH_ACCURACY || getLocationMode(context) == LocationMode.BATTERY_SAVING;
   }

   public enum LocationMode {

      /**
       * Setting LOCATION_MODE_OFF in {@link Settings.Secure#LOCATION_MODE}.
       */
      OFF,
      /**
       * Setting LOCATION_MODE_SENSORS_ONLY in {@link Settings.Secure#LOCATION_MODE}.
       */
      SENSORS_ONLY,
      /**
       * Setting LOCATION_MODE_BATTERY_SAVING in {@link Settings.Secure#LOCATION_MODE}.
       */
      BATTERY_SAVING,
      /**
       * Setting LOCATION_MODE_HIGH_ACCURACY in {@link Settings.Secure#LOCATION_MODE}.
       */
      HIGH_ACCURACY,
      /**
       * Undefined. Will be returned if {@link Settings.Secure#LOCATION_MODE} doesn't contain a defined value.
       */
      UNKNOWN;

      static LocationMode fromValue(int mode) {
         LocationMode[] values = LocationMode.values();
         for (LocationMode locationMode : values) {
            // Matching is by declaration position, so 0 to 3 map to OFF through HIGH_ACCURACY and
            // a value of 4 lands on UNKNOWN.
            if (locationMode.ordinal() == mode) {
               return locationMode;
            }
         }
         // Any value outside 0 to 4, such as -1 or 7, also yields UNKNOWN.
         return LocationMode.UNKNOWN;
      }
   }
}
