/*
 * Binds a settings layout: a RelativeLayout root with two buttons, a header panel, an info
 * container, three toggle views, an included toolbar, a title and a validated text view. inflate
 * inflates the layout and passes its root to bind. bind looks up all ten children in a fixed order
 * and wraps the header and toolbar in their own bindings. It calls the private constructor only
 * after every lookup succeeds, so each public field is non-null once the object exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.InfoToggleView;
import com.ixvoza.util.TextViewValidate;

public final class InfoSettingsBinding {
  private final RelativeLayout rootView;

  public final Button primaryButton;

  public final Button secondaryButton;

  public final TableHeaderBinding headerPanel;

  public final InfoToggleView secondToggle;

  public final LinearLayout infoContainer;

  public final TextViewValidate validatedText;

  public final InfoToggleView firstToggle;

  public final InfoToggleView thirdToggle;

  public final ToolbarBinding toolbar;

  public final TextView titleText;

  /**
   * The parameter order here differs from the lookup order in bind, and the call in bind must
   * follow this order. Swapping two views of the same type, such as two of the three toggles or
   * the two buttons, would still compile but bind the wrong view.
   */
  private InfoSettingsBinding(RelativeLayout rootView, Button primaryButton,
      Button secondaryButton, TableHeaderBinding headerPanel,
      InfoToggleView secondToggle, LinearLayout infoContainer,
      TextViewValidate validatedText, InfoToggleView firstToggle,
      InfoToggleView thirdToggle, ToolbarBinding toolbar,
      TextView titleText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.headerPanel = headerPanel;
    this.secondToggle = secondToggle;
    this.infoContainer = infoContainer;
    this.validatedText = validatedText;
    this.firstToggle = firstToggle;
    this.thirdToggle = thirdToggle;
    this.toolbar = toolbar;
    this.titleText = titleText;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent.
   */
  public static InfoSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static InfoSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards still takes layout params
    // from parent, while the layout root rather than the parent is returned. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(LayoutIds.infoSettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InfoSettingsBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    // The lookup order decides which ID is reported. For example, if both the primary button and
    // the title are absent, the message names the primaryButton resource, because the block is
    // left at the first miss.
    missingId: {
      id = ViewIds.primaryButton;
      Button primaryButton = (Button) ViewFinder.findChildById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.secondaryButton;
      Button secondaryButton = (Button) ViewFinder.findChildById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ViewIds.tableHeader;
      View headerPanel;
      headerPanel = ViewFinder.findChildById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      TableHeaderBinding binding_headerPanel = TableHeaderBinding.bind(headerPanel);

      id = ViewIds.infoContainer;
      LinearLayout infoContainer = (LinearLayout) ViewFinder.findChildById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = ViewIds.firstToggle;
      InfoToggleView firstToggle = (InfoToggleView) ViewFinder.findChildById(rootView, id);
      if (firstToggle == null) {
        break missingId;
      }

      id = ViewIds.secondToggle;
      InfoToggleView secondToggle = (InfoToggleView) ViewFinder.findChildById(rootView, id);
      if (secondToggle == null) {
        break missingId;
      }

      id = ViewIds.thirdToggle;
      InfoToggleView thirdToggle = (InfoToggleView) ViewFinder.findChildById(rootView, id);
      if (thirdToggle == null) {
        break missingId;
      }

      // The toolbar is found by the includedToolbar ID, and ToolbarBinding.bind then requires a
      // Toolbar with the toolbar ID inside it.
      id = ViewIds.includedToolbar;
      View toolbar;
      toolbar = ViewFinder.findChildById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = ViewIds.settingsTitle;
      TextView titleText = (TextView) ViewFinder.findChildById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.validatedText;
      TextViewValidate validatedText = (TextViewValidate) ViewFinder.findChildById(rootView, id);
      if (validatedText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, not the lookup order above:
      // secondToggle comes before infoContainer and validatedText, and firstToggle comes after
      // them.
      return new InfoSettingsBinding((RelativeLayout) rootView, primaryButton, secondaryButton, binding_headerPanel, secondToggle, infoContainer, validatedText, firstToggle, thirdToggle, binding_toolbar, titleText);
    }
    // At this point id still holds the ID of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
