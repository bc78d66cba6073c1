/*
 * Plain public holder of mobile and Wi-Fi received and sent byte counts.
 */
package traffic;

public class TrafficSnapshot {
    public long mobileRx;
    public long mobileTx;
    public long wifiRx;
    public long wifiTx;
}
