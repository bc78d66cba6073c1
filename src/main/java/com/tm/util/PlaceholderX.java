/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.tm.util;

public abstract class PlaceholderX {
}
