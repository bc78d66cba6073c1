package app.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Reads colour state lists from styled attributes.
 */
public final class ColorStateLists {

    private ColorStateLists() {
    }

    /**
     * The colour state list at index of the attributes. A reference to a colour resource is
     * loaded through AppCompat, so a selector with theme attributes resolves against the
     * context's theme; a plain colour value is read from the array itself. Null when the
     * attribute is not set.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return attributes.getColorStateList(index);
    }
}
