package signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ScopeResponse extends a3.a_2 {
    public static final Parcelable.Creator<ScopeResponse> CREATOR = new ScopeResponseCreator();
    private final List scopes;
    private final String name;

    public ScopeResponse(List scopes, String name) {
        this.scopes = scopes;
        this.name = name;
    }

    /**
     * Field 1 is the scope list and field 2 the name. ScopeResponseCreator reads by these numbers.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int ignored) {
        int flag = a3.c_2.a(parcel);

        a3.c_2.p(parcel, 1, this.scopes, false);
        a3.c_2.o(parcel, 2, this.name, false);

        a3.c_2.b(parcel, flag);
    }
}
