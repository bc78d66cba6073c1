/*
 * Screen side of the results presenter: shows results, a single result, feedback, errors and a
 * loading indicator.
 */
package app.results;

import java.util.List;

import app.results.TestResult;

public interface ResultsView {

    void showResults(List locations);

    void showResult(TestResult result);

    void showFeedback(List locations);

    void showError(FeedbackFetcher.FeedbackError error);

    void setLoading(boolean show);

}
