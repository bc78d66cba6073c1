/*
 * Parses decimal integer strings and falls back to a given default instead of throwing.
 */
package com.tm.util;

public abstract class NumberParser {
    public static Integer parseIntOrDefault(String string, Integer defaultValue) {
        Integer result = defaultValue;
        if (string != null) {
            try {
                // A null or unparsable input such as "12a" returns defaultValue unchanged, and
                // that default may itself be null.
                result = Integer.valueOf(string);
            } catch (NumberFormatException ex) {
                // fall back to the default value
            }
        }
        return result;
    }
}
