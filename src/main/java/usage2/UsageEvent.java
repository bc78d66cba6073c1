package usage2;

public class UsageEvent {
  /**
   * A null package name is stored as an empty string, so readers need no null check.
   */
  public UsageEvent(long timestamp, String packageName) {
    this.timestamp = timestamp;
    this.packageName = packageName == null ? "" : packageName;
  }
  public long timestamp;
  public String packageName;
}
