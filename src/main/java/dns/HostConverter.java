/*
 * Turns each address string into its own JsonBuilder holding one "ip" entry; convert casts its
 * argument to String first.
 */
package dns;

import json.JsonBuilder;
import json.JsonConverter;

public final class HostConverter implements JsonConverter {

	HostConverter() {
	}

	@Override
	public JsonBuilder convert(Object object) {
		return toIpObject((String) object);
	}

	public JsonBuilder toIpObject(String address) {
		return new JsonBuilder().putString("ip", address);
	}
}
