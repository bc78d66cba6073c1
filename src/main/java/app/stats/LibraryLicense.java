package app.stats;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One third-party library shown in the open-source licenses list: its name, its license type and
 * the name of the license text file (asset under licenses/), which defaults to the type's file.
 */
public final class LibraryLicense {
    private final String libraryName;
    private final LicenseType licenseType;
    private final String licenseText;

    public enum LicenseType {
        APACHE2_0("apache2_0.txt");

        private final String fileName;

        LicenseType(String fileName) {
            this.fileName = fileName;
        }

        public final String getFileName() {
            return this.fileName;
        }
    }

    public LibraryLicense(String libraryName, LicenseType licenseType, String licenseText) {
        this.libraryName = libraryName;
        this.licenseType = licenseType;
        this.licenseText = licenseText;
    }

    /**
     * Default-argument form: bit 4 of the mask takes the license text file from the license type.
     */
    public LibraryLicense(String libraryName, LicenseType licenseType, String licenseText, int mask, DefaultConstructorMarker marker) {
        this(libraryName, licenseType, (mask & 4) != 0 ? licenseType.getFileName() : licenseText);
    }

    public final String getLibraryName() {
        return this.libraryName;
    }

    public final LicenseType getLicenseType() {
        return this.licenseType;
    }

    public final String getLicenseText() {
        return this.licenseText;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LibraryLicense)) {
            return false;
        }
        LibraryLicense that = (LibraryLicense) other;
        return java.util.Objects.equals(this.libraryName, that.libraryName) && this.licenseType == that.licenseType && java.util.Objects.equals(this.licenseText, that.licenseText);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.libraryName, this.licenseType, this.licenseText);
    }

    @Override
    public String toString() {
        return "LibraryLicense(libraryName=" + this.libraryName + ", licenseType=" + this.licenseType + ", licenseText=" + this.licenseText + ")";
    }
}
