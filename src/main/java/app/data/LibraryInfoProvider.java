package app.data;

import app.stats.LibraryLicense;

public interface LibraryInfoProvider {

    public static final class LibraryInfoFactory {
        static final LibraryInfoFactory INSTANCE = new LibraryInfoFactory();
        private LibraryInfoFactory() {
        }
        /**
         * Every license created here is Apache 2.0, whatever the library name passed in.
         */
        public final LibraryLicense createLicense(String libraryName) {
            return new LibraryLicense(libraryName, LibraryLicense.LicenseType.APACHE2_0, null, 4, null);
        }
    }

    LibraryInfoFactory factory = LibraryInfoFactory.INSTANCE;
}
