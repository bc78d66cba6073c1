/*
 * Declares where the listed libraries come from, plus a shared Companion whose createLicense
 * builds an Apache 2.0 LibraryLicense for a given library name.
 */
package app.data;

import app.stats.LibraryLicense;

import java.util.List;

public interface LibraryInfoProvider {

    /**
     * The libraries to list, in display order.
     */
    List getLibraries();

    public static final class Companion {
        private Companion() {
        }
        public final LibraryLicense createLicense(String libraryName) {
            return new LibraryLicense(libraryName, LibraryLicense.LicenseType.APACHE2_0, null, 4, null);
        }
    }

    Companion Companion = new Companion();
}
