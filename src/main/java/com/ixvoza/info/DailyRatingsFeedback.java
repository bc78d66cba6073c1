/*
 * Value holder that maps days to ratings. Equality and hashing follow the map alone, so two
 * instances holding equal maps compare equal. empty() wraps Kotlin's empty map and is what the
 * view model publishes when no tests fall in range.
 */
package com.ixvoza.info;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DailyRatingsFeedback {
   private final Map dailyRatings;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable;

   public DailyRatingsFeedback(Map dailyRatings) {
      this.dailyRatings = dailyRatings;
   }

   public final Map getDailyRatings() {
      return this.dailyRatings;
   }

   @Override
   public String toString() {
      // The text reads "Feedback" rather than the class name.
      return "Feedback(dailyRatings=" + this.dailyRatings + ")";
   }

   @Override
   public int hashCode() {
      return this.dailyRatings.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DailyRatingsFeedback)) {
         return false;
      } else {
         DailyRatingsFeedback feedback = (DailyRatingsFeedback)other;
         // Null-tolerant comparison, although the constructor itself does not check its argument.
         return this.dailyRatings == null ? feedback.dailyRatings == null : this.dailyRatings.equals(feedback.dailyRatings);
      }
   }

   static {
      $stable = 8;
   }

   public static final class Companion {
      public final DailyRatingsFeedback empty() {
         return new DailyRatingsFeedback(MapsKt.emptyMap());
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
