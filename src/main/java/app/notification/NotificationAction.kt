/*
 * Carries a notification action type and its string argument between Android components by
 * flattening both into a Parcel. The secondary constructor reads the fields back in the order
 * writeToParcel wrote them, and CREATOR hands that constructor to the framework.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

class NotificationAction(val actionType: NotificationTypes, val action: String) : Parcelable {

    enum class NotificationTypes(val value: String) {
        OPEN_URL("url"), OPEN_APP("app"), SEND_MAIL("mail"), NONE("");

        companion object {
            // Case-insensitive lookup by value, NONE when nothing matches
            fun find(name: String): NotificationTypes {
                enumValues<NotificationTypes>().forEach {
                    if (name.equals(it.value, true)) {
                        return it
                    }
                }
                return NONE
            }
        }
    }

    /**
     * Reads must mirror writeToParcel: the type first, cast back from readValue, then the string,
     * where a null string becomes an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(NotificationTypes::class.java.classLoader) as NotificationTypes,
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Enums are Serializable, so writeValue stores the type as a serialized value, which the
        // constructor casts back.
        dest.writeValue(actionType)
        dest.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationAction> {
        override fun createFromParcel(parcel: Parcel): NotificationAction {
            return NotificationAction(parcel)
        }

        override fun newArray(size: Int): Array<NotificationAction?> {
            return arrayOfNulls(size)
        }
    }
}
