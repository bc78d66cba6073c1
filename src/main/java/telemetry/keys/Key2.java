/*
 * Marker type for bucketing keys; it adds nothing to JsonSerializable.
 */
package telemetry.keys;

import json.JsonSerializable;

public interface Key2 extends JsonSerializable {

}
