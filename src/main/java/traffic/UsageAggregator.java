/*
 * Sums traffic buckets into per-hour totals split into roaming and non-roaming bytes.
 * aggregateBuckets groups buckets by the key TimeFormatter.truncateToHour gives for their start
 * time. It then folds each group into a fresh UsageAggregate through add, which changes the
 * aggregate in place and returns it. The result map keeps keys in the order their first bucket
 * appears.
 */
package traffic;

import app.time.TimeFormatter;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UsageAggregator {
   public static final UsageAggregator INSTANCE = new UsageAggregator();

   private UsageAggregator() {
   }

   // Groups the buckets by the truncated start time and sums each group into a UsageAggregate.
   public static final Map aggregateBuckets(List usageBuckets) {
      Intrinsics.checkNotNullParameter(usageBuckets, "usageBuckets");
      Map grouped = new LinkedHashMap();

      for (Object item : usageBuckets) {
         // Only the start time sets the key, so a bucket that runs past the hour boundary counts
         // entirely under its start's key.
         Long hourKey = TimeFormatter.truncateToHour(((DataUsageReader.TrafficBucket)item).getStartTs());
         Object group = grouped.get(hourKey);
         if (group == null) {
            group = new ArrayList();
            grouped.put(hourKey, group);
         }

         ((List)group).add(item);
      }

      // mapCapacity presizes the map so every key fits without a resize.
      Map aggregates = new LinkedHashMap(MapsKt.mapCapacity(grouped.size()));
      for (Map.Entry entry : (Set<Map.Entry>)grouped.entrySet()) {
         // 15 is bits 1+2+4+8, so all four totals start at 0.
         UsageAggregator.UsageAggregate aggregate = new UsageAggregator.UsageAggregate(0L, 0L, 0L, 0L, 15, (DefaultConstructorMarker)null);
         for (DataUsageReader.TrafficBucket bucket : (Iterable<DataUsageReader.TrafficBucket>)entry.getValue()) {
            // add returns the same object it changed, so the reassignment keeps one aggregate per
            // key.
            aggregate = aggregate.add(bucket);
         }

         aggregates.put(entry.getKey(), aggregate);
      }

      return aggregates;
   }

   /**
    * Mutable running totals; the fields are public and change on every add.
    */
   public static final class UsageAggregate {
      public long nonRoamingRx;
      public long nonRoamingTx;
      public long roamingRx;
      public long roamingTx;

      public UsageAggregate(long nonRoamingRx, long nonRoamingTx, long roamingRx, long roamingTx) {
         this.nonRoamingRx = nonRoamingRx;
         this.nonRoamingTx = nonRoamingTx;
         this.roamingRx = roamingRx;
         this.roamingTx = roamingTx;
      }

      // Bits in defaults mark the arguments that fall back to 0.
      public UsageAggregate(long nonRoamingRx, long nonRoamingTx, long roamingRx, long roamingTx, int defaults, DefaultConstructorMarker marker) {
         // E.g. 15 zeroes all four totals; 4 zeroes only roamingRx.
         this((defaults & 1) != 0 ? 0L : nonRoamingRx, (defaults & 2) != 0 ? 0L : nonRoamingTx, (defaults & 4) != 0 ? 0L : roamingRx, (defaults & 8) != 0 ? 0L : roamingTx);
      }

      // A roaming value of 2 counts the bucket as roaming traffic.
      public final UsageAggregator.UsageAggregate add(DataUsageReader.TrafficBucket bucket) {
         Intrinsics.checkNotNullParameter(bucket, "bucket");
         // E.g. roaming 2 with rx 100 and tx 40 adds 100 to roamingRx and 40 to roamingTx; any
         // other value, such as 0 below API 24 or -1 from mergeByTag, goes to the non-roaming
         // totals.
         if (bucket.getRoaming() == 2) {
            this.roamingRx += bucket.getRxBytes();
            this.roamingTx += bucket.getTxBytes();
         } else {
            this.nonRoamingRx += bucket.getRxBytes();
            this.nonRoamingTx += bucket.getTxBytes();
         }

         return this;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof UsageAggregator.UsageAggregate)) {
            return false;
         } else {
            UsageAggregator.UsageAggregate that = (UsageAggregator.UsageAggregate)other;
            if (this.nonRoamingRx != that.nonRoamingRx) {
               return false;
            } else if (this.nonRoamingTx != that.nonRoamingTx) {
               return false;
            } else if (this.roamingRx != that.roamingRx) {
               return false;
            } else {
               return this.roamingTx == that.roamingTx;
            }
         }
      }

      @Override
      public int hashCode() {
         // Combines the four totals with factor 31, matching equals; since add changes them, the
         // hash changes after each add.
         return ((Long.hashCode(this.nonRoamingRx) * 31 + Long.hashCode(this.nonRoamingTx)) * 31 + Long.hashCode(this.roamingRx)) * 31 + Long.hashCode(this.roamingTx);
      }

      @Override
      public String toString() {
         return "UsageAggregate(nonRoamingRx=" + this.nonRoamingRx + ", nonRoamingTx=" + this.nonRoamingTx + ", roamingRx=" + this.roamingRx + ", roamingTx=" + this.roamingTx + ")";
      }
   }
}
