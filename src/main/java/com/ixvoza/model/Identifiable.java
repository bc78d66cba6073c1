/*
 * Contract for objects that expose an integer id through getId.
 */
package com.ixvoza.model;

public interface Identifiable {

    public int getId();

}
