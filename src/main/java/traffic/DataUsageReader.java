/*
 * Reads per-uid traffic for mobile and Wi-Fi from Android NetworkStats over a time window and
 * turns each returned row into an immutable TrafficBucket. The public methods on DataUsageReader
 * call the stateless NetworkStatsQuery companion. It fetches a NetworkStats through the
 * NetworkStatsAccess from ServiceRegistry and walks its rows with a mapper, and the calling method
 * closes the stats afterwards. The static accessDenied flag is shared by every instance: the first
 * SecurityException sets it, and from then on every fetch returns null, so every public method
 * returns an empty list. mergeByTag collapses buckets into one total per type, and TrafficBucket
 * writes itself to JSON.
 */
package traffic;

import android.app.usage.NetworkStats;

import app.compat.ServiceRegistry;

import com.tm.monitoring.NetworkStatsBuckets;
import com.tm.util.DebugLog;
import com.tm.util.MonitoringDatabase;
import com.tm.util.SafeEvaluator;

import java.util.Objects;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ixnebex.IxneBexContext;

import platform.api.NetworkStatsAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataUsageReader {
   // Set after a SecurityException; all later queries are skipped.
   private static boolean accessDenied;
   /**
    * Holds the query helpers; they keep no state, so this one shared instance serves every call.
    */
   public static final DataUsageReader.NetworkStatsQuery Companion = new DataUsageReader.NetworkStatsQuery((DefaultConstructorMarker)null);

   public static final boolean isAccessDenied() {
      return accessDenied;
   }

   /**
    * In this file, only the fetch helpers set the flag, and only to true on a SecurityException;
    * nothing here clears it, so a caller must pass false to let queries run again.
    */
   public static final void setAccessDenied(boolean accessDenied) {
      DataUsageReader.accessDenied = accessDenied;
   }

   public final List queryAllBuckets(long startMs, long endMs) {
      // A null id fails the non-null check at the top of queryBucketsForSubscriber, which throws
      // before its try block is reached.
      String subscriberId = ServiceRegistry.getDataSignalProvider().getSubscriberId();
      return this.queryBucketsForSubscriber(startMs, endMs, subscriberId);
   }

   /**
    * Device-summary fetch mapped through ToRoamingBucketFunction, so each bucket carries synthetic
    * true. Any Exception from the fetch, the walk or the close is logged and the empty list is
    * returned; Errors still propagate.
    */
   public final List queryBucketsForSubscriber(long startMs, long endMs, String subscriberId) {
      Intrinsics.checkNotNullParameter(subscriberId, "subscriberId");
      // Starts empty, so a null stats or a caught exception still yields a list, never null.
      List buckets = new ArrayList();
      try {
         NetworkStats stats = Companion.queryMobileSafe(startMs, endMs, subscriberId);
         try {
            if (stats != null) {
               buckets = Companion.bucketsOf(stats);
               Unit unit = Unit.INSTANCE;
            }
         } catch (Throwable error) {
            // closeFinally skips a null stats and otherwise closes it, adding any failure from
            // close to the original error as suppressed before it is rethrown.
            kotlin.jdk7.AutoCloseableKt.closeFinally(stats, error);
            throw error;
         }

         // Normal-path close; an exception thrown by close here is also caught below and only
         // logged.
         kotlin.jdk7.AutoCloseableKt.closeFinally(stats, null);
      } catch (Exception e) {
         DebugLog.logError("DataUsageAndroid", e);
      }

      return buckets;
   }

   /**
    * Same fetch as queryBucketsForSubscriber, then one bucket per type, e.g. uid 1000 with rx 10
    * and rx 20 becomes one uid 1000 bucket with rx 30.
    */
   public final List queryMobileUsage(long startMs, long endMs, String subscriberId) {
      Intrinsics.checkNotNullParameter(subscriberId, "subscriberId");
      List buckets = this.queryBucketsForSubscriber(startMs, endMs, subscriberId);
      return Companion.mergeByTag(buckets);
   }

   /**
    * User-summary fetch mapped with ToBucketFunction, so buckets carry synthetic false. An
    * exception while walking the rows is not caught here and propagates, but the finally still
    * closes the stats.
    */
   public final List queryMobileUsageForSim(long startMs, long endMs) {
      String subscriberId = ServiceRegistry.getDataSignalProvider().getSubscriberId();
      NetworkStats stats = Companion.queryMobile(startMs, endMs, subscriberId);
      try {
         return Companion.mapBuckets(stats, ToBucketFunction.INSTANCE);
      } finally {
         if (stats != null) {
            stats.close();
         }
      }
   }

   /**
    * Same as queryMobileUsageForSim but with a caller-supplied subscriber id, which gets no
    * non-null check in this method.
    */
   public final List queryMobileUsageFor(long startMs, long endMs, String subscriberId) {
      NetworkStats stats = Companion.queryMobile(startMs, endMs, subscriberId);
      try {
         return Companion.mapBuckets(stats, ToBucketFunction.INSTANCE);
      } finally {
         if (stats != null) {
            stats.close();
         }
      }
   }

   /**
    * Wi-Fi counterpart of queryBucketsForSubscriber: device-summary fetch, synthetic true on each
    * bucket, failures logged and turned into an empty list.
    */
   public final List queryWifiBuckets(long startMs, long endMs) {
      List buckets = new ArrayList();
      try {
         NetworkStats stats = Companion.queryWifiSafe(startMs, endMs);
         try {
            if (stats != null) {
               buckets = Companion.bucketsOf(stats);
               Unit unit = Unit.INSTANCE;
            }
         } catch (Throwable error) {
            kotlin.jdk7.AutoCloseableKt.closeFinally(stats, error);
            throw error;
         }

         kotlin.jdk7.AutoCloseableKt.closeFinally(stats, null);
      } catch (Exception e) {
         DebugLog.logError("DataUsageAndroid", e);
      }

      return buckets;
   }

   /**
    * Wi-Fi totals per type, built from queryWifiBuckets through mergeByTag.
    */
   public final List queryWifiUsage(long startMs, long endMs) {
      List buckets = this.queryWifiBuckets(startMs, endMs);
      return Companion.mergeByTag(buckets);
   }

   /**
    * Wi-Fi user-summary fetch mapped with ToBucketFunction; a failed fetch gives an empty list,
    * while a failure during the walk propagates after the stats are closed.
    */
   public final List queryWifiUsageRaw(long startMs, long endMs) {
      NetworkStats stats = Companion.queryWifi(startMs, endMs);
      try {
         return Companion.mapBuckets(stats, ToBucketFunction.INSTANCE);
      } finally {
         if (stats != null) {
            stats.close();
         }
      }
   }

   /**
    * Fetch methods return an open NetworkStats that the caller must close, or null; mapBuckets
    * turns an open one into a list.
    */
   public static final class NetworkStatsQuery {
      private NetworkStatsQuery() {
      }

      public NetworkStatsQuery(DefaultConstructorMarker marker) {
         this();
      }

      private final List bucketsOf(NetworkStats stats) {
         // ToRoamingBucketFunction builds each TrafficBucket with synthetic set to true.
         ToRoamingBucketFunction mapper = ToRoamingBucketFunction.INSTANCE;
         return this.mapBuckets(stats, mapper);
      }

      // One Bucket instance is reused for every row; the mapper copies its values.
      private final List mapBuckets(NetworkStats stats, Function1 mapper) {
         if (stats == null) {
            // A denied or failed query arrives here as null. UsageCollector adds to the list.
            return new ArrayList();
         }

         // 64 only presizes the list; it grows past that as needed.
         ArrayList buckets = new ArrayList(64);
         NetworkStats.Bucket bucket = NetworkStatsBuckets.createBucket();
         // Each pass reads one row, so stats with no rows produce an empty list.
         while (stats.hasNextBucket()) {
            stats.getNextBucket(bucket);
            buckets.add(mapper.invoke(bucket));
         }

         return buckets;
      }

      /**
       * Returns null when access was already denied, on a SecurityException (which also sets
       * accessDenied so later fetches skip the platform call) or on any other Exception, which is
       * only logged.
       */
      private final NetworkStats queryMobile(long startMs, long endMs, String subscriberId) {
         if (DataUsageReader.isAccessDenied()) {
            return null;
         }

         NetworkStatsAccess access = ServiceRegistry.getLocationProvider();
         try {
            return access.queryUserSummary(MonitoringDatabase.NetworkType.MOBILE, subscriberId, startMs, endMs);
         } catch (SecurityException e) {
            DataUsageReader.setAccessDenied(true);
         } catch (Exception e) {
            DebugLog.logError("DataUsageAndroid", e);
         }

         return null;
      }

      /**
       * Wi-Fi counterpart of queryMobile, with the same null returns and the same accessDenied
       * handling.
       */
      private final NetworkStats queryWifi(long startMs, long endMs) {
         if (DataUsageReader.isAccessDenied()) {
            return null;
         }

         NetworkStatsAccess access = ServiceRegistry.getLocationProvider();
         try {
            return access.queryUserSummary(MonitoringDatabase.NetworkType.WIFI, "", startMs, endMs);
         } catch (SecurityException e) {
            DataUsageReader.setAccessDenied(true);
         } catch (Exception e) {
            DebugLog.logError("DataUsageAndroid", e);
         }

         return null;
      }

      /**
       * Device-summary variant of queryMobile; besides logging, it also passes other exceptions to
       * IxneBexContext.reportException.
       */
      private final NetworkStats queryMobileSafe(long startMs, long endMs, String subscriberId) {
         if (DataUsageReader.isAccessDenied()) {
            return null;
         }

         NetworkStatsAccess access = ServiceRegistry.getLocationProvider();
         try {
            return access.queryDeviceSummary(MonitoringDatabase.NetworkType.MOBILE, subscriberId, startMs, endMs);
         } catch (SecurityException e) {
            DataUsageReader.setAccessDenied(true);
         } catch (Exception e) {
            DebugLog.logError("DataUsageAndroid", e);
            IxneBexContext.Companion.reportException(e);
         }

         return null;
      }

      /**
       * Wi-Fi counterpart of queryMobileSafe, with the same logging and reporting.
       */
      private final NetworkStats queryWifiSafe(long startMs, long endMs) {
         if (DataUsageReader.isAccessDenied()) {
            return null;
         }

         NetworkStatsAccess access = ServiceRegistry.getLocationProvider();
         try {
            return access.queryDeviceSummary(MonitoringDatabase.NetworkType.WIFI, "", startMs, endMs);
         } catch (SecurityException e) {
            DataUsageReader.setAccessDenied(true);
         } catch (Exception e) {
            DebugLog.logError("DataUsageAndroid", e);
            IxneBexContext.Companion.reportException(e);
         }

         return null;
      }

      // Merges the buckets of each type into one bucket that spans the first bucket's time range.
      public final List mergeByTag(List buckets) {
         Intrinsics.checkNotNullParameter(buckets, "buckets");
         // LinkedHashMap keeps types in the order they first appear, so the merged list follows
         // that order.
         Map byType = new LinkedHashMap();

         for (Object item : buckets) {
            // For buckets built by BucketFactory, type holds the row's uid, so grouping is per
            // uid.
            Integer type = ((TrafficBucket)item).getType();
            Object group = byType.get(type);
            if (group == null) {
               group = new ArrayList();
               byType.put(type, group);
            }

            ((List)group).add(item);
         }

         Map nonEmpty = new LinkedHashMap();
         for (Map.Entry entry : (Set<Map.Entry>)byType.entrySet()) {
            if (!((Collection)entry.getValue()).isEmpty()) {
               nonEmpty.put(entry.getKey(), entry.getValue());
            }
         }

         ArrayList merged = new ArrayList(nonEmpty.size());
         for (Map.Entry entry : (Set<Map.Entry>)nonEmpty.entrySet()) {
            List group = (List)entry.getValue();
            int type = ((Number)entry.getKey()).intValue();
            // Each group holds at least one bucket, so first() finds one; only its range is kept,
            // e.g. buckets spanning 0–10 and 10–20 merge into one spanning 0–10.
            long startTs = ((TrafficBucket)CollectionsKt.first(group)).getStartTs();
            long endTs = ((TrafficBucket)CollectionsKt.first(group)).getEndTs();
            // Plain sum over the group, e.g. rx 10 and 20 give 30; tx is summed the same way
            // below.
            long rxBytes = 0L;
            for (TrafficBucket bucket : (Iterable<TrafficBucket>)group) {
               rxBytes += bucket.getRxBytes();
            }

            long txBytes = 0L;
            for (TrafficBucket bucket : (Iterable<TrafficBucket>)group) {
               txBytes += bucket.getTxBytes();
            }

            // Becomes true if any bucket in the group is synthetic.
            boolean synthetic = false;
            for (TrafficBucket bucket : (Iterable<TrafficBucket>)group) {
               synthetic |= bucket.getSynthetic();
            }

            // Roaming and state become -1; UsageAggregate.add treats only 2 as roaming, so merged
            // buckets count as non-roaming.
            merged.add(new DataUsageReader.TrafficBucket(type, startTs, endTs, rxBytes, txBytes, -1, -1, synthetic));
         }

         return merged;
      }
   }

   /**
    * Bucket with a display flag in place of roaming, state and synthetic, which stay 0, 0 and
    * false.
    */
   public static final class DisplayOnBucket extends DataUsageReader.TrafficBucket {
      private final boolean displayOn;

      public DisplayOnBucket(int type, long startTs, long endTs, long rxBytes, long txBytes, boolean displayOn) {
         // 224 is 32+64+128, which selects the defaults for roaming, state and synthetic, giving
         // 0, 0 and false.
         super(type, startTs, endTs, rxBytes, txBytes, 0, 0, false, 224, (DefaultConstructorMarker)null);
         this.displayOn = displayOn;
      }

      @Override
      public void serialize(JsonBuilder message) {
         Intrinsics.checkNotNullParameter(message, "message");
         JsonBuilder builder = message.putBytes("rx", super.getRxBytes());
         builder = builder.putBytes("tx", super.getTxBytes());
         builder = builder.putTimestamp("startTs", super.getStartTs());
         builder = builder.putTimestamp("endTs", super.getEndTs());
         builder.putBoolean("displayOn", this.displayOn);
      }
   }

   /**
    * Immutable traffic row: type (a uid when built from NetworkStats), start and end time, byte
    * counts, roaming and state codes, and a synthetic flag.
    */
   public static class TrafficBucket implements JsonSerializable {
      public static final DataUsageReader.TrafficBucket.BucketFactory Companion = new DataUsageReader.TrafficBucket.BucketFactory((DefaultConstructorMarker)null);
      private final long endTs;
      private final int roaming;
      private final long rxBytes;
      private final int state;
      private final boolean synthetic;
      private final long startTs;
      private final long txBytes;
      private final int type;

      public TrafficBucket(int type, long startTs, long endTs, long rxBytes, long txBytes, int roaming, int state, boolean synthetic) {
         this.type = type;
         this.startTs = startTs;
         this.endTs = endTs;
         this.rxBytes = rxBytes;
         this.txBytes = txBytes;
         this.roaming = roaming;
         this.state = state;
         this.synthetic = synthetic;
      }

      // Bits in defaults mark the arguments that fall back to their default values.
      public TrafficBucket(int type, long startTs, long endTs, long rxBytes, long txBytes, int roaming, int state, boolean synthetic, int defaults, DefaultConstructorMarker marker) {
         // E.g. defaults 128 only forces synthetic to false; 224 forces roaming, state and
         // synthetic to 0, 0, false; 255 also gives type -1, both timestamps -1 and zero byte
         // counts.
         this((defaults & 1) != 0 ? -1 : type, (defaults & 2) != 0 ? -1L : startTs, (defaults & 4) != 0 ? -1L : endTs, (defaults & 8) != 0 ? 0L : rxBytes,
                 (defaults & 16) != 0 ? 0L : txBytes, (defaults & 32) != 0 ? 0 : roaming, (defaults & 64) != 0 ? 0 : state,
                 (defaults & 128) != 0 ? false : synthetic);
      }

      public final long getEndTs() {
         return this.endTs;
      }

      public final int getRoaming() {
         return this.roaming;
      }

      public final long getRxBytes() {
         return this.rxBytes;
      }

      public final long getStartTs() {
         return this.startTs;
      }

      public final int getState() {
         return this.state;
      }

      public final long getTxBytes() {
         return this.txBytes;
      }

      public final int getType() {
         return this.type;
      }

      public final boolean getSynthetic() {
         return this.synthetic;
      }

      @Override
      public boolean equals(Object other) {
         boolean equal;
         if (this == other) {
            equal = true;
         } else if (other != null && Intrinsics.areEqual(this.getClass(), other.getClass())) {
            DataUsageReader.TrafficBucket that = (DataUsageReader.TrafficBucket)other;
            if (this.rxBytes != that.rxBytes || this.txBytes != that.txBytes || this.type != that.type || this.startTs != that.startTs || this.endTs != that.endTs || this.roaming != that.roaming || this.state != that.state) {
               return false;
            }

            equal = true;
         } else {
            equal = false;
         }

         return equal;
      }

      @Override
      public int hashCode() {
         // Hashes exactly the seven fields equals compares, so equal objects hash alike.
         return Objects.hash(this.rxBytes, this.txBytes, this.type, this.startTs, this.endTs, this.roaming, this.state);
      }

      @Override
      public void serialize(JsonBuilder message) {
         Intrinsics.checkNotNullParameter(message, "message");
         JsonBuilder builder = message.putBytes("rx", this.rxBytes);
         builder = builder.putBytes("tx", this.txBytes);
         builder = builder.putTimestamp("startTs", this.startTs);
         builder = builder.putTimestamp("endTs", this.endTs);
         builder = builder.putInt("roaming", this.roaming);
         builder = builder.putInt("state", this.state);
         builder.putBoolean("synthetic", this.synthetic);
      }

      /**
       * Converts platform rows; both methods store the row's uid as type.
       */
      public static final class BucketFactory {
         private BucketFactory() {
         }

         public BucketFactory(DefaultConstructorMarker marker) {
            this();
         }

         // Roaming and state are read only from API level 24 on, otherwise they stay 0.
         public final DataUsageReader.TrafficBucket fromBucket(NetworkStats.Bucket bucket) {
            Intrinsics.checkNotNullParameter(bucket, "bucket");
            long rxBytes = bucket.getRxBytes();
            long txBytes = bucket.getTxBytes();
            int uid = bucket.getUid();
            long startTs = bucket.getStartTimeStamp();
            long endTs = bucket.getEndTimeStamp();
            Function1<DataUsageReader.TrafficBucket.BucketFactory, Integer> roamingGetter = factory -> bucket.getRoaming();
            Integer fallback = 0;
            // The 0 fallback is what roaming and state become below API 24.
            int roaming = ((Number)SafeEvaluator.valueIfApiAtLeast(this, 24, fallback, roamingGetter)).intValue();
            Function1<DataUsageReader.TrafficBucket.BucketFactory, Integer> stateGetter = factory -> bucket.getState();
            int state = ((Number)SafeEvaluator.valueIfApiAtLeast(this, 24, fallback, stateGetter)).intValue();
            // 128 marks synthetic for its default, so it is false whatever is passed.
            return new DataUsageReader.TrafficBucket(uid, startTs, endTs, rxBytes, txBytes, roaming, state, false, 128, (DefaultConstructorMarker)null);
         }

         /**
          * Same conversion as fromBucket except that synthetic is set to true.
          */
         public final DataUsageReader.TrafficBucket fromRoamingBucket(NetworkStats.Bucket bucket) {
            Intrinsics.checkNotNullParameter(bucket, "bucket");
            long rxBytes = bucket.getRxBytes();
            long txBytes = bucket.getTxBytes();
            int uid = bucket.getUid();
            long startTs = bucket.getStartTimeStamp();
            long endTs = bucket.getEndTimeStamp();
            Function1<DataUsageReader.TrafficBucket.BucketFactory, Integer> roamingGetter = factory -> bucket.getRoaming();
            Integer fallback = 0;
            int roaming = ((Number)SafeEvaluator.valueIfApiAtLeast(this, 24, fallback, roamingGetter)).intValue();
            Function1<DataUsageReader.TrafficBucket.BucketFactory, Integer> stateGetter = factory -> bucket.getState();
            int state = ((Number)SafeEvaluator.valueIfApiAtLeast(this, 24, fallback, stateGetter)).intValue();
            return new DataUsageReader.TrafficBucket(uid, startTs, endTs, rxBytes, txBytes, roaming, state, true);
         }
      }
   }
}
