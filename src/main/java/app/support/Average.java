/*
 * Keeps a running arithmetic mean: add accumulates a sum and a count, and getAverage divides them.
 */
package app.support;

public class Average {

   private double sum = 0.0;
   private int count = 0;

   public void add(double sample) {
      sum += sample;
      count++;
   }

   public double getAverage() {
      if (count > 0) {
         return sum / (count * 1.0);
      }
      // With no samples the mean is NaN, so an empty average never reads as zero.
      return Double.NaN;
   }

   @Override
   public String toString() {
      return "Average{" + "sum=" + sum + ", count=" + count + ", avg=" + getAverage() + '}';
   }
}
