/*
 * Rounds an elapsed amount up to a minimum first step and then to whole further steps; both
 * settings default to 1 and are treated as at least 1.
 */
package app.usage;

public class StepAligner {
   private int stepSize = 1;
   private int minStep = 1;

   public int getMinStep() {
      return this.minStep;
   }

   public int getStepSize() {
      return this.stepSize;
   }

   public void setMinStep(int min) {
      this.minStep = min;
   }

   public void setStepSize(int step) {
      this.stepSize = step;
   }

   /**
    * With minStep 60 and stepSize 30: 0 or less gives 0, 45 gives 60, 100 is 40 past the minimum
    * with remainder 10 and becomes 120, and 90 is already aligned.
    */
   public long roundUp(long elapsedMs) {
      if(elapsedMs <= 0L) {
         return 0L;
      } else {
         long roundedMs = (long)Math.max(this.minStep, 1);
         long gran = (long)Math.max(this.stepSize, 1);
         if(elapsedMs <= roundedMs) {
            return roundedMs;
         } else {
            long rem = (elapsedMs - roundedMs) % gran;
            return rem > 0L?elapsedMs + (gran - rem):elapsedMs;
         }
      }
   }
}
