package app.datausage.ui;

// Basis-Presenter für die Fragmentansicht
public interface FragmentPresenter {
    /**
     * DataUsageFragment attaches in onStart and detaches in onStop.
     */
    void attach(DataUsageView view);  // Ansicht anbinden
    void detach();  // Ansicht lösen
}
