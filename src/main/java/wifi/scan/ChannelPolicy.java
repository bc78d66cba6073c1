package wifi.scan;

/**
 * Judges one access point against the others seen in its band.
 */
public interface ChannelPolicy {

    boolean isInterfered(AccessPoint accessPoint);

    int countOverlaps(AccessPoint accessPoint);
}
