/*
 * Membership checks for int and object arrays that accept a null array.
 */
package app.util;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public abstract class ArrayUtils {
    /**
     * A null array contains nothing.
     */
    public static boolean containsInt(@Nullable int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int element : array) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with Objects.equals, so a null value matches a null element; a null array gives
     * false.
     */
    public static boolean containsObject(@Nullable Object[] array, @Nullable Object value) {
        int length = array != null ? array.length : 0;
        int index = 0;
        while (index < length) {
            if (!Objects.equals(array[index], value)) {
                index++;
                continue;
            }
            if (index >= 0) {
                return true;
            }
            break;
        }
        return false;
    }
}
