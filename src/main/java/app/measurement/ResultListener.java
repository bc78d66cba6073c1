/*
 * Receives the outcome of a numbered request as a result code plus a Bundle.
 */
package app.measurement;

import android.os.Bundle;

public interface ResultListener {
    void onResult(int requestId, int resultCode, Bundle data);
}
