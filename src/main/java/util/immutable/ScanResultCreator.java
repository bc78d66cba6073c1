/*
 * Rebuilds a FileStore from a Parcel in safeparcel layout. The object header gives the position
 * where the object ends, and fields are read one header at a time until that position, each
 * dispatched on its field id. Fields missing from the parcel keep their starting values: zero,
 * null, or the empty list. Unknown ids are skipped, so a parcel with extra fields still reads.
 */
package util.immutable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import common.Feature;

public final class ScanResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int beginObjectHeader = safeparcel.ParcelReader.beginObjectHeader(parcel);
        int dataPosition;
        // Starts as the shared empty list, so a parcel without field 8 yields an empty feature
        // list rather than null.
        List list = ImmutableList.empty();
        String str = null;
        String str2 = null;
        String str3 = null;
        FileStore fileStore = null;
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        while (parcel.dataPosition() < beginObjectHeader) {
            dataPosition = safeparcel.ParcelReader.readFieldHeader(parcel);
            switch (safeparcel.ParcelReader.getFieldId(dataPosition)) {
                case 1:
                    i = safeparcel.ParcelReader.readInt(parcel, dataPosition);
                    break;
                case 2:
                    i2 = safeparcel.ParcelReader.readInt(parcel, dataPosition);
                    break;
                case 3:
                    str = safeparcel.ParcelReader.readString(parcel, dataPosition);
                    break;
                case 4:
                    str2 = safeparcel.ParcelReader.readString(parcel, dataPosition);
                    break;
                case 5:
                    i3 = safeparcel.ParcelReader.readInt(parcel, dataPosition);
                    break;
                case 6:
                    str3 = safeparcel.ParcelReader.readString(parcel, dataPosition);
                    break;
                case 7:
                    // Field 7 holds a nested FileStore, which stays null when absent.
                    fileStore = (FileStore) safeparcel.ParcelReader.readParcelable(parcel, dataPosition, FileStore.CREATOR);
                    break;
                case 8:
                    list = safeparcel.ParcelReader.readTypedList(parcel, dataPosition, Feature.CREATOR);
                    break;
                default:
                    safeparcel.ParcelReader.skipUnknownField(parcel, dataPosition);
                    break;
            }
        }
        safeparcel.ParcelReader.finishObjectHeader(parcel, beginObjectHeader);
        // The argument order differs from the field ids: field 6 is passed fifth and field 5
        // sixth.
        return new FileStore(i, i2, str, str2, str3, i3, list, fileStore);

    }

    @Override
    public final Object[] newArray(int size) {
        // Creates a FileStore array of the requested size, with every slot null.
        return new FileStore[size];
    }
}
