/*
 * Builds a DateRange between two dates with the default one-day step.
 */
package app.support;

import java.time.LocalDate;

public abstract class DateRanges {

   public static final DateRange dateRangeOf(LocalDate date, LocalDate other) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "<this>");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
      // Mask 4 makes the constructor ignore the 0 passed here and use a step of one day.
      return new DateRange(date, other, 0L, 4, null);
   }
}
