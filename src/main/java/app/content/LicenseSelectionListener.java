package app.content;

import androidx.annotation.NonNull;

import app.stats.LibraryLicense;

/**
 * The host activity of OpenSourceLicensesFragment must implement this, or attaching fails.
 */
public interface LicenseSelectionListener {

    /**
     * Called whenever a particular license item from the list has been selected by the user.
     * @param entry corresponding license
     */
    void onLicenseSelected(@NonNull LibraryLicense entry);
}
