/*
 * Binds a layout whose SquareLayout root holds three image views. bind finds the images and casts
 * the root, building the object only when all three are found. There is no inflate method, so
 * callers pass a view that is already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.SquareLayout;

public final class SquareImagesBinding {
  private final SquareLayout rootView;

  public final ImageView firstImage;

  public final ImageView thirdImage;

  public final ImageView secondImage;

  /**
   * The images are taken as first, third, second, the same order bind finds them. All three are
   * ImageViews, so a swapped argument would compile and bind the wrong image.
   */
  private SquareImagesBinding(SquareLayout rootView, ImageView firstImage,
      ImageView thirdImage, ImageView secondImage) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.thirdImage = thirdImage;
    this.secondImage = secondImage;
  }

  public static SquareImagesBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds.firstImage;
      ImageView firstImage = (ImageView) ViewFinder.findChildById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = ViewIds.thirdImage;
      ImageView thirdImage = (ImageView) ViewFinder.findChildById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = ViewIds.secondImage;
      ImageView secondImage = (ImageView) ViewFinder.findChildById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a SquareLayout.
      return new SquareImagesBinding((SquareLayout) rootView, firstImage, thirdImage, secondImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
