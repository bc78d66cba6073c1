package app.support;

import j$.time.LocalDate;

/**
 * Inclusive date range with a day step; the range owns no dates and only yields them through its
 * iterator.
 */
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
   public boolean a(Comparable value) {
      return this.contains((LocalDate) value);
   }

   public boolean contains(LocalDate value) {
      return kotlin.ranges.ClosedRange.a_3.a(this, value);
   }

   @Override
   public LocalDate c() {
      return this.endInclusive;
   }

   @Override
   public LocalDate b() {
      return this.start;
   }

   @Override
   public DateRangeIterator iterator() {
      // Each call starts a fresh iterator from start, so the range can be iterated more than once.
      return new DateRangeIterator(this.b(), this.c(), this.step);
   }

   @Override
   public boolean isEmpty() {
      return kotlin.ranges.ClosedRange.a_3.b(this);
   }

   public final DateRange withStep(long step) {
      return new DateRange(this.b(), this.c(), step);
   }

   @Override
   public String toString() {
      // A negative step is shown as "downTo" with its absolute value, e.g. step -2 prints "step
      // 2".
      if (this.step > 0L) {
         return this.b() + ".." + this.c() + " step " + this.step;
      } else {
         return this.b() + " downTo " + this.c() + " step " + (-this.step);
      }
   }

   // Default-argument constructor: bit 4 of the mask selects a step of one day.
   public DateRange(LocalDate start, LocalDate endInclusive, long step, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      // A step given through this constructor is ignored whenever bit 4 is set.
      this(start, endInclusive, (mask & 4) != 0 ? 1L : step);
   }
}
