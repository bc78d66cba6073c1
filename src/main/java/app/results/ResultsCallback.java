/*
 * Actions a results screen asks of its presenter: delete, open or load results, and start a test
 * at a location.
 */
package app.results;

import android.location.Location;

import java.util.List;

import app.results.TestResult;

public interface ResultsCallback {

    void deleteResults(List result);

    void openResult(TestResult result);

    void loadResults(boolean includeHistory);

    void startTest(Location location, boolean fetch);

}
