/*
 * Base class for speed formatters that divide an integer reading by a fixed divisor, render the
 * quotient with a DecimalFormat pattern and pair it with the speed unit. The public constructors
 * fill in defaults and delegate to the private one, which sets the only state.
 */
package com.ixvoza.speedtest;

import java.text.DecimalFormat;

import app.res.StringResources;

public abstract class AbstractValueFormatter implements SpeedFormatter {
    private final double divisor;
    private final DecimalFormat decimalFormat;

    /**
     * The marker is ignored and both values pass straight through, so no default is applied.
     */
    public AbstractValueFormatter(String str, double d, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(str, d);
    }

    /**
     * The divisor keeps its default of 1000.
     */
    public AbstractValueFormatter(String str) {
        this(str, 0.0d, 2, null);
    }

    private AbstractValueFormatter(String str, double d) {
        this.divisor = d;
        this.decimalFormat = new DecimalFormat(str);
    }

    @Override
    public UnitFormatter.FormattedValue format(int i) {
        // The division is done in double so fractions survive; with divisor 1000, a reading of
        // 2500 becomes 2.5 before the pattern rounds it.
        String format = this.decimalFormat.format(((double) i) / this.divisor);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return new UnitFormatter.FormattedValue(format, StringResources.speedUnit);
    }

    public AbstractValueFormatter(String str, double d, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 of i replaces the pattern with an empty one and bit 2 replaces the divisor with
        // 1000; for example, i = 2 keeps str and uses 1000.
        this((i & 1) != 0 ? "" : str, (i & 2) != 0 ? 1000.0d : d);
    }
}
