/*
 * Parcelable value holding a result code and a zat account, written as a SafeParcel object with
 * field 1 for the code and field 2 for the account. AccountResponseCreator reads the same field
 * ids back, so the two must change together.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.zat;

public final class AccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountResponse> CREATOR = new AccountResponseCreator();
    final int resultCode;
    final zat account;

    AccountResponse(int resultCode, zat account) {
        this.resultCode = resultCode;
        this.account = account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.resultCode);
        // With writeNull false, a null account is left out entirely, and the creator then keeps
        // its default null.
        SafeParcelWriter.writeParcelable(parcel, 2, this.account, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
