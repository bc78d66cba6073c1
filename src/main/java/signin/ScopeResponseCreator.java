package signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ScopeResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int flag = a3.b_2.v(in);

        ArrayList list = null;
        String name = null;
        int header;
        // Fields are matched by number. A parcel lacking field 1 or 2 yields a ScopeResponse
        // holding null for that value.
        while(in.dataPosition() < flag) {
            header = a3.b_2.o(in);
            switch(a3.b_2.i(header)) {
                case 1: {
                    list = a3.b_2.e(in, header);
                    break;
                }
                case 2: {
                    name = a3.b_2.d(in, header);
                    break;
                }
                // Any other field number lands here rather than stopping the read.
                default: {
                    a3.b_2.u(in, header);
                    break;
                }
            }
        }
        a3.b_2.h(in, flag);
        return new ScopeResponse(list, name);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ScopeResponse[size];
    }
}
