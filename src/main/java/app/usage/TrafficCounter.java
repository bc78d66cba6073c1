/*
 * Running packet and byte totals; add sums another counter's totals into this one.
 */
package app.usage;

public class TrafficCounter {
   long packets = 0L;
   long bytes = 0L;

   public void add(TrafficCounter other) {
      this.bytes += other.bytes;
      this.packets += other.packets;
   }

   public long getBytes() {
      return this.bytes;
   }
}
