/*
 * Decodes a SignInResponse from a SafeParcel. validateObjectHeader gives the end offset, and the
 * loop reads field headers until the parcel position reaches it. Field 1 is the result code, field
 * 2 a ConnectionResult built by its CREATOR and field 3 a zav built by zav.CREATOR, while other
 * ids are skipped. Missing fields stay 0 or null.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.internal.zav;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int flag = SafeParcelReader.validateObjectHeader(in);

        int resultCodeValue = 0;
        ConnectionResult result = null;
        zav resolvedAccount = null;

        int header;
        while(in.dataPosition() < flag) {
            header = SafeParcelReader.readHeader(in);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    resultCodeValue = SafeParcelReader.readInt(in, header);
                    break;
                }
                case 2: {
                    result = (ConnectionResult)SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
                    break;
                }
                case 3: {
                    resolvedAccount = (zav)SafeParcelReader.createParcelable(in, header, zav.CREATOR);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
                }
            }
        }
        // Runs after the loop so that a field ending beyond the declared object length is reported
        // instead of ignored.
        SafeParcelReader.ensureAtEnd(in, flag);

        return new SignInResponse(resultCodeValue, result, resolvedAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}
