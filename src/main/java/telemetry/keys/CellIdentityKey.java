/*
 * Bucketing key that groups records by a single cell identity; equality and hashing are delegated
 * to CellRecord, and the hash is cached at construction.
 */
package telemetry.keys;

import app.cell.CellRecord;
import json.JsonBuilder;

public class CellIdentityKey implements Key2 {

  private final int hash;

  // content

  private final CellRecord cellIdentity;

  public CellIdentityKey(CellRecord cellIdentity) {
    this.cellIdentity = cellIdentity;
    // Cached once, so the CellRecord must not change its hash afterwards or HashMap lookups will
    // miss; a null cell hashes to 0.
    hash = computeHash();
  }

  private int computeHash() {
    int result = 0;
    result = (cellIdentity != null ? cellIdentity.hashCode() : 0);
    return result;
  }

  @Override
  public void serialize(JsonBuilder json) {
    json.putObject("cellIdentity", cellIdentity);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CellIdentityKey that = (CellIdentityKey) o;

    if (cellIdentity != null ? !cellIdentity.equals(that.cellIdentity) : that.cellIdentity != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return hash;
  }

}
