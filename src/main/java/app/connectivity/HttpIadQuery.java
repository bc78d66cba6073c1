/*
 * Scans an HTTP response text for a device model and upstream and downstream bitrates, each
 * following a fixed tag prefix and ending at the next "</p>". The values go into fields inherited
 * from IadQueryResult, and parse reports whether any of the three tags appeared.
 */
package app.connectivity;

import com.tm.monitoring.RoMonitor;

import app.wifi.WifiInfoSnapshot;

public class HttpIadQuery extends IadQueryResult {
   private static final String BITRATE_DOWN_TAG = "IAD.1.DSLBandwidth.1.DownStream:";
   private static final String BITRATE_UP_TAG = "IAD.1.DSLBandwidth.1.UpStream:";
   private static final String MODEL_NAME_TAG = "IAD.1.EasyBox.1.HardwareVersion:";
   private static final String PATTERN_END = "</p>";

   public HttpIadQuery(WifiInfoSnapshot context) {
      super(context, IadQueryResult.QueryType.HTTP_QUERY);
   }

   @Override
   public boolean parse(String response) {
      // The raw response is kept even when it is null, empty or fails to parse.
      this.response = response;
      if (response != null) {
         try {
            if (response.length() > 0) {
               int index = response.indexOf(MODEL_NAME_TAG);
               // indexOf treats a negative start as 0, so a missing tag (index -1) can still yield
               // an endIndex; the index >= 0 test below rules that case out.
               int endIndex = response.indexOf(PATTERN_END, index);
               boolean found = index >= 0;
               if (endIndex > index && index >= 0) {
                  this.deviceModel = response.substring(index + MODEL_NAME_TAG.length(), endIndex).trim();
               }

               index = response.indexOf(BITRATE_UP_TAG);
               endIndex = response.indexOf(PATTERN_END, index);
               found |= index >= 0;
               if (endIndex > index && index >= 0) {
                  // Multiplies by 1000, so "16000</p>" yields 16000000. Non-numeric text throws,
                  // and the catch below logs it and makes parse return false even if the model was
                  // already set.
                  this.uplinkBitrate = Long.parseLong(response.substring(index + BITRATE_UP_TAG.length(), endIndex).trim()) * 1000L;
               }

               index = response.indexOf(BITRATE_DOWN_TAG);
               endIndex = response.indexOf(PATTERN_END, index);
               found |= index >= 0;
               if (endIndex > index && index >= 0) {
                  this.downlinkBitrate = Long.parseLong(response.substring(index + BITRATE_DOWN_TAG.length(), endIndex).trim()) * 1000L;
               }

               return found;
            }
         } catch (Exception e) {
            RoMonitor.logException(e);
         }
      }

      return false;
   }
}
