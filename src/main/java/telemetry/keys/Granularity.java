/*
 * Lists the bucket granularities a KeyProvider can report, each with a fixed integer code.
 */
package telemetry.keys;

public enum Granularity {
  PACKAGE_DAY_HOUR(1),
  DAY_HOUR(2),
  CELL_NETWORK_TYPE(3);

  private final int code;

  Granularity(int code){
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
