package app.traffic;

/**
 * Contains RX and TX traffic measurements for a process
 */
class ProcessTrafficStats {

  /**
   * Monotonic time the counters were read. importance is -1 for entries not taken from a running
   * process.
   */
  long timestamp;
  int uid;
  int importance;
  long rxBytes;
  long txBytes;

  ProcessTrafficStats(long timestamp, int uid, int importance, long rxBytes, long txBytes) {
    this.timestamp = timestamp;
    this.uid = uid;
    this.importance = importance;
    this.rxBytes = rxBytes;
    this.txBytes = txBytes;
  }
}
