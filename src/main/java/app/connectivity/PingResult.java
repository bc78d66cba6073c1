/*
 * Holds one ping run's target URL, error code and message, and list of SinglePing measurements,
 * and derives statistics from the measured times: minimum, maximum, mean, mean of the three
 * fastest and standard deviation. Each statistic scans singlePings afresh on every call, so
 * replacing the list through setSinglePings changes later results. Minimum, maximum, mean and
 * standard deviation return 0 for an empty list, while getAverageOfFastest returns NaN there, as
 * Kotlin's average of an empty collection does.
 */
package app.connectivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PingResult {
   private int error;
   private String errorMsg;
   /**
    * A raw List whose elements are cast to SinglePing wherever times are read, so any other
    * element type fails with ClassCastException.
    */
   private List singlePings;
   private String url;

   public PingResult(String url, int error, String errorMsg, List singlePings) {
      this.url = url;
      this.error = error;
      this.errorMsg = errorMsg;
      this.singlePings = singlePings;
   }

   // Default-argument constructor: every set bit in mask replaces the matching argument with its default
   public PingResult(String url, int error, String errorMsg, List singlePings, int mask, DefaultConstructorMarker marker) {
      // Bit 0 (1) is url, bit 1 (2) error, bit 2 (4) errorMsg and bit 3 (8) singlePings, with
      // defaults "", -1, "" and an empty list. Mask 8, for example, keeps the first three
      // arguments and sets an empty list.
      this((mask & 1) != 0 ? "" : url, (mask & 2) != 0 ? -1 : error, (mask & 4) != 0 ? "" : errorMsg, (mask & 8) != 0 ? CollectionsKt.emptyList() : singlePings);
   }

   public final double getAverageOfFastest() {
      // sortedWith returns a new list, so singlePings keeps its order, and take(3) keeps up to
      // three entries. Times 30, 10, 50, 20 sort to 10, 20, 30, 50 and average 20.0; with fewer
      // than three pings, all of them are averaged.
      Iterable fastest = (Iterable) CollectionsKt.take((Iterable) CollectionsKt.sortedWith((Iterable) this.singlePings, new PingTimeComparator()), 3);
      Collection times = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fastest, 10));
      for (SinglePing ping : (Iterable<SinglePing>) fastest) {
         times.add(ping.getTime());
      }

      return CollectionsKt.averageOfLong(times);
   }

   public final double getAverageTime() {
      double average;
      // The empty check returns 0 instead of the NaN that averaging an empty collection gives.
      if (this.singlePings.isEmpty()) {
         average = 0.0D;
      } else {
         Iterable pings = (Iterable) this.singlePings;
         Collection times = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pings, 10));
         for (SinglePing ping : (Iterable<SinglePing>) pings) {
            times.add(ping.getTime());
         }
         average = CollectionsKt.averageOfLong(times);
      }

      return average;
   }

   public final int getError() {
      return this.error;
   }

   public final String getErrorMsg() {
      return this.errorMsg;
   }

   public final long getMaxTime() {
      // A linear scan that keeps the larger boxed time; an empty list leaves max null, which is
      // mapped to 0 below.
      Iterator iterator = ((Iterable) this.singlePings).iterator();
      Long max;
      if (!iterator.hasNext()) {
         max = null;
      } else {
         max = ((SinglePing) iterator.next()).getTime();
         while (iterator.hasNext()) {
            Long time = ((SinglePing) iterator.next()).getTime();
            if (max.compareTo(time) < 0) {
               max = time;
            }
         }
      }

      return max != null ? max.longValue() : 0L;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof PingResult)) {
         return false;
      }
      PingResult result = (PingResult) other;
      if (!Intrinsics.areEqual(this.url, result.url)) {
         return false;
      }
      if (this.error != result.error) {
         return false;
      }
      if (!Intrinsics.areEqual(this.errorMsg, result.errorMsg)) {
         return false;
      }
      // List equality compares elements in order with SinglePing.equals, so the same pings in
      // another order are unequal.
      if (!Intrinsics.areEqual(this.singlePings, result.singlePings)) {
         return false;
      }
      return true;
   }

   public final long getMinTime() {
      // Mirrors getMaxTime, keeping the smaller time; an empty list gives 0.
      Iterator iterator = ((Iterable) this.singlePings).iterator();
      Long min;
      if (!iterator.hasNext()) {
         min = null;
      } else {
         min = ((SinglePing) iterator.next()).getTime();
         while (iterator.hasNext()) {
            Long time = ((SinglePing) iterator.next()).getTime();
            if (min.compareTo(time) > 0) {
               min = time;
            }
         }
      }

      return min != null ? min.longValue() : 0L;
   }

   public final List getSinglePings() {
      return this.singlePings;
   }

   public final double getStandardDeviation() {
      boolean empty = this.singlePings.isEmpty();
      double sum = 0.0D;
      if (empty) {
         return 0.0D;
      }

      double average = this.getAverageTime();
      for (SinglePing ping : (List<SinglePing>) this.singlePings) {
         sum += Math.pow(ping.getTime() - average, 2);
      }

      // Divides by the count, giving the population deviation. For times 10, 20 and 30 the mean is
      // 20, the squared deviations sum to 200, and sqrt(200 / 3) is about 8.16.
      return Math.sqrt(sum / this.singlePings.size());
   }

   @Override
   public int hashCode() {
      return ((this.url.hashCode() * 31 + this.error) * 31 + this.errorMsg.hashCode()) * 31 + this.singlePings.hashCode();
   }

   public final String getUrl() {
      return this.url;
   }

   /**
    * Sets the code and message in one call so they are replaced together.
    */
   public final void setError(int error, String message) {
      this.error = error;
      this.errorMsg = message;
   }

   public final void setSinglePings(List singlePings) {
      this.singlePings = singlePings;
   }

   @Override
   public String toString() {
      return "STPingResult(url=" + this.url + ", error=" + this.error + ", errorMsg=" + this.errorMsg + ", singlePings=" + this.singlePings + ")";
   }

   /**
    * An immutable single measurement; serialize writes its ip, time and packetSize into the
    * builder it is given.
    */
   public static final class SinglePing implements JsonSerializable {
      private final String ip;
      private final long time;
      private final int packetSize;

      public SinglePing(String ip, long time, int packetSize) {
         this.ip = ip;
         this.time = time;
         this.packetSize = packetSize;
      }

      @Override
      public void serialize(JsonBuilder message) {
         message.putString("ip", this.ip).putLong("time", this.time).putInt("packetSize", this.packetSize);
      }

      public final long getTime() {
         return this.time;
      }

      @Override
      public boolean equals(Object other) {
         boolean result;
         if (this != other) {
            if (other instanceof PingResult.SinglePing) {
               PingResult.SinglePing ping = (PingResult.SinglePing)other;
               if (Intrinsics.areEqual(this.ip, ping.ip) && this.time == ping.time && this.packetSize == ping.packetSize) {
                  return true;
               }

               result = false;
               return result;
            }
         } else {
            result = true;
            return result;
         }

         result = false;
         return result;
      }

      @Override
      public int hashCode() {
         // A null ip hashes as 0, in line with equals, which treats two null ips as equal through
         // Intrinsics.areEqual.
         String ip = this.ip;
         int ipHash = 0;
         if (ip != null) {
            ipHash = ip.hashCode();
         }

         return (ipHash * 31 + Long.hashCode(this.time)) * 31 + this.packetSize;
      }

      @Override
      public String toString() {
         return "SinglePing(ip=" + this.ip + ", time=" + this.time + ", packetSize=" + this.packetSize + ")";
      }
   }
}
