package com.tm.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class ByteCountFormatter {

	public static enum FormatStyle {
		INTEGER,
		DECIMAL
	}

	/**
	 * Units of byte measurement for display.
	 */
	public static enum ByteUnit {
		B,
		KB,
		MB,
		GB;
	}

	/**
	 * Formatter for displaying decimal values.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("#####.##",
		new DecimalFormatSymbols(Locale.US));

	/**
	 * Formatter to display integer values.
	 */
	private static DecimalFormat integerFormat = new DecimalFormat("###",
		new DecimalFormatSymbols(Locale.US));

	/**
	 * Formatter for values < 10.
	 */
	private static DecimalFormat shortFormat = new DecimalFormat("##.#",
		new DecimalFormatSymbols(Locale.US));

	/**
	 * Formats the byte count in the largest fitting unit, depending on the style.
	 *
	 * @return Displayable version of the byte count.
	 */
	public static String formatBytes(double bytes, FormatStyle format) {
		ByteUnit unit;
		double value;
		// Thresholds use the magnitude, so negative counts pick the same unit and keep their sign
		// in value.
		double absValue = Math.abs(bytes);

		if (absValue < 1024) { // < 1KB
			value = bytes;
			unit = ByteUnit.B;
		} else if (absValue < 1024 * 1024) { // < 1MB (1KB*1KB)
			value = bytes / 1024d;
			unit = ByteUnit.KB;
		} else if (absValue < 1024 * 1024 * 1024) { // < 1GB (1KB*1KB*1KB)
			value = bytes / (1024d * 1024);

			unit = ByteUnit.MB;
		} else { // >= 1GB
			value = bytes / (1024d * 1024 * 1024);
			unit = ByteUnit.GB;
		}

		String formatted;
		if (format == FormatStyle.DECIMAL) {
			formatted = decimalFormat.format(value);
		} else {
			// In INTEGER style, KB, MB and GB values below 10 keep one decimal, so 1536 bytes
			// gives "1.5 KB". Bytes are always whole: 1000 gives "1000 B".
			if (unit != ByteUnit.B && value < 10) {
				formatted = shortFormat.format(value);
			} else {
				formatted = integerFormat.format(value);
			}
		}
		StringBuilder sb = new StringBuilder();
		return sb.append(formatted).append(" ").append(unit.name()).toString();
	}
}
