/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.tm.monitoring;

public abstract class ReservedBaseFive {

}
