/*
 * Holds a stream's URL, title and format and serializes them, nesting the format under "res".
 * ParsedStream fills the package-private fields directly.
 */
package media.stream;

import android.net.Uri;

import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;
import json.JsonSerializable;

public class VideoStream implements JsonSerializable {
    String url = "";
    String title = "";
    FormatInfo format = new FormatInfo();

    public VideoStream setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Returns null for a null or empty url, and StreamFetchTask relies on that null to skip
     * streams that have no address.
     */
    public Uri getUri() {
        Uri uri = null;
        try {
            if (url != null && url.length() > 0) uri = Uri.parse(url);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FormatInfo getFormat() {
        return format;
    }

    @Override
    public void serialize(JsonBuilder json) {
        json.putString("url", url);
        json.putString("title", title);
        json.putObject("res", format);
    }
}
