package signin;

import android.os.Parcel;
import android.os.Parcelable;

import z2.f0_2;

public final class AccountResponse extends a3.a_2 {
    public static final Parcelable.Creator<AccountResponse> CREATOR = new AccountResponseCreator();
    final int resultCode;
    final f0_2 account;

    AccountResponse(int resultCode, f0_2 account) {
        this.resultCode = resultCode;
        this.account = account;
    }

    /**
     * resultCode is field 1 and account field 2. AccountResponseCreator decodes by these numbers,
     * so both sides must change together.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = a3.c_2.a(parcel);
        a3.c_2.j(parcel, 1, this.resultCode);
        a3.c_2.n(parcel, 2, this.account, flags, false);
        a3.c_2.b(parcel, header);
    }
}
