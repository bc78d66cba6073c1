package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Built only by AuthIntentResultCreator, since the constructor is package-private.
 */
public final class AuthIntentResult extends a3.a_2 {
    public static final Parcelable.Creator<AuthIntentResult> CREATOR = new AuthIntentResultCreator();
    final int statusCode;

    private int resolution;
    private Intent data;

    AuthIntentResult(int statusCode, int resolution, Intent data) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.data = data;
    }

    /**
     * Writes statusCode, resolution and data as fields 1, 2 and 3. AuthIntentResultCreator reads
     * by these same numbers, so renumbering one side breaks the other.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int c = a3.c_2.a(out);
        a3.c_2.j(out, 1, this.statusCode);
        a3.c_2.j(out, 2, this.resolution);
        a3.c_2.n(out, 3, this.data, flags, false);
        a3.c_2.b(out, c);
    }
}
