/*
 * Groups stored usage records into per-day buckets, each holding an in and an out traffic counter.
 * buildBuckets creates an empty bucket for each day of a range, then passes every stored record
 * inside the range through adjustDuration and addOrMerge. addOrMerge adds a record to the bucket
 * of its day or appends a new bucket. aggregate merges the buckets whose start falls in a range
 * into one total, and selectCounter picks the in, out or combined counter of a bucket.
 */
package app.usage;

import com.tm.monitoring.CDRData;
import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.time.TimeFormatter;
import time.TimeRange;

import ui.SpeedTestView;

public class UsageAggregator {
   /**
    * Used only when no bucket matches the record's day; the new bucket's start is that day's
    * start, so later records from the same day merge into it.
    */
   private void appendBucket(List buckets, CDRData stats) {
      UsageAggregator.Bucket bucket = new UsageAggregator.Bucket();
      bucket.startTime = TimeFormatter.startOfDay(stats.timestamp);
      accumulate(stats, bucket);
      buckets.add(bucket);
   }
   
   private CDRData adjustDuration(CDRData stats, StepAligner agg) {
      // Only records with direction 0 and type 1 are rounded through the StepAligner, and the
      // passed record itself is modified.
      if(stats.getDirection() == 0 && (agg != null) && (stats.getType() == 1)) {
         stats.setValue((int)agg.roundUp(stats.getValue()));
      }
      return stats;
   }

   /**
    * Linear search by exact start-of-day match; returns null when no bucket has that start,
    * including for an empty list.
    */
   private UsageAggregator.Bucket findBucket(List buckets, long timestamp) {
      long start = TimeFormatter.startOfDay(timestamp);
      Iterator it = buckets.iterator();
      UsageAggregator.Bucket bucket;
      do {
         if(!it.hasNext()) {
            return null;
         }
         bucket = (UsageAggregator.Bucket)it.next();
      } while(bucket.startTime != start);
      return bucket;
   }

   private void accumulate(CDRData stats, UsageAggregator.Bucket bucket) {
      TrafficCounter counter;
      // Direction 1 feeds outCounter and any other direction feeds inCounter. Type 0 adds to
      // packets and type 1 to bytes; other types, such as 2, are not counted.
      if(stats.direction == 1) {
         counter = bucket.outCounter;
      } else {
         counter = bucket.inCounter;
      }

      switch(stats.type) {
      case 0:
         counter.packets += (long)stats.getValue();
         break;
      case 1:
         counter.bytes += (long)stats.getValue();
      }

   }

   private void addOrMerge(List rec, CDRData stats) {
      // The isEmpty check only skips the search; an empty list and a missing match both end in a
      // new bucket.
      if(!rec.isEmpty()) {
         UsageAggregator.Bucket bucket = this.findBucket(rec, stats.timestamp);
         if(bucket != null) {
            this.accumulate(stats, bucket);
            return;
         }
      }

      this.appendBucket(rec, stats);
   }

   /**
    * Both range ends are inclusive on bucket start times. The result's count starts at 1 and grows
    * with each merge, so three merged buckets give count 4. endTime ends as the start of the last
    * merged bucket in list order. A null list gives an empty bucket.
    */
   public UsageAggregator.Bucket aggregate(List rec, long rangeStart, long rangeEnd) {
      UsageAggregator.Bucket agg = new UsageAggregator.Bucket();
      if(rec != null) {
         for (Iterator iter = rec.iterator(); iter.hasNext();) {
            UsageAggregator.Bucket bucket = (UsageAggregator.Bucket) iter.next();
            if(bucket.startTime >= rangeStart && bucket.startTime <= rangeEnd) {
               agg.merge(bucket);
            }
         }
      }

      return agg;
   }

   public List buildBuckets(TimeRange rng, StepAligner agg) {
      List rec = new ArrayList();
      
      UsageAggregator.Bucket bucket;
      
      // One bucket per day from the start day while before the end, each step 86,400,000 ms with
      // startOfDay reapplied. For example, 10:00 on day 1 to 12:00 on day 3 gives buckets for days
      // 1, 2 and 3.
      for(long time = TimeFormatter.startOfDay(rng.getStart()); time < rng.getEnd(); time += 86400000L) {
         bucket = new UsageAggregator.Bucket();
         bucket.startTime = TimeFormatter.startOfDay(time);
         rec.add(bucket);
      }

      RoMonitor rc = RoMonitor.getInstance();
      // Without a RoMonitor instance or any stored records, the empty day buckets are returned as
      // they are.
      if(rc != null) {
         CDRData[] snapshots = rc.getUsageMonitor().getRecords();
         if(snapshots != null && snapshots.length > 0) {
            CDRData[] items = snapshots;
            int count = snapshots.length;

            for(int i = 0; i < count; ++i) {
               CDRData stats = items[i];
               // Records are checked against the raw range with both ends inclusive, so a record
               // earlier on the first day than rng.getStart is left out even though its day has a
               // bucket.
               if(stats.timestamp >= rng.getStart() && stats.timestamp <= rng.getEnd()) {
                  this.addOrMerge(rec, this.adjustDuration(stats, agg));
               }
            }
         }
      }

      return rec;
   }

   public TrafficCounter selectCounter(UsageAggregator.Bucket source, SpeedTestView.Direction direction) {
      TrafficCounter inc = source.inCounter;
      TrafficCounter outc = source.outCounter;
      // The bucket's own counter is returned for MT (outCounter) and MO (inCounter), so changing
      // it changes the bucket.
      if(direction == SpeedTestView.Direction.MT) {
         return outc;
      } else {
         if(direction == SpeedTestView.Direction.MO) {
            return inc;
         }

         // any other direction: both counters summed into a new one
         TrafficCounter sum = new TrafficCounter();
         sum.add(outc);
         sum.add(inc);
         return sum;
      }
   }

   /**
    * One day's traffic, keyed by startTime as the day's start, or after merge a total over several
    * days.
    */
   public static class Bucket {
      long startTime = 0L;
      TrafficCounter inCounter = new TrafficCounter();
      TrafficCounter outCounter = new TrafficCounter();
      @SuppressWarnings("unused")
      long endTime = 0L;
      @SuppressWarnings("unused")
      long count = 1L;

      public void merge(UsageAggregator.Bucket other) {
         // Only an unset start of 0 takes the other's start, so the first bucket merged into a
         // total defines its start.
         if(this.startTime == 0L) {
            this.startTime = other.startTime;
         }

         this.outCounter.add(other.outCounter);
         this.inCounter.add(other.inCounter);
         this.endTime = other.startTime;
         ++this.count;
      }

      public TrafficCounter getOutCounter() {
         return this.outCounter;
      }

      public TrafficCounter getInCounter() {
         return this.inCounter;
      }

      public long getStartTime() {
         return this.startTime;
      }
   }
}
