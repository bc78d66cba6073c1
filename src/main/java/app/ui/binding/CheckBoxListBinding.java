/*
 * Checks that a FrameLayout holds one action Button and nine CheckBoxes, then keeps them in an
 * object whose fields cannot change. A caller either passes an existing hierarchy to bind, or
 * calls inflate, which builds the checkBoxList layout first. inflate always ends in bind, so both
 * paths run the same presence checks and throw the same NullPointerException when a child is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class CheckBoxListBinding {
    private final FrameLayout root;

    public final Button actionButton;
    public final CheckBox checkbox2g;
    public final CheckBox checkbox3g;
    public final CheckBox checkbox4g;
    public final CheckBox checkbox5g;
    public final CheckBox checkboxAllNetworks;
    public final CheckBox checkboxAllTests;
    public final CheckBox checkboxForeignTests;
    public final CheckBox checkboxMyTests;
    public final CheckBox checkboxWifi;

    /**
     * The arguments arrive in lookup order, optionBox1 to optionBox9, and land in the checkbox
     * fields by position. For example, the view found at ViewIds.optionBox5 becomes
     * checkboxAllNetworks. All nine share the CheckBox type, so reordering the parameters would
     * still compile but swap which view each field holds.
     */
    private CheckBoxListBinding(FrameLayout root, Button actionButton, CheckBox optionBox1,
            CheckBox optionBox2, CheckBox optionBox3, CheckBox optionBox4, CheckBox optionBox5,
            CheckBox optionBox6, CheckBox optionBox7, CheckBox optionBox8, CheckBox optionBox9) {
        this.root = root;
        this.actionButton = actionButton;
        this.checkbox2g = optionBox1;
        this.checkbox3g = optionBox2;
        this.checkbox4g = optionBox3;
        this.checkbox5g = optionBox4;
        this.checkboxAllNetworks = optionBox5;
        this.checkboxAllTests = optionBox6;
        this.checkboxForeignTests = optionBox7;
        this.checkboxMyTests = optionBox8;
        this.checkboxWifi = optionBox9;
    }

    /**
     * Ten lookups run one after another, and id is set before each one, so when a search returns
     * null the exception text names that ID. Example: the action button and optionBox1 to
     * optionBox3 are found, but optionBox4 is missing. id is then ViewIds.optionBox4, the message
     * ends with its resource name, and optionBox5 to optionBox9 are never searched.
     */
    public static CheckBoxListBinding bind(View view) {
        int id = ViewIds.checkBoxActionButton;
        Button actionButton = (Button) ViewFinder.findChildViewById(view, id);
        if (actionButton != null) {
            id = ViewIds.optionBox1;
            CheckBox optionBox1 = (CheckBox) ViewFinder.findChildViewById(view, id);
            if (optionBox1 != null) {
                id = ViewIds.optionBox2;
                CheckBox optionBox2 = (CheckBox) ViewFinder.findChildViewById(view, id);
                if (optionBox2 != null) {
                    id = ViewIds.optionBox3;
                    CheckBox optionBox3 = (CheckBox) ViewFinder.findChildViewById(view, id);
                    if (optionBox3 != null) {
                        id = ViewIds.optionBox4;
                        CheckBox optionBox4 = (CheckBox) ViewFinder.findChildViewById(view, id);
                        if (optionBox4 != null) {
                            id = ViewIds.optionBox5;
                            CheckBox optionBox5 = (CheckBox) ViewFinder.findChildViewById(view, id);
                            if (optionBox5 != null) {
                                id = ViewIds.optionBox6;
                                CheckBox optionBox6 = (CheckBox) ViewFinder.findChildViewById(view, id);
                                if (optionBox6 != null) {
                                    id = ViewIds.optionBox7;
                                    CheckBox optionBox7 = (CheckBox) ViewFinder.findChildViewById(view, id);
                                    if (optionBox7 != null) {
                                        id = ViewIds.optionBox8;
                                        CheckBox optionBox8 = (CheckBox) ViewFinder.findChildViewById(view, id);
                                        if (optionBox8 != null) {
                                            id = ViewIds.optionBox9;
                                            CheckBox optionBox9 = (CheckBox) ViewFinder.findChildViewById(view, id);
                                            if (optionBox9 != null) {
                                                // The root is cast to FrameLayout only after all ten
                                                // children are found. A root of another type
                                                // therefore shows up as a ClassCastException, not as
                                                // the missing-view error.
                                                return new CheckBoxListBinding((FrameLayout) view, actionButton, optionBox1, optionBox2, optionBox3,
                                                        optionBox4, optionBox5, optionBox6, optionBox7, optionBox8, optionBox9);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CheckBoxListBinding inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // Giving the container while passing false lets the inflater build layout params from it
        // without adding the view. The manual addView below attaches the view only when asked, and
        // a true attachToRoot needs a non-null container.
        View view = inflater.inflate(LayoutIds.checkBoxList, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }
}
