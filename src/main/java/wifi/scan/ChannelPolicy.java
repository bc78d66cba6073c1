/*
 * Judges an access point's channel: whether it is clear of interference, and how many neighbours
 * overlap it.
 */
package wifi.scan;

public interface ChannelPolicy {

    boolean isClearOfInterference(AccessPoint accessPoint);

    int countOverlaps(AccessPoint accessPoint);
}
