/*
 * Checks that a timestamp pair has positive start and stop values with stop after start,
 * collecting each failed rule into one IllegalArgumentException message.
 */
package com.tm.monitoring;

import time.TimeRange;

public abstract class TimestampValidator {
	static void validate(long start, long stop) {
		String message = "";
		if (start <= 0L) {
			message = message + "start timestamp have to be in a positive range; ";
		}
		if (stop <= 0L) {
			message = message + "stop timestamp have to be in a positive range; ";
		}
		if (stop <= start) {
			message = message + "stop timestamp should be bigger than the start timestamp; ";
		}
		// Empty only when all checks pass; e.g. start 0 and stop 0 fail all three rules, and all
		// three texts appear.
		if (message.length() > 1) {
			throw new IllegalArgumentException("Invalid timestamps " + message);
		}
	}

	static void validateRange(TimeRange range) {
		validate(range.getStart(), range.getEnd());
	}
}
