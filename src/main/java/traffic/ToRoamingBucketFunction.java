/*
 * Function1 that turns one NetworkStats.Bucket into a TrafficBucket with synthetic true via
 * fromRoamingBucket; bucketsOf passes the single INSTANCE to mapBuckets for the device-summary
 * queries.
 */
package traffic;

import android.app.usage.NetworkStats;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ToRoamingBucketFunction extends Lambda implements Function1 {
   public static final ToRoamingBucketFunction INSTANCE;

   static {
      ToRoamingBucketFunction instance = new ToRoamingBucketFunction();
      INSTANCE = instance;
   }

   ToRoamingBucketFunction() {
      super(1);
   }

   public final DataUsageReader.TrafficBucket toRoamingBucket(NetworkStats.Bucket bucket) {
      Intrinsics.checkNotNullParameter(bucket, "it");
      return DataUsageReader.TrafficBucket.Companion.fromRoamingBucket(bucket);
   }

   @Override
   public Object invoke(Object bucket) {
      // Any argument that is not a NetworkStats.Bucket fails this cast with ClassCastException.
      return this.toRoamingBucket((NetworkStats.Bucket)bucket);
   }
}
