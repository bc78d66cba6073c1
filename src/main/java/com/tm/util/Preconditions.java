/*
 * Argument checks that throw IxneBexException with a message naming the argument, and that return
 * the value so they can be used inline.
 */
package com.tm.util;

import ixnebex.IxneBexException;

import java.util.Locale;

public abstract class Preconditions {

    /**
     * Returns the argument so the check can be used inline; null throws IxneBexException naming
     * the argument.
     */
    public static Object requireNonNull(Object object, String name) {
        if(object == null) {
            throw new IxneBexException(String.format(Locale.US, "%s must not be null!", name));
        }

        return object;
    }

    /**
     * Both bounds are inclusive. For example, input 11 with [0..10] throws as too high and 10 is
     * returned unchanged. Locale.US keeps the number formatting the same on every device.
     */
    public static int requireInRange(int input, int min, int max, String name) {
        if(input < min) {
            throw new IxneBexException(String.format(Locale.US, "%s:%s is out of range of [%d..%d] (too low)", name, input, min, max));
        } else if (input > max) {
            throw new IxneBexException(String.format(Locale.US, "%s:%s is out of range of [%d..%d] (too high)", name, input, min, max));
        }

        return input;
    }
}
