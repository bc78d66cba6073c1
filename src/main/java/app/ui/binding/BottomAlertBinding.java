/*
 * Binds the views of a bottom alert layout. inflate builds the tree from LayoutIds.l, and bind
 * collects five children plus the FrameLayout root. It fails with a NullPointerException that
 * names the first ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoza.app.common.view.BottomAlertView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class BottomAlertBinding {
    /**
     * The same object as contentFrame, because bind casts the root once and passes it for both
     * fields.
     */
    private final FrameLayout rootFrame;

    public final BottomAlertView bavBgRequestHint;

    public final Button actionButton;

    public final TextView headerCallLog;

    public final FrameLayout contentFrame;

    public final TextView textCallLog;

    public final TextView subtitleText;

    /**
     * Private, so only bind creates instances, after confirming that every view exists.
     */
    private BottomAlertBinding(FrameLayout rootFrame, BottomAlertView bavBgRequestHint, Button actionButton,
            TextView headerCallLog, FrameLayout contentFrame, TextView textCallLog, TextView subtitleText) {
        this.rootFrame = rootFrame;
        this.bavBgRequestHint = bavBgRequestHint;
        this.actionButton = actionButton;
        this.headerCallLog = headerCallLog;
        this.contentFrame = contentFrame;
        this.textCallLog = textCallLog;
        this.subtitleText = subtitleText;
    }

    public FrameLayout getRoot() {
        return rootFrame;
    }

    public static BottomAlertBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BottomAlertBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the layout's own root, which is
        // what bind must search. Attaching happens in the next step and needs a non-null parent.
        View root = inflater.inflate(LayoutIds.l, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a FrameLayout. It is cast only after the third lookup, so a missing
     * bavBgRequestHint, actionButton or headerCallLog is reported before a wrong root type.
     */
    public static BottomAlertBinding bind(View rootView) {
        int id = ViewIds.bavBgRequestHint;
        BottomAlertView bavBgRequestHint = (BottomAlertView) ViewFinder.findChildView(rootView, id);
        if (bavBgRequestHint != null) {
            // The button is looked up under ViewIds.btnNext and the subtitle under
            // ViewIds.tutorialIntro. Field names and ID names differ here, and renaming one side
            // does not rename the other.
            id = ViewIds.btnNext;
            Button actionButton = (Button) ViewFinder.findChildView(rootView, id);
            if (actionButton != null) {
                id = ViewIds.headerCallLog;
                TextView headerCallLog = (TextView) ViewFinder.findChildView(rootView, id);
                if (headerCallLog != null) {
                    FrameLayout contentFrame = (FrameLayout) rootView;
                    id = ViewIds.textCallLog;
                    TextView textCallLog = (TextView) ViewFinder.findChildView(rootView, id);
                    if (textCallLog != null) {
                        id = ViewIds.tutorialIntro;
                        TextView subtitleText = (TextView) ViewFinder.findChildView(rootView, id);
                        if (subtitleText != null) {
                            // contentFrame is passed twice, once as the root and once as the
                            // public field, so both refer to the view bind was given.
                            return new BottomAlertBinding(contentFrame, bavBgRequestHint, actionButton, headerCallLog, contentFrame, textCallLog, subtitleText);
                        }
                    }
                }
            }
        }
        // id holds the ID of the lookup that returned null. For example, if only the text view
        // under ViewIds.textCallLog is absent, id is that ID, and its resource name ends the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
