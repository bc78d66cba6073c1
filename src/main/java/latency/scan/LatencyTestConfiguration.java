/*
 * Holds the settings of one latency test sequence as an immutable, Serializable value: randomizer,
 * endpoints, payload sizes, counts, timeouts and delays. equals, hashCode and toString cover all
 * eleven fields in the same order, which gives the class value semantics. The primary constructor
 * rejects a null randomizer, endpoint list or payload list, which lets hashCode call their methods
 * without null checks. The second constructor fills any subset of fields with fixed defaults
 * chosen by a bit mask and can derive totalTestCount from the other values.
 */
package latency.scan;

import kotlin.collections.CollectionsKt;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * POJO of configuration for a latency test sequence
 *
 */
public final class LatencyTestConfiguration implements Serializable {
  private final RandomizerType randomizerType;
  private final List endpoints;
  private final long avgSpeedKbps;
  private final long singleTestTimeoutMsec;
  private final long sequenceTimeoutMsec;
  private final int maxFailureCount;
  private final int iterationCount;
  private final int threadCount;
  private final List payloadSizes;
  private final int totalTestCount;
  private final long interTestDelayMinMsec;

  /**
   * Numeric arguments are stored as given with no range checks, so zero or negative counts, speeds
   * and timeouts are accepted.
   */
  public LatencyTestConfiguration(RandomizerType randomizerType, List endpoints, long avgSpeedKbps,
                                  long singleTestTimeoutMsec, long sequenceTimeoutMsec,
                                  int maxFailureCount, int iterationCount, int threadCount,
                                  List payloadSizes, int totalTestCount, long interTestDelayMinMsec) {
    Intrinsics.checkNotNullParameter(randomizerType, "randomizerType");
    Intrinsics.checkNotNullParameter(endpoints, "endpoints");
    Intrinsics.checkNotNullParameter(payloadSizes, "payloadSizes");

    this.randomizerType = randomizerType;
    this.endpoints = endpoints;
    this.avgSpeedKbps = avgSpeedKbps;
    this.singleTestTimeoutMsec = singleTestTimeoutMsec;
    this.sequenceTimeoutMsec = sequenceTimeoutMsec;
    this.maxFailureCount = maxFailureCount;
    this.iterationCount = iterationCount;
    this.threadCount = threadCount;
    this.payloadSizes = payloadSizes;
    this.totalTestCount = totalTestCount;
    this.interTestDelayMinMsec = interTestDelayMinMsec;
  }

  public final long getAvgSpeedKbps() {
    return avgSpeedKbps;
  }

  public final List getEndpoints() {
    return endpoints;
  }

  public final long getInterTestDelayMinMsec() {
    return interTestDelayMinMsec;
  }

  public final int getIterationCount() {
    return iterationCount;
  }

  public final int getMaxFailureCount() {
    return maxFailureCount;
  }

  public final List getPayloadSizes() {
    return payloadSizes;
  }

  public final RandomizerType getRandomizerType() {
    return randomizerType;
  }

  public final long getSequenceTimeoutMsec() {
    return sequenceTimeoutMsec;
  }

  public final long getSingleTestTimeoutMsec() {
    return singleTestTimeoutMsec;
  }

  public final int getThreadCount() {
    return threadCount;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof LatencyTestConfiguration)) {
      return false;
    } else {
      LatencyTestConfiguration data = (LatencyTestConfiguration) other;
      // Fields are compared in declaration order and the first mismatch returns false; the
      // randomizer is an enum so identity suffices, while the two lists go through
      // Intrinsics.areEqual, which relies on List.equals and so compares elements in order.
      if (randomizerType != data.randomizerType) {
        return false;
      } else if (!Intrinsics.areEqual(endpoints, data.endpoints)) {
        return false;
      } else if (avgSpeedKbps != data.avgSpeedKbps) {
        return false;
      } else if (singleTestTimeoutMsec != data.singleTestTimeoutMsec) {
        return false;
      } else if (sequenceTimeoutMsec != data.sequenceTimeoutMsec) {
        return false;
      } else if (maxFailureCount != data.maxFailureCount) {
        return false;
      } else if (iterationCount != data.iterationCount) {
        return false;
      } else if (threadCount != data.threadCount) {
        return false;
      } else if (!Intrinsics.areEqual(payloadSizes, data.payloadSizes)) {
        return false;
      } else if (totalTestCount != data.totalTestCount) {
        return false;
      } else {
        return interTestDelayMinMsec == data.interTestDelayMinMsec;
      }
    }
  }

  @Override
  public int hashCode() {
    // A multiply-by-31 fold over exactly the fields equals checks, so equal configurations hash
    // alike; Long.hashCode folds each long into an int, and int overflow simply wraps.
    return (((((((((randomizerType.hashCode() * 31 +
      endpoints.hashCode()) * 31 +
      Long.hashCode(avgSpeedKbps)) * 31 +
      Long.hashCode(singleTestTimeoutMsec)) * 31 +
      Long.hashCode(sequenceTimeoutMsec)) * 31 +
      maxFailureCount) * 31 +
      iterationCount) * 31 +
      threadCount) * 31 +
      payloadSizes.hashCode()) * 31 +
      totalTestCount) * 31 +
      Long.hashCode(interTestDelayMinMsec);
  }

  @Override
  public String toString() {
    // Lists appear through their own toString, so payload sizes show as enum names such as P64.
    return ("LatencyTestConfiguration(randomizerType=" + randomizerType + ", endpoints=" + endpoints + ", avgSpeedKbps=" + avgSpeedKbps + ", singleTestTimeoutMsec=" + singleTestTimeoutMsec +
      ", sequenceTimeoutMsec=" + sequenceTimeoutMsec + ", maxFailureCount=" + maxFailureCount + ", iterationCount=" + iterationCount + ", threadCount=" + threadCount +
      ", payloadSizes=" + payloadSizes) + ", totalTestCount=" + totalTestCount + ", interTestDelayMinMsec=" + interTestDelayMinMsec + ")";
  }

  /**
   * When bit 512 is set, totalTestCount is payload sizes times iterations times endpoints, each
   * taken after its own default has been applied. With mask 512 | 256 | 64 and two endpoints
   * supplied that is 6 × 5 × 2 = 60; if bit 2 is also set, the empty default endpoint list makes
   * it 0.
   */
  public LatencyTestConfiguration(RandomizerType randomizerType, List endpoints, long avgSpeedKbps,
                                  long singleTestTimeoutMsec, long sequenceTimeoutMsec,
                                  int maxFailureCount, int iterationCount, int threadCount,
                                  List payloadSizes, int totalTestCount, long interTestDelayMinMsec,
                                  int mask, DefaultConstructorMarker marker) {
    // Bits map to parameters in order: 1 randomizerType (ROUND_ROBIN), 2 endpoints (empty), 4
    // avgSpeedKbps (100), 8 singleTestTimeoutMsec (1000), 16 sequenceTimeoutMsec (30000), 32
    // maxFailureCount (3), 64 iterationCount (5), 128 threadCount (1), 256 payloadSizes (the six
    // sizes P64 to P1440), 512 totalTestCount (derived), 1024 interTestDelayMinMsec (10).
    this((mask & 1) != 0 ? RandomizerType.ROUND_ROBIN : randomizerType,
      (mask & 2) != 0 ? CollectionsKt.emptyList() : endpoints,
      (mask & 4) != 0 ? 100L : avgSpeedKbps,
      (mask & 8) != 0 ? 1000L : singleTestTimeoutMsec,
      (mask & 16) != 0 ? 30000L : sequenceTimeoutMsec,
      (mask & 32) != 0 ? 3 : maxFailureCount,
      (mask & 64) != 0 ? 5 : iterationCount,
      (mask & 128) != 0 ? 1 : threadCount,
      (mask & 256) != 0 ? CollectionsKt.listOf((Object[]) (new PayloadSize[]{PayloadSize.P64,
        PayloadSize.P128, PayloadSize.P256, PayloadSize.P512, PayloadSize.P1024, PayloadSize.P1440})) : payloadSizes,
      // by default one test per payload size, iteration and endpoint
      (mask & 512) != 0 ? ((mask & 256) != 0 ? CollectionsKt.listOf((Object[]) (new PayloadSize[]{PayloadSize.P64,
        PayloadSize.P128, PayloadSize.P256, PayloadSize.P512, PayloadSize.P1024, PayloadSize.P1440})) : payloadSizes).size() *
        ((mask & 64) != 0 ? 5 : iterationCount) * ((mask & 2) != 0 ? CollectionsKt.emptyList() : endpoints).size() :
        totalTestCount, (mask & 1024) != 0 ? 10L : interTestDelayMinMsec);
  }
}
