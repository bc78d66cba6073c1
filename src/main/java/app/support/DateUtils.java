/*
 * Converts between epoch milliseconds and local dates and date-times in the system default zone,
 * builds month and weekday formatters for the default formatting locale, and finds the first and
 * last day of a week under a locale's first-day-of-week rule. getWeekEnd builds on getWeekStart,
 * and the static variants taking a mask fill in a missing zone or locale before calling through.
 */
package app.support;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;

import java.util.Locale;

public final class DateUtils {

   public static final DateUtils INSTANCE = new DateUtils();

   private DateUtils() {
   }

   public static final LocalDateTime epochMillisToLocalDateTime(long epochMilli) {
      // The instant is read in the system default zone, so the same millis can give different
      // wall-clock times on devices set to different zones.
      LocalDateTime dateTime = Instant.ofEpochMilli(epochMilli).atZone(ZoneId.systemDefault()).toLocalDateTime();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dateTime, "toLocalDateTime(...)");
      return dateTime;
   }

   public static final long toEpochMillis(LocalDateTime dateTime) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dateTime, "<this>");
      // Mask 1 makes the variant below substitute the system default zone.
      return toEpochMillis$default(dateTime, null, 1, null);
   }

   public static final long toEpochMillis(LocalDateTime dateTime, ZoneId zoneId) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dateTime, "<this>");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(zoneId, "zoneId");
      // For a local time skipped or repeated by a zone transition, ZonedDateTime.of shifts forward
      // past the gap or takes the earlier offset, per java.time rules.
      return ZonedDateTime.of(dateTime, zoneId).toInstant().toEpochMilli();
   }

   // Default-argument variant: bit 1 of the mask selects the system default zone.
   public static long toEpochMillis$default(LocalDateTime dateTime, ZoneId zoneId, int mask, Object marker) {
      if ((mask & 1) != 0) {
         zoneId = ZoneId.systemDefault();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(zoneId, "systemDefault(...)");
      }

      return toEpochMillis(dateTime, zoneId);
   }

   public final LocalDate epochMillisToLocalDate(long epochMilli) {
      LocalDate date = Instant.ofEpochMilli(epochMilli).atZone(ZoneId.systemDefault()).toLocalDate();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(date, "toLocalDate(...)");
      return date;
   }

   public final DateTimeFormatter getMonthFormatter() {
      // Full month name in the default formatting locale; a new formatter is built on every call.
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM", this.getDefaultLocale());
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(formatter, "ofPattern(...)");
      return formatter;
   }

   public final DateTimeFormatter getWeekdayFormatter() {
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EE", this.getDefaultLocale());
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(formatter, "ofPattern(...)");
      return formatter;
   }

   public final String formatWeekdayShort(LocalDate date) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "<this>");
      String formatted = date.format(this.getWeekdayFormatter());
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
      // "EE" gives the short weekday name, and trailing dots are then stripped, so an abbreviation
      // written as "Mo." becomes "Mo".
      return kotlin.text.StringsKt.trimEnd(formatted, new char[]{'.'});
   }

   public final LocalDate getWeekStart(LocalDate referenceDate, Locale locale) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(referenceDate, "referenceDate");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locale, "locale");
      // with(DayOfWeek) moves within the Monday-to-Sunday week of referenceDate and can land after
      // it: for a Wednesday in a Sunday-first locale it returns the following Sunday, which the
      // branch below pulls back one week.
      DayOfWeek firstDayOfWeek = WeekFields.of(locale).getFirstDayOfWeek();
      LocalDate weekStart = referenceDate.with(firstDayOfWeek);
      if (weekStart.isAfter(referenceDate)) {
         weekStart = weekStart.minusWeeks(1L);
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(weekStart, "minusWeeks(...)");
      } else {
         kotlin.jvm.internal.Intrinsics.checkNotNull(weekStart);
      }

      return weekStart;
   }

   public final LocalDate getWeekEnd(LocalDate referenceDate, Locale locale) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(referenceDate, "referenceDate");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locale, "locale");
      // Six days after the week start, so the result is the last day of that same seven-day week.
      LocalDate weekEnd = this.getWeekStart(referenceDate, locale).plusDays(6L);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(weekEnd, "plusDays(...)");
      return weekEnd;
   }

   // Default-argument variant: bit 2 of the mask selects the default locale.
   public static LocalDate endOfWeek(DateUtils dateUtils, LocalDate referenceDate, Locale locale, int mask, Object marker) {
      return dateUtils.getWeekEnd(referenceDate, (mask & 2) != 0 ? dateUtils.getDefaultLocale() : locale);
   }

   // Default-argument variant: bit 2 of the mask selects the default locale.
   public static LocalDate startOfWeek(DateUtils dateUtils, LocalDate referenceDate, Locale locale, int mask, Object marker) {
      return dateUtils.getWeekStart(referenceDate, (mask & 2) != 0 ? dateUtils.getDefaultLocale() : locale);
   }

   public final Locale getDefaultLocale() {
      Locale locale;
      // Locale.getDefault(Locale.Category) exists on Android from API level 24; older levels fall
      // back to the single default locale.
      if (AndroidVersion.getSdkVersion() >= 24) {
         locale = Locale.getDefault(Locale.Category.FORMAT);
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
      } else {
         locale = Locale.getDefault();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
      }

      return locale;
   }
}
