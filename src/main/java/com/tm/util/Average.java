/*
 * Keeps a running sum and count of doubles and reports their arithmetic mean.
 */
package com.tm.util;

public class Average {

	private double total;
	private int numberOfEntries;
	
	public Average(){
		this.total = 0;
		this.numberOfEntries = 0;
	}
	
	public void add(double val){
		total += val;
		numberOfEntries++;
	}
	
	public double average(){
		// With no values added the mean is NaN, not 0. For example, adding 2 and 4 gives 3.0.
		if (numberOfEntries > 0){
			return total / (numberOfEntries*1.0);
		}
		else return Double.NaN;
	}

	@Override
    public String toString() {
		return "Average{" +
				"sum=" + total +
				", count=" + numberOfEntries +
				", avg=" + average() +
				'}';
	}
}
