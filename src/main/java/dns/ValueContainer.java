/*
 * Holds an instant and an average long value, both zero initially.
 */
package dns;

public class ValueContainer {

	public long instantVal = 0;
	public long avgVal = 0;

	@Override
	public String toString() {
		return "STValueContainer{" + "instantVal=" + instantVal + ", avgVal=" + avgVal + '}';
	}
}
