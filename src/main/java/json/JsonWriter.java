/*
 * Writes values as text into a buffer in a JSON-like form. writeValue wraps each value in braces
 * and passes a JsonBuilder to its writeTo, and toString returns everything written so far. Calls
 * add to the same buffer, so one writer holds all of its output in order.
 */
package json;

public final class JsonWriter {

	private final StringBuilder buffer = new StringBuilder();
	private int depth;

	// Indentation unit; null disables line breaks and indentation
	private String indent;

	public JsonWriter() {
		// With no indent, newLine writes nothing, so the output stays on one line and depth has no
		// visible effect.
		indent = null;
	}

	private void beginObject() {
		buffer.append("{");
	}

	private void decreaseDepth() {
		depth--;
	}

	private void endObject() {
		buffer.append("}");
		newLine();
	}

	private void increaseDepth() {
		depth++;
	}

	private void newLine() {
		if (indent == null) {
			return;
		}

		buffer.append("\n");

		for (int i = 0; i < depth; i++) {
			buffer.append(indent);
		}
	}

	public JsonWriter writeRaw(String value) {
		buffer.append(value);

		return this;
	}

	/**
	 * Booleans come out as 1 or 0, not as true or false.
	 */
	private void writeBoolean(boolean value) {
		buffer.append((value ? "1" : "0"));
	}

	private void writeNumber(Number value) {
		buffer.append(value);
	}

	private void writeString(String value) {
		int len = value.length();

		for (int i = 0; i < len; i++) { /* replace as necessary */
			char c = value.charAt(i);

			if (c == '{') {
				buffer.append("#$b1$#");
			} else if (c == '}') {
				buffer.append("#$b2$#");
			} else if ((c <= 0x1f)) {
				buffer.append(String.format("\\u%04x", (int) c));
			} else {
				buffer.append(c);
			}

		}
	}

	public JsonWriter writeValue(Object value) {
		beginObject();

		if (value instanceof JsonBuilder) {
			increaseDepth();
			newLine();
			((JsonBuilder) value).writeTo(this);
			decreaseDepth();
		} else if (value instanceof Boolean) {
			writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Number) {
			writeNumber((Number) value);
		} else if (value == null) {
			buffer.append("null");
		} else {
			writeString(value.toString());
		}

		endObject();

		return this;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

}
