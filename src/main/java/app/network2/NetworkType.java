/*
 * Access-type categories with integer codes; OUT_OF_SERVICE uses -1, and ConnectionSetups compares
 * against WIFI to choose a record's network type.
 */
package app.network2;

public enum NetworkType {
    OUT_OF_SERVICE(-1),
    WIFI(0),
    MOBILE(1),
    UNKNOWN(2);

    private static final kotlin.enums.EnumEntries<NetworkType> codeLookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int code;

    NetworkType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
