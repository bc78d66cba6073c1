package json;

/**
 * Passed to a builder, as HeaderReport does with HostConverter, to turn values into JsonBuilder
 * objects.
 */
public interface JsonConverter {
	/**
	 * Convert an object into JsonBuilder form for serialization.
	 * 
	 * @param o Object to be converted
	 * @return A JsonBuilder object representing the object
	 */
	public JsonBuilder convert(Object o);
}
