/*
 * Function1 that turns one NetworkStats.Bucket into a TrafficBucket with synthetic false via
 * fromBucket; mapBuckets uses the single INSTANCE as its mapper in the user-summary queries.
 */
package traffic;

import android.app.usage.NetworkStats;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ToBucketFunction extends Lambda implements Function1 {
   public static final ToBucketFunction INSTANCE;

   static {
      ToBucketFunction instance = new ToBucketFunction();
      INSTANCE = instance;
   }

   ToBucketFunction() {
      super(1);
   }

   public final DataUsageReader.TrafficBucket toBucket(NetworkStats.Bucket bucket) {
      Intrinsics.checkNotNullParameter(bucket, "it");
      return DataUsageReader.TrafficBucket.Companion.fromBucket(bucket);
   }

   @Override
   public Object invoke(Object bucket) {
      // Any argument that is not a NetworkStats.Bucket fails this cast.
      return this.toBucket((NetworkStats.Bucket)bucket);
   }
}
