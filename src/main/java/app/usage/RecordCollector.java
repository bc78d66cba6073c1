/*
 * Converts call trackers into per-kind usage records (CDRData) for storage. collect picks one of
 * two paths by SDK level. collectLegacy tallies trackers whose snapshot time lies inside a window
 * into six counters per day. collectFromSamples turns each tracker's log entry and inner
 * time-series samples into records through buildRecords. Both paths end in filterValid, so only
 * records with a positive value and timestamp leave the class.
 */
package app.usage;

import com.tm.monitoring.CDRData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.call.monitor.CallLogEntry;
import app.call.monitor.CallTracker;
import app.compat.ServiceRegistry;
import app.time.TimeFormatter;

class RecordCollector {
   /**
    * Keeps a record only when both value and timestamp are positive, dropping counters that were
    * never incremented or stamped; the input list is not changed.
    */
   private ArrayList filterValid(ArrayList records) {
      ArrayList output = new ArrayList();
      
      for (Iterator iter = records.iterator(); iter.hasNext();) {
         CDRData stats = (CDRData) iter.next();
         if(stats.value > 0 && stats.timestamp > 0L) {
            output.add(stats);
         }
      }

      return output;
   }

   CDRData[] collect(CallTracker[] recs, long rangeStart, long rangeEnd) {
      // At SDK 16 and above the time window is ignored; only the legacy path filters by rangeStart
      // and rangeEnd.
      return ServiceRegistry.Companion.getSdkVersion() >= 16 ? this.collectFromSamples(recs) : this.collectLegacy(recs, rangeStart, rangeEnd);
   }

   CDRData[] collectLegacy(CallTracker[] recs, long start, long end) {
      CDRData[] res = new CDRData[0];
      // No trackers gives an empty array without building any counters.
      if(recs.length == 0) {
         return res;
      } else {
         ArrayList tmp = new ArrayList();
         // lastMidnight starts at 0, so the first in-range tracker opens a new set unless its
         // start of day is 0. This initial set then goes uncounted, and filterValid drops it
         // unless it holds a positive value and timestamp.
         CDRData inCalls = new CDRData(0, 1);
         CDRData inCallsDur = new CDRData(1, 1);
         CDRData inCallsEmg = new CDRData(2, 1);
         CDRData outCalls = new CDRData(0, 0);
         CDRData outCallsDur = new CDRData(1, 0);
         CDRData outCallsEmg = new CDRData(2, 0);
         tmp.add(inCalls);
         tmp.add(inCallsDur);
         tmp.add(inCallsEmg);
         tmp.add(outCalls);
         tmp.add(outCallsDur);
         tmp.add(outCallsEmg);
         long lastMidnight = 0L;
         CallTracker[] items = recs;
         int count = recs.length;

         for(int i = 0; i < count; ++i) {
            CallTracker rec = items[i];
            long snapshotTime = rec.getActiveSnapshotTime();
            // Both bounds are exclusive: a snapshot exactly at start or end is skipped.
            if(start < snapshotTime && snapshotTime < end) {
               long midnight = TimeFormatter.startOfDay(snapshotTime);
               // a new day starts a new set of records
               if(lastMidnight != midnight) {
                  lastMidnight = midnight;
                  // Only the previous midnight is remembered, so trackers are expected in time
                  // order. With days A, B, A, the second A gets a fresh set instead of rejoining
                  // the first.
                  inCalls = new CDRData(0, 1);
                  inCallsDur = new CDRData(1, 1);
                  inCallsEmg = new CDRData(2, 1);
                  outCalls = new CDRData(0, 0);
                  outCallsDur = new CDRData(1, 0);
                  outCallsEmg = new CDRData(2, 0);
                  tmp.add(inCalls);
                  tmp.add(inCallsDur);
                  tmp.add(inCallsEmg);
                  tmp.add(outCalls);
                  tmp.add(outCallsDur);
                  tmp.add(outCallsEmg);
               }

               // The cell-info count is preferred as the duration; the tracker's duration in
               // seconds is used only when that count is 0.
               int duration = rec.getCellInfoCount();
               if(duration == 0) {
                  duration = rec.getDurationSeconds();
               }

               boolean emergency = rec.isEmergencyCall();
               // A pre-call tracker goes to the in* counters and an active-only one to the out*
               // counters. With a zero or negative duration, or neither flag, nothing is counted,
               // though the tracker may already have opened a new day set.
               if(rec.hasPreCall() && duration > 0) {
                  ++inCalls.value;
                  inCallsDur.value += duration;
                  if(emergency) {
                     ++inCallsEmg.value;
                  }

                  // Each counted call moves the set's timestamps to its snapshot, so a day's
                  // records carry the latest counted call's time, which is also what lets
                  // filterValid keep them.
                  inCalls.timestamp = snapshotTime;
                  inCallsDur.timestamp = snapshotTime;
                  inCallsEmg.timestamp = snapshotTime;
               } else if(rec.hasActiveOnly() && duration > 0) {
                  ++outCalls.value;
                  outCallsDur.value += duration;
                  if(emergency) {
                     ++outCallsEmg.value;
                  }

                  outCalls.timestamp = snapshotTime;
                  outCallsDur.timestamp = snapshotTime;
                  outCallsEmg.timestamp = snapshotTime;
               }
            }
         }

         return (CDRData[])this.filterValid(tmp).toArray(new CDRData[0]);
      }
   }

   CDRData[] collectFromSamples(CallTracker[] samples) {
      ArrayList buf = new ArrayList();
      CallTracker[] items = samples;
      int count = samples.length;

      for(int i = 0; i < count; ++i) {
         CallTracker rec = items[i];
         // Null entries are skipped.
         if(rec != null) {
            CallLogEntry log = rec.getCellInfo();
            long timestamp;
            int duration;
            int type;
            // Without a log entry, time, duration and stage come from the tracker itself. With
            // one, the log supplies them, and a log value above 7 falls back to the tracker's call
            // stage.
            if(log == null) {
               timestamp = rec.getActiveTime();
               duration = rec.getDurationSeconds();
               type = rec.getCallStage();
            } else {
               timestamp = log.getTimestamp();
               duration = log.getCallType();
               type = log.getDuration();
               if(type > 7) {
                  type = rec.getCallStage();
               }
            }

            // buildRecords receives the local duration as its type parameter (the value) and the
            // local type as its duration parameter (the selector). For example, duration 120 with
            // type 1 gives two records, the second holding 120.
            if(duration > 0 && timestamp > 0L) {
               buf.addAll(buildRecords(timestamp, duration, type));
            }

            TreeMap timeSeries = rec.getTimeSeries();
            // Series of two or fewer samples are ignored entirely; five samples leave three to
            // convert.
            if(timeSeries != null && !timeSeries.isEmpty() && timeSeries.size() > 2) {
               // the first and the last sample are skipped
               timeSeries.pollFirstEntry();
               timeSeries.pollLastEntry();
               
               Iterator iter = timeSeries.entrySet().iterator();
               while(iter.hasNext()) {
                  Map.Entry entry = (Map.Entry) iter.next();

                  CallLogEntry clog = (CallLogEntry) entry.getValue();
                  if(clog != null && clog.getCallType() > 0 && clog.getTimestamp() > 0L) {
                     // Samples pass getCallType as the value and getDuration as the selector, the
                     // same mapping as the log branch above.
                     buf.addAll(this.buildRecords(clog.getTimestamp(), clog.getCallType(), clog.getDuration()));
                  }
               }
            }
         }
      }

      CDRData[] result = new CDRData[buf.size()];
      buf.toArray(result);
      return result;
   }

   /**
    * The duration parameter selects what is built. 1 and 2 each give a record incremented once
    * plus a record valued type; the two cases differ in the second constructor argument. 3 gives a
    * single incremented record, and any other value gives an empty list.
    */
   List buildRecords(long timestamp, int type, int duration) {
      ArrayList tmp = new ArrayList();
      CDRData sms = null;
      CDRData data = null;
      CDRData voice = null;

      // Any exception while building is swallowed, and whatever records were added before it are
      // returned.
      try {
         if(duration == 1) {
            sms = new CDRData(0, 1);
            ++sms.value;
            data = new CDRData(1, 1);
            data.value = type;
         } else if(duration == 2) {
            sms = new CDRData(0, 0);
            ++sms.value;
            data = new CDRData(1, 0);
            data.value = type;
         } else if(duration == 3) {
            voice = new CDRData(2, 1);
            ++voice.value;
         }

         if(sms != null) {
            sms.setTimestamp(timestamp);
            tmp.add(sms);
         }

         if(data != null) {
            data.setTimestamp(timestamp);
            tmp.add(data);
         }

         if(voice != null) {
            voice.setTimestamp(timestamp);
            tmp.add(voice);
         }
      } catch (Exception e){
      }
      // A data record whose type value is zero or negative is dropped here.
      return this.filterValid(tmp);
   }
}
