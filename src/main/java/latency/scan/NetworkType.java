package latency.scan;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Enumerates the network types
 *
 */
public enum NetworkType {
  /**
   * Unknown network
   */
  UNKNOWN(-1),

  /**
   * Local area network
   */
  LAN(0),

  /**
   * Internet Service Provider
   */
  ISP(1),

  /**
   * Internet
   */
  INTERNET(2),
  ;

  public static final Companion companion = new Companion(null);
  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

  /**
   * The value of the enumeration entry.
   */
  private final int value;

  /**
   * Instantiates an instance of this enumeration.
   *
   * @param value the value of the enumeration entry
   */
  NetworkType(int value) {
    // The value is not the ordinal. It runs from -1 for UNKNOWN to 2 for INTERNET, so numeric
    // mappings must use getValue rather than ordinal().
    this.value = value;
  }

  /**
   * Gets the value.
   *
   * @return the value.
   */
  public final int getValue() {
    return value;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
