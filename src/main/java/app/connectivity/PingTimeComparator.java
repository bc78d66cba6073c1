/*
 * PingResult.getAverageOfFastest sorts with this before keeping the first three; arguments other
 * than SinglePing fail the cast.
 */
package app.connectivity;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders pings by their time, fastest first
public final class PingTimeComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((PingResult.SinglePing) first).getTime(), ((PingResult.SinglePing) second).getTime());
   }
}
