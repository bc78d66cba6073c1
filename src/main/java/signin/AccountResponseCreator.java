/*
 * Rebuilds an AccountResponse from a SafeParcel. It reads the object header to find where the
 * object ends, then reads field headers until that position, storing field 1 as resultCode and
 * field 2 as account. Fields that never appear keep 0 and null, and unknown field ids are skipped.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.internal.zat;

public final class AccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int resultCode = 0;
        zat account = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    resultCode = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    account = (zat)SafeParcelReader.createParcelable(parcel, header, zat.CREATOR);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Checks that reading stopped exactly at the end offset; a field that overran it makes
        // this fail instead of returning a partial object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountResponse(resultCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountResponse[size];
    }
}
