/*
 * Immutable snapshot of how usage splits across 2G, 3G, 4G, 5G and Wi-Fi at a timestamp, with
 * value equality over all six fields. The cellular total leaves Wi-Fi out, and hasUsage checks
 * both parts.
 */
package app.usage2;

public final class RatShare {

   private final long timestamp;
   private final double percentage2G;
   private final double percentage3G;
   private final double percentage4G;
   private final double percentage5G;
   private final double percentageWifi;

   public RatShare(long timestamp, double percentage2G, double percentage3G, double percentage4G, double percentage5G, double percentageWifi) {
      this.timestamp = timestamp;
      this.percentage2G = percentage2G;
      this.percentage3G = percentage3G;
      this.percentage4G = percentage4G;
      this.percentage5G = percentage5G;
      this.percentageWifi = percentageWifi;
   }

   public final double getPercentage2G() {
      return this.percentage2G;
   }

   public final double getPercentage3G() {
      return this.percentage3G;
   }

   public final double getPercentage4G() {
      return this.percentage4G;
   }

   public final double getPercentage5G() {
      return this.percentage5G;
   }

   public final double getTotalPercentage() {
      // Counts cellular shares only: for 0, 10, 30 and 0 with Wi-Fi at 60 this returns 40, not
      // 100.
      return this.percentage2G + this.percentage3G + this.percentage4G + this.percentage5G;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RatShare)) {
         return false;
      } else {
         RatShare that = (RatShare) other;
         // Double.compare rather than == makes NaN equal to NaN and 0.0 differ from -0.0, which
         // matches Double.hashCode below, so equal objects hash alike.
         if (this.timestamp != that.timestamp) {
            return false;
         } else if (Double.compare(this.percentage2G, that.percentage2G) != 0) {
            return false;
         } else if (Double.compare(this.percentage3G, that.percentage3G) != 0) {
            return false;
         } else if (Double.compare(this.percentage4G, that.percentage4G) != 0) {
            return false;
         } else if (Double.compare(this.percentage5G, that.percentage5G) != 0) {
            return false;
         } else {
            return Double.compare(this.percentageWifi, that.percentageWifi) == 0;
         }
      }
   }

   public final double getPercentageWifi() {
      return this.percentageWifi;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final boolean hasUsage() {
      // Any positive cellular total or positive Wi-Fi share counts. All zeros give false, and so
      // do NaN shares, since NaN > 0.0 is false.
      return this.getTotalPercentage() > 0.0 || this.percentageWifi > 0.0;
   }

   @Override
   public int hashCode() {
      // Combines the same six fields that equals compares, in the same order, multiplying by 31 at
      // each step.
      int result = Long.hashCode(this.timestamp);
      result = result * 31 + Double.hashCode(this.percentage2G);
      result = result * 31 + Double.hashCode(this.percentage3G);
      result = result * 31 + Double.hashCode(this.percentage4G);
      result = result * 31 + Double.hashCode(this.percentage5G);
      result = result * 31 + Double.hashCode(this.percentageWifi);
      return result;
   }

   @Override
   public String toString() {
      // Prints the prefix "RATShare" rather than the class name, followed by every field including
      // the timestamp.
      return "RATShare(timestamp=" + this.timestamp + ", percentage2G=" + this.percentage2G + ", percentage3G=" + this.percentage3G + ", percentage4G=" + this.percentage4G + ", percentage5G=" + this.percentage5G + ", percentageWifi=" + this.percentageWifi + ')';
   }
}
