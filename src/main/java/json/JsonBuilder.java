package json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import app.time.TimeFormatter;

/**
 * Chainable builder for the report format {@code key{value}}. Entries keep the order in which they
 * were added and a key may appear more than once. Values are written by {@link JsonWriter}: nested
 * builders inside braces, booleans as 1/0, numbers as they are and text with braces escaped.
 * <p>
 * Lists are written as a key holding one braced value per element, either without a name
 * ({@code ips{{a}{b}}}) or with an element name ({@code hops{e{..}e{..}}}).
 */
public class JsonBuilder {

	private final List<String> keys = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();

	public JsonBuilder() {
	}

	/* ---- core ---- */

	private JsonBuilder addEntry(String key, Object value) {
		keys.add(key);
		values.add(toValue(value));
		return this;
	}

	/**
	 * Turns a caller's value into what JsonWriter writes: serializables become nested builders,
	 * primitive arrays become unnamed lists, everything else stays as it is.
	 */
	private static Object toValue(Object value) {
		if (value instanceof JsonSerializable) {
			JsonBuilder nested = new JsonBuilder();
			((JsonSerializable) value).serialize(nested);
			return nested;
		}
		if (value instanceof int[]) {
			JsonBuilder list = new JsonBuilder();
			for (int v : (int[]) value) {
				list.addEntry(null, v);
			}
			return list;
		}
		if (value instanceof long[]) {
			JsonBuilder list = new JsonBuilder();
			for (long v : (long[]) value) {
				list.addEntry(null, v);
			}
			return list;
		}
		if (value instanceof Object[]) {
			JsonBuilder list = new JsonBuilder();
			for (Object v : (Object[]) value) {
				list.addEntry(null, v);
			}
			return list;
		}
		if (value instanceof Collection) {
			JsonBuilder list = new JsonBuilder();
			for (Object v : (Collection<?>) value) {
				list.addEntry(null, v);
			}
			return list;
		}
		return value;
	}

	/** Writes every entry as {@code key{value}}; entries without a key are written as {@code {value}}. */
	public void writeTo(JsonWriter writer) {
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (key != null) {
				writer.writeRaw(key);
			}
			writer.writeValue(values.get(i));
		}
	}

	@Override
	public String toString() {
		JsonWriter writer = new JsonWriter();
		writeTo(writer);
		return writer.toString();
	}

	/* ---- single values ---- */

	public JsonBuilder put(String key, int value) {
		return addEntry(key, value);
	}

	public JsonBuilder put(String key, long value) {
		return addEntry(key, value);
	}

	public JsonBuilder put(String key, Object value) {
		return addEntry(key, value);
	}

	public JsonBuilder putInt(String key, int value) {
		return addEntry(key, value);
	}

	public JsonBuilder addInt(String key, int value) {
		return addEntry(key, value);
	}

	public JsonBuilder putLong(String key, long value) {
		return addEntry(key, value);
	}

	public JsonBuilder addLong(String key, long value) {
		return addEntry(key, value);
	}

	public JsonBuilder putDouble(String key, double value) {
		return addEntry(key, value);
	}

	public JsonBuilder putNumber(String key, Number value) {
		return addEntry(key, value);
	}

	public JsonBuilder putBoolean(String key, boolean value) {
		return addEntry(key, value);
	}

	public JsonBuilder addBoolean(String key, boolean value) {
		return addEntry(key, value);
	}

	public JsonBuilder putString(String key, String value) {
		return addEntry(key, value);
	}

	public JsonBuilder addString(String key, String value) {
		return addEntry(key, value);
	}

	/** A byte count, written as a plain number. */
	public JsonBuilder putBytes(String key, long bytes) {
		return addEntry(key, bytes);
	}

	/** A point in time in milliseconds, written as text by TimeFormatter.formatTimestamp. */
	public JsonBuilder putTimestamp(String key, long timeMillis) {
		return addEntry(key, TimeFormatter.formatTimestamp(timeMillis));
	}

	public JsonBuilder addTimestamp(String key, long timeMillis) {
		return putTimestamp(key, timeMillis);
	}

	public JsonBuilder putTime(String key, long timeMillis) {
		return putTimestamp(key, timeMillis);
	}

	/** A value of any kind (number, boolean, text, builder or serializable). */
	public JsonBuilder putValue(String key, Object value) {
		return addEntry(key, value);
	}

	public JsonBuilder addValue(String key, Object value) {
		return addEntry(key, value);
	}

	/** A key object, written through its serialize method if it has one, else as text. */
	public JsonBuilder putKey(String key, Object keyObject) {
		return addEntry(key, keyObject);
	}

	public JsonBuilder addKey(String key, Object keyObject) {
		return addEntry(key, keyObject);
	}

	/** A value of any kind (number, boolean, text, builder or serializable). */
	public JsonBuilder add(String key, Object value) {
		return addEntry(key, value);
	}

	/* ---- nested objects ---- */

	public JsonBuilder addChild(String key, JsonBuilder value) {
		return addEntry(key, value);
	}

	public JsonBuilder putObject(String key, JsonBuilder value) {
		return addEntry(key, value);
	}

	public JsonBuilder putObject(String key, JsonSerializable value) {
		return addEntry(key, value);
	}

	public JsonBuilder addObject(String key, JsonBuilder value) {
		return addEntry(key, value);
	}

	public JsonBuilder putNested(String key, JsonBuilder value) {
		return addEntry(key, value);
	}

	public JsonBuilder putSerializable(String key, JsonSerializable value) {
		return addEntry(key, value);
	}

	/** Adds the other builder's entries to this one, in order, without a wrapping key. */
	public JsonBuilder putObject(JsonBuilder other) {
		if (other != null && other != this) {
			keys.addAll(other.keys);
			values.addAll(other.values);
		}
		return this;
	}

	public JsonBuilder putAll(JsonBuilder other) {
		return putObject(other);
	}

	public JsonBuilder merge(JsonBuilder other) {
		return putObject(other);
	}

	public JsonBuilder append(JsonBuilder other) {
		return putObject(other);
	}

	public JsonBuilder putValue(JsonBuilder other) {
		return putObject(other);
	}

	/* ---- lists ---- */

	/** {@code key{{v1}{v2}}} */
	public JsonBuilder putList(String key, Collection<?> items) {
		return addEntry(key, items == null ? new ArrayList<>() : items);
	}

	public JsonBuilder addList(String key, Collection<?> items) {
		return putList(key, items);
	}

	public JsonBuilder putCollection(String key, Collection<?> items) {
		return putList(key, items);
	}

	public JsonBuilder putStringList(String key, Collection<String> items) {
		return putList(key, items);
	}

	/** {@code key{item{v1}item{v2}}} */
	public JsonBuilder putList(String key, String itemName, Collection<?> items) {
		JsonBuilder list = new JsonBuilder();
		if (items != null) {
			for (Object item : items) {
				list.addEntry(itemName, item);
			}
		}
		return addEntry(key, list);
	}

	public JsonBuilder addList(String key, String itemName, Collection<?> items) {
		return putList(key, itemName, items);
	}

	public JsonBuilder putArray(String key, String itemName, Collection<?> items) {
		return putList(key, itemName, items);
	}

	public JsonBuilder putListWithAlias(String key, String itemName, Collection<?> items) {
		return putList(key, itemName, items);
	}

	/** {@code key{{f(v1)}{f(v2)}}} */
	public <T> JsonBuilder putList(String key, Collection<? extends T> items, Function1<? super T, ?> converter) {
		JsonBuilder list = new JsonBuilder();
		if (items != null) {
			for (T item : items) {
				list.addEntry(null, converter.invoke(item));
			}
		}
		return addEntry(key, list);
	}

	public JsonBuilder putCollection(String key, Collection<?> items, JsonConverter converter) {
		JsonBuilder list = new JsonBuilder();
		if (items != null) {
			for (Object item : items) {
				list.addEntry(null, converter.convert(item));
			}
		}
		return addEntry(key, list);
	}

	/** {@code key{v1|v2|v3}}: the elements as text joined by the separator. */
	public JsonBuilder putJoined(String key, String separator, Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			Iterator<?> it = items.iterator();
			while (it.hasNext()) {
				sb.append(it.next());
				if (it.hasNext()) {
					sb.append(separator);
				}
			}
		}
		return addEntry(key, sb.toString());
	}
}
