/*
 * A one-argument function object handed to SafeEvaluator.valueIfApiAtLeast; when invoked, it
 * returns the CQI table index of the CellSignalStrengthLte captured at construction, only
 * null-checking its LteSignalInfo argument. The Object overload casts and delegates for Function1
 * callers.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthLte;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LteCqiTableIndexLambda extends Lambda implements Function1 {
    final CellSignalStrengthLte lte;

    LteCqiTableIndexLambda(CellSignalStrengthLte cellSignalStrengthLte) {
        super(1);
        this.lte = cellSignalStrengthLte;
    }

    public final Integer invoke(LteSignalInfo lteSignalInfo) {
        Intrinsics.checkNotNullParameter(lteSignalInfo, "$this$getIfMinSdk");
        return this.lte.getCqiTableIndex();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((LteSignalInfo) o);
    }
}
