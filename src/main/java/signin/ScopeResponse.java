/*
 * Parcelable pair of a string list and a name, written as SafeParcel field 1 through
 * writeStringList and field 2 through writeString. Both writes pass false for writeNull, so a null
 * list or name is left out and ScopeResponseCreator rebuilds it as null.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class ScopeResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ScopeResponse> CREATOR = new ScopeResponseCreator();
    /**
     * Raw List handed to writeStringList, so it must hold only String elements.
     */
    private final List scopes;
    private final String name;

    public ScopeResponse(List scopes, String name) {
        this.scopes = scopes;
        this.name = name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int ignored) {
        int flag = SafeParcelWriter.beginObjectHeader(parcel);

        SafeParcelWriter.writeStringList(parcel, 1, this.scopes, false);
        SafeParcelWriter.writeString(parcel, 2, this.name, false);

        SafeParcelWriter.finishObjectHeader(parcel, flag);
    }
}
