package app.support;

import j$.time.LocalDate;

/**
 * Factory for date ranges with the default step.
 */
public abstract class DateRanges {

   public static final DateRange dateRangeOf(LocalDate date, LocalDate other) {
      w9.m_2.f(date, "<this>");
      w9.m_2.f(other, "other");
      // Mask 4 replaces the 0L step with 1, giving an ascending one-day range.
      return new DateRange(date, other, 0L, 4, null);
   }
}
