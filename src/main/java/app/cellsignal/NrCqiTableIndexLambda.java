/*
 * A one-argument function object handed to SafeEvaluator.valueIfApiAtLeast; when invoked, it
 * returns the CSI CQI table index of the CellSignalStrengthNr captured at construction, only
 * null-checking its NrSignalInfo argument. The Object overload casts and delegates for Function1
 * callers.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthNr;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NrCqiTableIndexLambda extends Lambda implements Function1 {
    final CellSignalStrengthNr nr;

    NrCqiTableIndexLambda(CellSignalStrengthNr cellSignalStrengthNr) {
        super(1);
        this.nr = cellSignalStrengthNr;
    }

    public final Integer invoke(NrSignalInfo nrSignalInfo) {
        Intrinsics.checkNotNullParameter(nrSignalInfo, "$this$getIfMinSdk");
        return this.nr.getCsiCqiTableIndex();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((NrSignalInfo) o);
    }
}
