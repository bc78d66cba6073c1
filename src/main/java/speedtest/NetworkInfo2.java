/*
 * Holds one snapshot of operator codes, cell identifiers, radio access technology, Wi-Fi state and
 * signal strength, with fields filled directly by package code, and renders it as multi-line text
 * in which each missing value prints as N/A.
 */
package speedtest;

/**
 * Provides some assisting information about the network status.
 */
public class NetworkInfo2 {
  String mcc;
  String mnc;
  String cid;
  String lac;
  String rat;
  boolean wifi;
  /**
   * Integer.MIN_VALUE marks an unknown signal, which toString prints as N/A.
   */
  private int signalDbm = Integer.MIN_VALUE;

  void setSignalDbm(int signalDbm) {
    this.signalDbm = signalDbm;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("wifi: ").append(wifi).append("\n");
    sb.append("CID: ").append(cid == null ? "N/A" : cid).append("\n");
    sb.append("LAC: ").append(lac == null ? "N/A" : lac).append("\n");
    sb.append("MCC: ").append(mcc == null ? "N/A" : mcc).append("\n");
    sb.append("MNC: ").append(mnc == null ? "N/A" : mnc).append("\n");
    sb.append("RAT: ").append(rat == null ? "N/A" : rat).append("\n");
    sb.append("Signal strength [dBm]: ");
    if (signalDbm > Integer.MIN_VALUE) {
      sb.append(signalDbm);
    }
    else {
      sb.append("N/A");
    }
    return sb.toString();
  }
}
