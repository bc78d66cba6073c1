/*
 * Walks dates from a start toward an inclusive end, adding a fixed number of days on each call to
 * next.
 */
package app.support;

import java.time.LocalDate;

import java.util.Iterator;

public final class DateRangeIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {

   private final LocalDate endInclusive;
   private final long step;
   private LocalDate current;

   public DateRangeIterator(LocalDate startDate, LocalDate endDateInclusive, long step) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startDate, "startDate");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(endDateInclusive, "endDateInclusive");
      this.endInclusive = endDateInclusive;
      this.step = step;
      this.current = startDate;
   }

   @Override
   public LocalDate next() {
      // Returns the current date and only then advances it, so the start itself is the first value
      // produced.
      LocalDate next = this.current;
      LocalDate plusDays = next.plusDays(this.step);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(plusDays, "plusDays(...)");
      this.current = plusDays;
      return next;
   }

   @Override
   public boolean hasNext() {
      // The end is inclusive: from a Monday to a Wednesday with step 2 this yields Monday and
      // Wednesday, then Friday ends the walk.
      return this.current.compareTo(this.endInclusive) <= 0;
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
