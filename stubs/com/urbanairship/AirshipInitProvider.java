// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Declared in the manifest so that it is created at app start, before any activity: it takes off
 * with the autopilot named in the manifest meta-data. It serves no data.
 */
public final class AirshipInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Autopilot.automaticTakeOff(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
