package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class AuthIntentResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a3.b_2.v(parcel);
        int statusCode = 0;
        Intent data = null;
        int resolution = 0;
        // Fields are matched by number, not position, so their order in the parcel is free. Any
        // field the parcel lacks keeps 0, or null for data.
        while(parcel.dataPosition() < end) {
            int header = a3.b_2.o(parcel);
            switch(a3.b_2.i(header)) {
                case 1: {
                    statusCode = a3.b_2.q(parcel, header);
                    break;
                }
                case 2: {
                    resolution = a3.b_2.q(parcel, header);
                    break;
                }
                case 3: {
                    data = (Intent)a3.b_2.c(parcel, header, Intent.CREATOR);
                    break;
                }
                // Field numbers other than 1 to 3 land here, so a newer sender can add fields
                // without breaking this reader.
                default: {
                    a3.b_2.u(parcel, header);
                }
            }
        }
        a3.b_2.h(parcel, end);
        return new AuthIntentResult(statusCode, resolution, data);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthIntentResult[size];
    }
}
