/*
 * Holds untyped values under string keys, with typed getters that return the default when the key
 * is missing, maps to null or holds another type. Casts are not converted: after put("n", 5L),
 * getInt("n", 0) returns 0 because the ClassCastException is swallowed.
 */
package com.tm.util;

import java.util.HashMap;
import java.util.List;

public abstract class PropertyMap implements Cloneable {

	private HashMap values = new HashMap();

	@Override
	public PropertyMap clone() {
		try {
			PropertyMap copy = (PropertyMap) super.clone();
			// The copy gets its own map, so later puts on either object do not affect the other.
			// The stored values themselves are shared between the two.
			copy.values = new HashMap(values);
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone() is not expected to throw here.
			throw new Error();
		}
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (Boolean) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	protected double getDouble(String key, double defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (Double) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (Integer) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	protected List getList(String key, List defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (List) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (Long) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	public String getString(String key, String defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (String) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	protected String[] getStringArray(String key, String[] defaultValue) {
		Object value = values.get(key);
		if (value != null) {
			try {
				defaultValue = (String[]) value;
			} catch (Exception ignored) {
			}
		}
		return defaultValue;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
