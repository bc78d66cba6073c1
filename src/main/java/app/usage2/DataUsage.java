/*
 * Immutable byte count with value equality: two instances with the same usageBytes are equal and
 * hash alike.
 */
package app.usage2;

public final class DataUsage {

   private final long usageBytes;

   public DataUsage(long usageBytes) {
      this.usageBytes = usageBytes;
   }

   public final long getUsageBytes() {
      return this.usageBytes;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DataUsage)) {
         return false;
      } else {
         DataUsage that = (DataUsage) other;
         return this.usageBytes == that.usageBytes;
      }
   }

   @Override
   public int hashCode() {
      // Long.hashCode folds the high and low 32 bits together by XOR.
      return Long.hashCode(this.usageBytes);
   }

   @Override
   public String toString() {
      return "DataUsage(usageBytes=" + this.usageBytes + ')';
   }
}
