package dns;

/**
 * Both arrays get length bufferSize. count is not bounded by that length.
 */
public final class ValueBuffer {

	private long[] instantValues;
	private long[] averageValues;
	private int count;

	/**
	 * @return the instantValues
	 */
	public long[] getInstantValues() {
		return instantValues;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the averageValues
	 */
	public long[] getAverageValues() {
		return averageValues;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public ValueBuffer setCount(int count) {
		this.count = count;
		return this;
	}

	/**
	 * Constructor
	 * 
	 * @param bufferSize
	 */
	public ValueBuffer(int bufferSize) {
		instantValues = new long[bufferSize];
		averageValues = new long[bufferSize];
	}
}
