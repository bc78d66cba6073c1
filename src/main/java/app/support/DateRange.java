/*
 * Closed range of dates stepped in whole days. Start, inclusive end and step are fixed at
 * construction, iteration is handed to DateRangeIterator, and membership and emptiness follow the
 * standard closed-range rules on LocalDate ordering. withStep returns a new range with another
 * step and leaves this one unchanged.
 */
package app.support;

import java.time.LocalDate;

public final class DateRange implements Iterable, kotlin.ranges.ClosedRange, kotlin.jvm.internal.markers.KMappedMarker {

   private final LocalDate start;
   private final LocalDate endInclusive;
   private final long step;

   public DateRange(LocalDate start, LocalDate endInclusive, long step) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(start, "start");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(endInclusive, "endInclusive");
      this.start = start;
      this.endInclusive = endInclusive;
      this.step = step;
   }

   @Override
   public boolean contains(Comparable value) {
      return this.contains((LocalDate) value);
   }

   public boolean contains(LocalDate value) {
      // True when start <= value <= endInclusive; the step is ignored, so with a step of 2 a date
      // between two stepped dates still counts as contained.
      return kotlin.ranges.ClosedRange.DefaultImpls.contains(this, value);
   }

   @Override
   public LocalDate getEndInclusive() {
      return this.endInclusive;
   }

   @Override
   public LocalDate getStart() {
      return this.start;
   }

   @Override
   public DateRangeIterator iterator() {
      return new DateRangeIterator(this.getStart(), this.getEndInclusive(), this.step);
   }

   @Override
   public boolean isEmpty() {
      // Empty when start is after endInclusive.
      return kotlin.ranges.ClosedRange.DefaultImpls.isEmpty(this);
   }

   public final DateRange withStep(long step) {
      return new DateRange(this.getStart(), this.getEndInclusive(), step);
   }

   @Override
   public String toString() {
      // A positive step prints as "start..end step n"; any other step prints "downTo" with the
      // sign flipped, so a step of -3 prints "step 3".
      if (this.step > 0L) {
         return this.getStart() + ".." + this.getEndInclusive() + " step " + this.step;
      } else {
         return this.getStart() + " downTo " + this.getEndInclusive() + " step " + (-this.step);
      }
   }

   // Default-argument constructor: bit 4 of the mask selects a step of one day.
   public DateRange(LocalDate start, LocalDate endInclusive, long step, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this(start, endInclusive, (mask & 4) != 0 ? 1L : step);
   }
}
