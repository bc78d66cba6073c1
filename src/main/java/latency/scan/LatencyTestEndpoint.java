package latency.scan;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Contains the information about a latency test endpoint.
 */
public final class LatencyTestEndpoint implements Serializable {
  private final String url;
  private final NetworkType type;
  /**
   * This is the only mutable field, yet it takes part in equals and hashCode. Calling setIp on an
   * endpoint stored in a hash set or used as a map key makes it unfindable there.
   */
  private String ip;

  /**
   * Instantiates a new instance of this class.
   *
   * @param url         the URL for the endpoint
   * @param type        the {@link NetworkType} this endpoint belongs to
   * @param ipAtructure the internet protocol address of the endpoint
   */
  public LatencyTestEndpoint(String url, NetworkType type, String ipAtructure) {
    Intrinsics.checkNotNullParameter(url, "url");
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(ipAtructure, "ip");

    this.url = url;
    this.type = type;
    this.ip = ipAtructure;
  }

  /**
   * Gets the IP address.
   *
   * @return the internet protocol address of the endpoint
   */
  public final String getIp() {
    return ip;
  }

  /**
   * Gets the {@link NetworkType}
   *
   * @return the {@link NetworkType} enumeration entry
   */
  public final NetworkType getType() {
    return type;
  }

  /**
   * Gets the endpoint URL
   *
   * @return the URL for the endpoint
   */
  public final String getUrl() {
    return url;
  }

  /**
   * Sets IP address
   *
   * @param ipstructure the IP address of the endpoint
   */
  public final void setIp(String ipstructure) {
    // Rejecting null keeps ip non-null, which hashCode relies on.
    Intrinsics.checkNotNullParameter(ipstructure, "<set-?>");
    ip = ipstructure;
  }

  @Override
  public boolean equals(Object other) {
    boolean result;
    if (this == other) {
      result = true;
    } else if (!(other instanceof LatencyTestEndpoint)) {
      result = false;
    } else {
      LatencyTestEndpoint that = (LatencyTestEndpoint) other;
      if (!Intrinsics.areEqual(url, that.url)) {
        result = false;
      } else if (type != that.type) {
        result = false;
      } else {
        result = Intrinsics.areEqual(ip, that.ip);
      }
    }

    return result;
  }


  @Override
  public int hashCode() {
    int urlHash = url.hashCode();
    int typeHash = type.hashCode();
    return (urlHash * 31 + typeHash) * 31 + ip.hashCode();
  }

  @Override
  public String toString() {
    return "LatencyTestEndpoint(url=" + url + ", type=" + type + ", ip=" + ip + ")";
  }

  /**
   * Bits 1, 2 and 4 of mask select the defaults: an empty url, UNKNOWN type and an empty ip.
   */
  public LatencyTestEndpoint(String url, NetworkType type, String ipStructure, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? "" : url, (mask & 2) != 0 ? NetworkType.UNKNOWN : type, (mask & 4) != 0 ? "" : ipStructure);
  }

}
