package latency.scan;

import java.io.Serializable;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Enumerates the payload sizes
 *
 */
public enum PayloadSize implements Serializable {
  /**
   * Payload of size 64
   */
  P64(64, (String) null, 2, (DefaultConstructorMarker) null),

  /**
   * Payload of size 128
   */
  P128(128, (String) null, 2, (DefaultConstructorMarker) null),

  /**
   * Payload of size 256
   */
  P256(256, (String) null, 2, (DefaultConstructorMarker) null),

  /**
   * Payload of size 512
   */
  P512(512, (String) null, 2, (DefaultConstructorMarker) null),

  /**
   * Payload of size 1024
   */
  P1024(1024, (String) null, 2, (DefaultConstructorMarker) null),

  /**
   * Payload of size 1440
   */
  P1440(1440, (String) null, 2, (DefaultConstructorMarker) null),
  ;

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

  /**
   * The size of the payload
   */
  private final int size;

  /**
   * The payload size label
   */
  private final String label;

  /**
   * Instantiates an entry in this enumeration
   *
   * @param size  the size of the payload
   * @param label the payload size label
   */
  PayloadSize(int size, String label) {
    this.size = size;
    this.label = label;
  }

  /**
   * Gets the size of the payload
   *
   * @return the size of the payload
   */
  public final int getSize() {
    return size;
  }

  /**
   * Bit 2 of mask means no label was given, so the label becomes the decimal size. Every entry
   * passes 2, which gives labels such as "64" and "1440".
   */
  PayloadSize(int size_payloadSize, String label, int mask, DefaultConstructorMarker marker) {
    this(size_payloadSize, (mask & 2) != 0 ? String.valueOf(size_payloadSize) : label);
  }
}
