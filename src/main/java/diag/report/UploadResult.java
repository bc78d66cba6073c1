package diag.report;

import org.json.JSONObject;

/**
 * What listeners learn about one upload: the request key (server URL), the parsed reply and, on
 * failure, the cause.
 */
public class UploadResult {

	private String key;
	private JSONObject json;
	private String value;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}

	public boolean hasJson() {
		return json != null;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
