/*
 * Contract for binding a presenter to a UsageView and releasing it.
 */
package app.datausage.ui;

public interface UsagePresenter {
    void attach(UsageView view);
    void detach();
}
