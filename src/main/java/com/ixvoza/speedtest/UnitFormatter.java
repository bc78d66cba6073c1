/*
 * Delegating formatter that turns an integer speed into a FormattedValue through a swappable
 * SpeedFormatter, starting with ShortSpeedFormatter.INSTANCE. FormattedValue is an immutable pair
 * of display text and an int unit, compared by value.
 */
package com.ixvoza.speedtest;

public final class UnitFormatter {

    public static final class FormattedValue {
        private final String value;
        /**
         * An int identifier rather than text; AbstractValueFormatter fills it from
         * StringResources.speedUnit.
         */
        private final int unit;

        public FormattedValue(String str, int i) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "value");
            this.value = str;
            this.unit = i;
        }

        public final int getUnit() {
            return this.unit;
        }

        public final String getValue() {
            return this.value;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FormattedValue)) {
                return false;
            }
            FormattedValue formattedValue = (FormattedValue) obj;
            // Both the text and the unit must match, and hashCode combines the same two fields.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.value, formattedValue.value) && this.unit == formattedValue.unit) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return (this.value.hashCode() * 31) + Integer.hashCode(this.unit);
        }

        public String toString() {
            return "ValueWithUnit(value=" + this.value + ", unit=" + this.unit + ")";
        }
    }

    private SpeedFormatter formatter = ShortSpeedFormatter.INSTANCE;

    public final FormattedValue format(int i) {
        return this.formatter.format(i);
    }

    /**
     * Null is rejected so that format never dereferences a missing formatter; the change applies
     * to every later format call.
     */
    public final void setFormatter(SpeedFormatter speedFormatter) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(speedFormatter, "<set-?>");
        this.formatter = speedFormatter;
    }
}
