/*
 * A PreferenceProperty that keeps its string Base64-encoded in storage. Every write, including
 * those made through setValue, is encoded before it reaches the parent, and every read decodes
 * whatever the parent returns.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class AutoTestStringPref extends PreferenceProperty {
	public AutoTestStringPref(String name, String defaultValue) {
		super(name, defaultValue);
		Intrinsics.checkNotNullParameter(name, "name");
		Intrinsics.checkNotNullParameter(defaultValue, "default");
	}

	@Override
	public void setValue(Object obj, KProperty kProperty, Object val) {
		// Sends plain writes through the encoding path, so this class never stores an unencoded
		// value.
		setEncodedValue(obj, kProperty, (String) val);
	}

	@Override
	public String getValue(Object obj, KProperty kProperty) {
		Intrinsics.checkNotNullParameter(kProperty, "property");
		return Base64Codec.decodeBase64((String) super.getValue(obj, kProperty));
	}

	public void setEncodedValue(Object obj, KProperty kProperty, String value) {
		Intrinsics.checkNotNullParameter(kProperty, "property");
		Intrinsics.checkNotNullParameter(value, "value");
		super.setValue(obj, kProperty, Base64Codec.encodeBase64(value));
	}
}
