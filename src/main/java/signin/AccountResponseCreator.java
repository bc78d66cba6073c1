package signin;

import android.os.Parcel;
import android.os.Parcelable;

import z2.f0_2;

public final class AccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a3.b_2.v(parcel);
        int resultCode = 0;
        f0_2 account = null;
        // Order in the parcel is free because fields are matched by number. A missing field leaves
        // resultCode at 0 or account null.
        while(parcel.dataPosition() < end) {
            int header = a3.b_2.o(parcel);
            switch(a3.b_2.i(header)) {
                case 1: {
                    resultCode = a3.b_2.q(parcel, header);
                    break;
                }
                case 2: {
                    account = (f0_2)a3.b_2.c(parcel, header, f0_2.CREATOR);
                    break;
                }
                default: {
                    a3.b_2.u(parcel, header);
                }
            }
        }
        a3.b_2.h(parcel, end);
        return new AccountResponse(resultCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountResponse[size];
    }
}
