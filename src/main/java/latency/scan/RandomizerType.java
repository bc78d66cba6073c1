package latency.scan;

import java.io.Serializable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enumerates the types of randomizers for the latency test endpoints.
 */
public enum RandomizerType implements Serializable {
  /**
   * Round-robin randomizer
   */
  ROUND_ROBIN("Round-robin");

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

  /**
   * The randomizer type label
   */
  private final String label;

  /**
   * Instantiates the singular entry in this enumeration
   *
   * @param label The randomizer type label
   */
  RandomizerType(String label) {
    // This is the only entry, and ROUND_ROBIN is also the default randomizer in
    // LatencyTestConfiguration.
    this.label = label;
  }
}
