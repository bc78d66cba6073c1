/*
 * Turns a Tip into user-facing text. An unavailable tip gives a fixed string and an empty tip
 * gives "". A WifiTip gives one text picked at random from a pool that grows with its downlink
 * speed.
 */
package app.support;

import android.content.Context;

import app.res.StringResources;
import kotlin.NoWhenBranchMatchedException;

import java.util.Collection;
import java.util.List;

public final class TipFormatter {

   private final Context context;

   public TipFormatter(Context ctx) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx, "ctx");
      this.context = ctx;
   }

   /**
    * Returns the tip texts for the given downlink speed; faster connections get additional tips.
    */
   private final List getTierLabels(int downlinkSpeedKbps) {
      // The six base texts are always present and are resolved from resources again on every call.
      List result = kotlin.collections.CollectionsKt.mutableListOf(new String[]{
         this.context.getResources().getString(StringResources.wifiTip1), this.context.getResources().getString(StringResources.wifiTip2), this.context
         .getResources()
         .getString(StringResources.wifiTip3), this.context.getResources().getString(StringResources.wifiTip4), this.context.getResources().getString(
         StringResources.wifiTip5), this.context.getResources().getString(StringResources.wifiTip6)});
      // The thresholds add up: 600000 yields 8 texts, 1000000 yields 9, and -1 or 499999 yields
      // the base 6.
      if (downlinkSpeedKbps >= 500000) {
         result.add(this.context.getResources().getString(StringResources.wifiTipFast1));
         result.add(this.context.getResources().getString(StringResources.wifiTipFast2));
      }

      if (downlinkSpeedKbps >= 1000000) {
         result.add(this.context.getResources().getString(StringResources.wifiTipVeryFast));
      }

      return result;
   }

   public final String formatTip(Tip type) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
      if (kotlin.jvm.internal.Intrinsics.areEqual(type, Tip.UnavailableTip.INSTANCE)) {
         String text = this.context.getResources().getString(StringResources.tipUnavailable);
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
         return text;
      } else if (type instanceof Tip.WifiTip) {
         // Each text in the pool is equally likely under Random.Default, so repeated calls with
         // the same tip can return different texts.
         String text = (String) kotlin.collections.CollectionsKt.random((Collection) this.getTierLabels(((Tip.WifiTip) type).getDownlinkSpeedKbps()), kotlin.random.Random.Default);
         return text;
      } else if (kotlin.jvm.internal.Intrinsics.areEqual(type, Tip.EmptyTip.INSTANCE)) {
         return "";
      } else {
         // Reached only by a Tip subclass other than the three checked above.
         throw new NoWhenBranchMatchedException();
      }
   }
}
