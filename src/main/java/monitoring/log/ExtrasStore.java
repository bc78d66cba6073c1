/*
 * Holds a subclass's fields as key/value pairs in an insertion-ordered map; subclasses write with
 * putExtra, which rejects null keys and values, and read with getExtra, which returns the given
 * default when a key is absent.
 */
package monitoring.log;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class ExtrasStore {
    private final Map extrasPairs = new LinkedHashMap();

    protected final Object getExtra(String str, Object obj) {
        Intrinsics.checkNotNullParameter(str, "key");
        Object obj2 = this.extrasPairs.get(str);
        if (obj2 == null) {
            obj2 = obj;
        }
        return obj2;
    }

    protected final void putExtra(String str, Object obj) {
        Intrinsics.checkNotNullParameter(str, "key");
        Intrinsics.checkNotNullParameter(obj, "value");
        this.extrasPairs.put(str, obj);
    }
}
