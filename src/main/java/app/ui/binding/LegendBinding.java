package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Binding for the legend included below a list. The root must be a LinearLayout.
 */
public final class LegendBinding {
    private final LinearLayout rootView;

    private LegendBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public static LegendBinding bind(View rootView) {
        return new LegendBinding((LinearLayout) rootView);
    }
}
