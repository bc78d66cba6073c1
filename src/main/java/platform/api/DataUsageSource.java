package platform.api;

import java.util.Date;

/**
 * Byte counters, total and mobile, split by receive and transmit, with a start date.
 */
public interface DataUsageSource {
    long getRxBytes();

    long getTxBytes();

    Date getStartDate();

    long getMobileRxBytes();

    long getMobileTxBytes();
}
