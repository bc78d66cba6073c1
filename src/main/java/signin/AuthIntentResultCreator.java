/*
 * Decodes an AuthIntentResult by walking field headers between the object header and the end
 * offset it reports. Field 1 fills statusCode, 2 fills resolution and 3 fills data through
 * Intent.CREATOR, and any other id is skipped. Because lookup is by id, fields may arrive in any
 * order, and a missing field leaves 0 or null.
 */
package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthIntentResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int statusCode = 0;
        Intent data = null;
        int resolution = 0;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    resolution = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 3: {
                    data = (Intent)SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Rejects a parcel whose fields ran past the declared object length.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthIntentResult(statusCode, resolution, data);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthIntentResult[size];
    }
}
