/*
 * Backs a Kotlin delegated property with a single shared-preferences key. Reads pick the typed
 * getter from the runtime type of the default, and writes pick the typed putter from the runtime
 * type of the value, so a property must always write the same type as its default. Only Long,
 * String, Integer, Boolean and Float are supported, and any other type throws
 * IllegalArgumentException. The thisRef and property arguments are ignored.
 */
package app.store;

import android.content.SharedPreferences;

public class PreferenceProperty implements kotlin.properties.ReadWriteProperty {

    private final String key;
    private final SharedPreferences preferences;
    /**
     * Also fixes the type used on reads: a default of 0 reads through getInt, and a default of 0L
     * reads through getLong.
     */
    private final Object defaultValue;

    public PreferenceProperty(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        // Taken once here, so PreferencesHolder must already hold preferences; otherwise its
        // notNull delegate throws IllegalStateException.
        this.preferences = PreferencesHolder.INSTANCE.getSharedPreferences();
    }

    @Override
    public Object getValue(
            Object thisRef,
            kotlin.reflect.KProperty property) {

        String key = this.key;
        Object defaultValue = this.defaultValue;
        return readValue(key, defaultValue);
    }

    @Override
    public void setValue(
            Object thisRef,
            kotlin.reflect.KProperty property,
            Object value) {

        String key = this.key;
        writeValue(key, value);
    }

    private Object readValue(String key, Object defaultValue) {
        Object result;
        SharedPreferences prefs = this.preferences;
        if (defaultValue instanceof Long) {
            // If the key already holds a value of another type, such as an int, SharedPreferences
            // throws ClassCastException.
            result = prefs.getLong(key, (long) defaultValue);
        } else if (defaultValue instanceof String) {
            result = prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = prefs.getInt(key, (int) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            result = prefs.getBoolean(key, (boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            result = prefs.getFloat(key, (float) defaultValue);
        } else {
            // A null default also lands here, because instanceof is false for null.
            throw new IllegalArgumentException("This type cannot be saved into Preferences");
        }
        return result;
    }

    private void writeValue(String key, Object value) {
        SharedPreferences.Editor prefsEditor = this.preferences.edit();
        if (value instanceof Long) {
            prefsEditor.putLong(key, (long) value);
        } else if (value instanceof String) {
            prefsEditor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            prefsEditor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            prefsEditor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            prefsEditor.putFloat(key, (float) value);
        } else {
            // A null value also throws here rather than removing the key.
            throw new IllegalArgumentException("This type cannot be saved into Preferences");
        }
        // apply updates the in-memory map at once and writes to disk asynchronously, so an
        // immediate read already sees the new value.
        prefsEditor.apply();
    }
}
