/*
 * Reads a ScopeResponse back from a SafeParcel by looping over field headers up to the end offset
 * from validateObjectHeader. Field 1 becomes an ArrayList of strings, field 2 becomes the name,
 * and unknown ids are skipped. Absent fields stay null.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ScopeResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // flag holds this object's end offset, and both the loop and ensureAtEnd compare against
        // it.
        int flag = SafeParcelReader.validateObjectHeader(in);

        ArrayList list = null;
        String name = null;
        int header;
        while(in.dataPosition() < flag) {
            header = SafeParcelReader.readHeader(in);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1: {
                    list = SafeParcelReader.createStringList(in, header);
                    break;
                }
                case 2: {
                    name = SafeParcelReader.createString(in, header);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
                }
            }
        }
        SafeParcelReader.ensureAtEnd(in, flag);
        return new ScopeResponse(list, name);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ScopeResponse[size];
    }
}
