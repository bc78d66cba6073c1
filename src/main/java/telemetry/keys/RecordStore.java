/*
 * Groups records into lists per key, where the KeyProvider maps each record to a Key2, so records
 * whose keys are equal share one bucket.
 */
package telemetry.keys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordStore {

  private final HashMap buckets = new HashMap();
  private final KeyProvider keyProvider;
  public RecordStore(RecordStore.KeyProvider keyProvider) {
    this.keyProvider = keyProvider;
  }

  void add(Object record) {
    // Null records are dropped before the provider sees them.
    if (record == null) return;

    Key2 k = this.keyProvider.keyOf(record);
    List existing;
    if (this.buckets.containsKey(k)) {
      existing = (List) this.buckets.get(k);
    } else {
      existing = new ArrayList<>();
    }

    existing.add(record);
    // The put stores a newly created list; for an existing key it puts back the same list.
    this.buckets.put(k, existing);
  }

  public void addAll(List list) {
    for(Object o: list){
      add(o);
    }
  }

  public HashMap getBuckets() {
    return this.buckets;
  }

  public KeyProvider getKeyProvider() {
    return this.keyProvider;
  }

  public interface KeyProvider {
    Key2 keyOf(Object record);
    Granularity getGranularity();
  }
}
