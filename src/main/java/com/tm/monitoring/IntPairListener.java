/*
 * Defines a callback that receives two int values in one update.
 */
package com.tm.monitoring;

public interface IntPairListener {

    void onIntPairUpdate(int a, int b);
}
