/*
 * Parcelable value holding a status code, a resolution number and an optional Intent, written as
 * SafeParcel fields 1, 2 and 3 in that order. AuthIntentResultCreator decodes the same ids.
 */
package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AuthIntentResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthIntentResult> CREATOR = new AuthIntentResultCreator();
    final int statusCode;

    private int resolution;
    private Intent data;

    AuthIntentResult(int statusCode, int resolution, Intent data) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // c is the header position returned by beginObjectHeader; finishObjectHeader needs it to
        // record the object's length once all fields are written.
        int c = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.statusCode);
        SafeParcelWriter.writeInt(out, 2, this.resolution);
        // A null Intent is omitted because writeNull is false.
        SafeParcelWriter.writeParcelable(out, 3, this.data, flags, false);
        SafeParcelWriter.finishObjectHeader(out, c);
    }
}
