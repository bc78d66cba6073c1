/*
 * Defines a closed set of tip kinds: EmptyTip and UnavailableTip are singletons, and WifiTip is a
 * value carrying a downlink speed. Subclasses reach the private base constructor through the
 * public one that takes a marker, and each of them passes null.
 */
package app.support;

public abstract class Tip {

   public Tip(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
   }

   private Tip() {
   }

   public static final class EmptyTip extends Tip {

      public static final EmptyTip INSTANCE = new EmptyTip();

      private EmptyTip() {
         super(null);
      }
   }

   public static final class WifiTip extends Tip {

      /**
       * -1 is stored when no speed is given, through either the no-argument constructor or the
       * masked one.
       */
      private final int downlinkSpeedKbps;

      public WifiTip(int downlinkSpeedKbps) {
         super(null);
         this.downlinkSpeedKbps = downlinkSpeedKbps;
      }

      // Default-argument constructor: bit 1 of the mask selects a speed of -1.
      public WifiTip(int downlinkSpeedKbps, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this((mask & 1) != 0 ? -1 : downlinkSpeedKbps);
      }

      // No-argument constructor, as for a Kotlin class whose only parameter has a default: -1.
      public WifiTip() {
         this(-1);
      }

      public final int getDownlinkSpeedKbps() {
         return this.downlinkSpeedKbps;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Tip.WifiTip)) {
            return false;
         } else {
            Tip.WifiTip that = (Tip.WifiTip) other;
            // Two WifiTips are equal exactly when their speeds match, and hashCode is the speed
            // itself, so the two stay consistent.
            return this.downlinkSpeedKbps == that.downlinkSpeedKbps;
         }
      }

      @Override
      public int hashCode() {
         return this.downlinkSpeedKbps;
      }

      @Override
      public String toString() {
         return "WifiTip(downlinkSpeedKbps=" + this.downlinkSpeedKbps + ')';
      }
   }

   public static final class UnavailableTip extends Tip {

      public static final UnavailableTip INSTANCE = new UnavailableTip();

      private UnavailableTip() {
         super(null);
      }
   }
}
