package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoza.app.common.view.BottomAlertView;

import app.res.LayoutIds;
import res.TestResult;
import viewutil.ViewFinder;

public final class BottomAlertBinding {
    private final FrameLayout rootFrame;

    public final BottomAlertView alertView;

    public final Button actionButton;

    public final TextView messageText;

    public final FrameLayout contentFrame;

    public final TextView titleText;

    public final TextView subtitleText;

    private BottomAlertBinding(FrameLayout rootFrame, BottomAlertView alertView, Button actionButton,
            TextView messageText, FrameLayout contentFrame, TextView titleText, TextView subtitleText) {
        this.rootFrame = rootFrame;
        this.alertView = alertView;
        this.actionButton = actionButton;
        this.messageText = messageText;
        this.contentFrame = contentFrame;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public FrameLayout getRoot() {
        return rootFrame;
    }

    /**
     * With no parent, the root element's layout parameters are not applied, and the view is not
     * attached.
     */
    public static BottomAlertBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BottomAlertBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is added to the parent before bind() runs. If a child is missing, the exception
        // is thrown with the view already attached.
        View root = inflater.inflate(LayoutIds.l, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a FrameLayout. It is cast only after the third lookup, so a missing
     * alertView, actionButton or messageText is reported before a wrong root type.
     */
    public static BottomAlertBinding bind(View rootView) {
        int id = TestResult.j;
        BottomAlertView alertView = (BottomAlertView) ViewFinder.findChildView(rootView, id);
        if (alertView != null) {
            id = TestResult.v;
            Button actionButton = (Button) ViewFinder.findChildView(rootView, id);
            if (actionButton != null) {
                id = TestResult.j1;
                TextView messageText = (TextView) ViewFinder.findChildView(rootView, id);
                if (messageText != null) {
                    // contentFrame is the root itself, so getRoot() and contentFrame return the
                    // same object.
                    FrameLayout contentFrame = (FrameLayout) rootView;
                    id = TestResult.t3;
                    TextView titleText = (TextView) ViewFinder.findChildView(rootView, id);
                    if (titleText != null) {
                        id = TestResult.A3;
                        TextView subtitleText = (TextView) ViewFinder.findChildView(rootView, id);
                        if (subtitleText != null) {
                            return new BottomAlertBinding(contentFrame, alertView, actionButton, messageText, contentFrame, titleText, subtitleText);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
