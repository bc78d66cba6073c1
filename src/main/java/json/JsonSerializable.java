/*
 * Lets a type write its own fields into a JsonBuilder it is given.
 */
package json;

public interface JsonSerializable {
	public void serialize(JsonBuilder jb);
}
