package signin;

import android.os.Parcel;
import android.os.Parcelable;

import z2.h0_2;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int flag = a3.b_2.v(in);

        int resultCodeValue = 0;
        w2.a_2 result = null;
        h0_2 resolvedAccount = null;

        int header;
        // Fields are matched by number, not by position. Absent fields leave resultCodeValue 0 and
        // the two objects null.
        while(in.dataPosition() < flag) {
            header = a3.b_2.o(in);
            switch(a3.b_2.i(header)) {
                case 1: {
                    resultCodeValue = a3.b_2.q(in, header);
                    break;
                }
                case 2: {
                    result = (w2.a_2)a3.b_2.c(in, header, w2.a_2.CREATOR);
                    break;
                }
                case 3: {
                    resolvedAccount = (h0_2)a3.b_2.c(in, header, h0_2.CREATOR);
                    break;
                }
                // Unrecognised field numbers land here, so extra fields from a newer sender do not
                // break decoding.
                default: {
                    a3.b_2.u(in, header);
                    break;
                }
            }
        }
        a3.b_2.h(in, flag);

        return new SignInResponse(resultCodeValue, result, resolvedAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}
