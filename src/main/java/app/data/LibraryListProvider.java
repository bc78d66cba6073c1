/*
 * Delegates getLibraries to a LibraryList instance owned by each provider.
 */
package app.data;

import java.util.List;

public final class LibraryListProvider implements LibraryInfoProvider {
    private final LibraryList libraryFactory = new LibraryList();

    public List getLibraries() {
        return this.libraryFactory.getLibraries();
    }
}
