/*
 * Supplies the third-party libraries the app credits. It implements LibraryInfoProvider by
 * building one entry per name through createLicense on the interface's Companion.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public final class LibraryList implements LibraryInfoProvider {

    @Override
    public List getLibraries() {
        // A new list is built on every call, so a caller can change it without affecting later
        // calls; it holds fifteen entries in the order added.
        final ArrayList libraries = new ArrayList<>();
        final LibraryInfoProvider.Companion factory = LibraryInfoProvider.Companion;

        libraries.add(factory.createLicense("AndroidX Appcompat Library"));
        libraries.add(factory.createLicense("AndroidX Support Library"));
        libraries.add(factory.createLicense("AndroidX RecyclerView library"));
        libraries.add(factory.createLicense("AndroidX Percent Layout"));
        libraries.add(factory.createLicense("AndroidX Constraint Layout"));
        libraries.add(factory.createLicense("Material Components for Android"));
        libraries.add(factory.createLicense("Picasso"));
        libraries.add(factory.createLicense("MPAndroidChart"));
        libraries.add(factory.createLicense("Leakcanary"));
        libraries.add(factory.createLicense("libphonenumber"));
        libraries.add(factory.createLicense("Apache Commons Validator"));
        libraries.add(factory.createLicense("GSON"));
        libraries.add(factory.createLicense("Lottie"));
        libraries.add(factory.createLicense("Markwon"));
        libraries.add(factory.createLicense("Timber"));

        return libraries;
    }
}
