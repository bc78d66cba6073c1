/*
 * Models a shape outline as four corner treatments, four corner sizes and four edge treatments,
 * built either in code or from theme attributes. Attribute loading runs from an AttributeSet to
 * its shapeAppearance and overlay style ids. It then goes through themed contexts into per-corner
 * family and size values, which a Builder turns into treatments. Models come from Builder.build or
 * the no-argument constructor. The with and transform methods return new models through toBuilder
 * and leave the receiver's fields unchanged.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import app.resources.StyleableIds;

/**
 * Describes a shape by four {@link CornerTreatment}s, four {@link CornerSize}s and four {@link
 * EdgeTreatment}s.
 */
public class ShapeModel {

  /** A functional interface to transform corner sizes. */
  public interface CornerSizeFunction {
    /**
     * transformCornerSizes passes in each corner's current size in turn; the returned size is
     * stored for that corner.
     */
    CornerSize transform(CornerSize size);
  }

  /**
   * Resolves to half of whichever bounds dimension RelativeCornerSize measures against.
   */
  public static final CornerSize HALF_SIZE = new RelativeCornerSize(0.5f);

  public static Builder builder() {
    return new Builder();
  }

  /** Creates a shape builder from a shape style. */
  public static Builder builderFromStyle(Context context, int styleResId, int defaultStyleResId) {
    // A 0 px default means any corner with no size attribute in either style gets
    // AbsoluteCornerSize(0).
    int defaultCornerSize = 0;
    return builderFromStyleWithDefaultSize(
        context, styleResId, defaultStyleResId, defaultCornerSize);
  }

  /** Creates a shape builder from a shape style and a default corner size. */
  private static Builder builderFromStyleWithDefaultSize(
      Context context, int styleResId, int defaultStyleResId, int defaultCornerSize) {
    return builderFromStyleAttributes(
        context, styleResId, defaultStyleResId, new AbsoluteCornerSize(defaultCornerSize));
  }

  private static Builder builderFromStyleAttributes(
      Context context, int styleResId, int defaultStyleResId, CornerSize defaultCornerSize) {
    // The overlay theme is wrapped over the base style, so attributes it sets take precedence over
    // the same attributes in styleResId; 0 means no overlay.
    Context styledContext = new ContextThemeWrapper(context, styleResId);
    if (defaultStyleResId != 0) {
      styledContext = new ContextThemeWrapper(styledContext, defaultStyleResId);
    }
    // Values are resolved from the wrapped theme rather than from a view's AttributeSet.
    TypedArray a = styledContext.obtainStyledAttributes(StyleableIds.ShapeAppearance);
    try {
      // Each per-corner family falls back to the shared cornerFamily, which itself defaults to 0;
      // ShapeUtils.createCornerTreatment later maps the int to a treatment.
      int defaultCornerFamily = a.getInt(StyleableIds.ShapeAppearance_cornerFamily, 0);
      int topLeftCornerFamily =
          a.getInt(StyleableIds.ShapeAppearance_cornerFamilyTopLeft, defaultCornerFamily);
      int topRightCornerFamily =
          a.getInt(StyleableIds.ShapeAppearance_cornerFamilyTopRight, defaultCornerFamily);
      int bottomLeftCornerFamily =
          a.getInt(StyleableIds.ShapeAppearance_cornerFamilyBottomLeft, defaultCornerFamily);
      int bottomRightCornerFamily =
          a.getInt(StyleableIds.ShapeAppearance_cornerFamilyBottomRight, defaultCornerFamily);
      // Sizes cascade the same way: per-corner attribute first, then cornerSize, then the caller's
      // default. Example: cornerSize=8dp with only cornerSizeTopLeft=50% gives top-left
      // RelativeCornerSize(0.5) and 8dp in pixels for the other three.
      CornerSize cornerSize =
          readCornerSize(
              a, StyleableIds.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize topLeftCornerSize =
          readCornerSize(
              a, StyleableIds.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize topRightCornerSize =
          readCornerSize(
              a, StyleableIds.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize bottomLeftCornerSize =
          readCornerSize(
              a, StyleableIds.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
      CornerSize bottomEndCornerSize =
          readCornerSize(
              a, StyleableIds.ShapeAppearance_cornerSizeBottomRight, cornerSize);

      // The int setters build the treatment first and set the size after it, so the size read here
      // replaces any size getCornerSizeValue took from the treatment.
      return new Builder()
          .setTopLeftCorner(topLeftCornerFamily, topLeftCornerSize)
          .setTopRightCorner(topRightCornerFamily, topRightCornerSize)
          .setBottomLeftCorner(bottomLeftCornerFamily, bottomLeftCornerSize)
          .setBottomRightCorner(bottomRightCornerFamily, bottomEndCornerSize);
    } finally {
      // recycle runs in finally, so the TypedArray is released even when reading throws.
      a.recycle();
    }
  }

  /** Create a shape builder from attribute set, related style and a default style resources. */
  public static Builder builderFromAttributeSet(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Every corner size left unset by the styles defaults to 0 px.
    return builderFromAttributeSetWithDefaultSize(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  /** Creates a shape builder from an AttributeSet and a default corner size. */
  public static Builder builderFromAttributeSetWithDefaultSize(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
    return builderFromAttributes(
        context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  /** Creates a shape builder from an AttributeSet and a default corner size. */
  public static Builder builderFromAttributes(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      CornerSize defaultCornerSize) {
    // Only the two style references are read here; builderFromStyleAttributes resolves their
    // contents.
    TypedArray a =
        context.obtainStyledAttributes(attrs, StyleableIds.ShapeAttributes, defStyleAttr, defStyleRes);
    // An absent attribute yields 0; for the overlay, builderFromStyleAttributes treats 0 as no
    // overlay.
    int shapeAppearanceResId = a.getResourceId(StyleableIds.ShapeAttributes_shapeAppearance, 0);
    int shapeAppearanceOverlayResId =
        a.getResourceId(StyleableIds.ShapeAttributes_shapeAppearanceOverlay, 0);
    // Recycled before the next styled read, since the two ids are all that is needed from it.
    a.recycle();
    return builderFromStyleAttributes(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /*package*/ CornerTreatment topLeftCorner;
  /*package*/ CornerTreatment topRightCorner;
  /*package*/ CornerTreatment bottomLeftCorner;
  /*package*/ CornerTreatment bottomRightCorner;

  /*package*/ CornerSize topLeftSize;
  /*package*/ CornerSize topRightSize;
  /*package*/ CornerSize bottomLeftSize;
  /*package*/ CornerSize bottomRightSize;

  /*package*/ EdgeTreatment topEdge;
  /*package*/ EdgeTreatment rightEdge;
  /*package*/ EdgeTreatment bottomEdge;
  /*package*/ EdgeTreatment leftEdge;

  private static CornerSize readCornerSize(TypedArray a, int index, CornerSize defaultValue) {
    // peekValue returns null when the attribute is unset, so the caller's default is kept.
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    }
    // A dimension becomes an absolute pixel size for the current display metrics, so 8dp at
    // density 2.0 gives AbsoluteCornerSize(16). A fraction such as 50% becomes a relative size,
    // since getFraction(1, 1) yields 0.5.
    if (value.type == TypedValue.TYPE_DIMENSION) {
      return new AbsoluteCornerSize(
          TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    }
    // Any other value type, such as an integer or a string, also falls back to the default.
    return defaultValue;
  }

  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  public CornerSize getBottomRightSize() {
    return bottomRightSize;
  }

  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  public CornerSize getBottomLeftSize() {
    return bottomLeftSize;
  }

  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  public CornerSize getTopLeftSize() {
    return topLeftSize;
  }

  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  public CornerSize getTopRightSize() {
    return topRightSize;
  }

  /**
   * True only when all four edges are exactly EdgeTreatment (not a subclass), all four corners are
   * rounded, and all four sizes resolve to the same value. Relative sizes are resolved against
   * these bounds, so the answer can change with the bounds.
   */
  public boolean isRoundRect(RectF bounds) {
    boolean hasDefaultEdges =
        leftEdge.getClass().equals(EdgeTreatment.class)
            && rightEdge.getClass().equals(EdgeTreatment.class)
            && topEdge.getClass().equals(EdgeTreatment.class)
            && bottomEdge.getClass().equals(EdgeTreatment.class);

    // Uses exact float equality against the top-left size. Example: three 8 px absolute corners
    // plus one RelativeCornerSize(0.5) qualify only on bounds where the measured dimension is 16.
    float topLeftCornerResize = topLeftSize.getCornerSize(bounds);
    boolean isFixedSize =
            topRightSize.getCornerSize(bounds) == topLeftCornerResize
                  && bottomRightSize.getCornerSize(bounds) == topLeftCornerResize
                  && bottomLeftSize.getCornerSize(bounds) == topLeftCornerResize;
    boolean allCornersAreRounded =
        (topLeftCorner instanceof RoundedCornerTreatment)
            && (topRightCorner instanceof RoundedCornerTreatment)
            && (bottomLeftCorner instanceof RoundedCornerTreatment)
            && (bottomRightCorner instanceof RoundedCornerTreatment);

    return hasDefaultEdges && isFixedSize && allCornersAreRounded;
  }

  /** Returns a builder initialized with the values of this {@link ShapeModel}. */
  public Builder toBuilder() {
    // The builder gets this model's treatment, size and edge references, so the new model shares
    // those objects with this one.
    return new Builder(this);
  }

  /** Applies a single corner size to all corners of the {@link ShapeModel}. */
  public ShapeModel withCornerSize(float cornerSize) {
    // Every corner becomes the same absolute size; treatments and edges are carried over
    // unchanged.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /** Applies a single corner size to all corners of the {@link ShapeModel}. */
  public ShapeModel withCornerSizes(CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /** Applies a {@link CornerSizeFunction} to all corners of the {@link ShapeModel}. */
  public ShapeModel transformCornerSizes(CornerSizeFunction sizeFunction) {
    // The function runs once per corner in top-left, top-right, bottom-right, bottom-left order;
    // treatments and edges are kept.
    return toBuilder()
        .setTopLeftSize(sizeFunction.transform(getTopLeftSize()))
        .setTopRightSize(sizeFunction.transform(getTopRightSize()))
        .setBottomRightSize(sizeFunction.transform(getBottomRightSize()))
        .setBottomLeftSize(sizeFunction.transform(getBottomLeftSize())).build();
  }

  /**
   * A builder class for creating custom shapes.
   */
  public static final class Builder {

    private CornerTreatment topLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    private CornerTreatment topRightCorner = ShapeUtils.createDefaultCornerTreatment();
    private CornerTreatment bottomLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    private CornerTreatment bottomRightCorner = ShapeUtils.createDefaultCornerTreatment();

    private CornerSize topLeftSize = new AbsoluteCornerSize(0);
    private CornerSize topRightSize = new AbsoluteCornerSize(0);
    private CornerSize bottomLeftSize = new AbsoluteCornerSize(0);
    private CornerSize bottomRightSize = new AbsoluteCornerSize(0);

    /**
     * This builder has no edge setters, so edges keep these defaults or the values copied from a
     * ShapeModel.
     */
    private EdgeTreatment topEdge = ShapeUtils.createDefaultEdgeTreatment();
    private EdgeTreatment rightEdge = ShapeUtils.createDefaultEdgeTreatment();
    private EdgeTreatment bottomEdge = ShapeUtils.createDefaultEdgeTreatment();
    private EdgeTreatment leftEdge = ShapeUtils.createDefaultEdgeTreatment();

    /** Creates a builder with the default corners and edges. */
    public Builder() {

    }

    /** Creates a builder that is a copy of another ShapeModel. */
    public Builder(ShapeModel other) {
      // Copies references only; the treatment, size and edge objects stay shared with other.
      topLeftCorner = other.topLeftCorner;
      topRightCorner = other.topRightCorner;
      bottomLeftCorner = other.bottomLeftCorner;
      bottomRightCorner = other.bottomRightCorner;

      topLeftSize = other.topLeftSize;
      topRightSize = other.topRightSize;
      bottomLeftSize = other.bottomLeftSize;
      bottomRightSize = other.bottomRightSize;

      topEdge = other.topEdge;
      rightEdge = other.rightEdge;
      bottomEdge = other.bottomEdge;
      leftEdge = other.leftEdge;
    }

    /**
     * Returns the corner size carried by the given {@link CornerTreatment}, or -1 if it has none.
     */
    private static float getCornerSizeValue(CornerTreatment corner) {
      // The -1 return tells the corner setters to leave the current size alone. Only the radius of
      // a rounded corner or the size of a cut corner is recognised.
      // The radius and size fields are not public in the library, so Material's own builder reads
      // them: it keeps the -1 preset when the corner carries no size.
      if (corner instanceof RoundedCornerTreatment || corner instanceof CutCornerTreatment) {
        // Example: a rounded treatment whose stored radius is 12 makes the built model report
        // AbsoluteCornerSize(12), and this method returns 12.
        CornerSize size = ShapeAppearanceModel.builder().setTopLeftCornerSize(-1).setTopLeftCorner(corner).build().getTopLeftCornerSize();
        return ((AbsoluteCornerSize) size).getCornerSize();
      }
      return -1;
    }

    public Builder setTopLeftSize(float topLeftCornerSize) {
      this.topLeftSize = new AbsoluteCornerSize(topLeftCornerSize);
      return this;
    }

    public Builder setTopLeftSize(CornerSize topLeftCornerSize) {
      this.topLeftSize = topLeftCornerSize;
      return this;
    }

    public Builder setTopRightCorner(int cornerType, CornerSize cornerSize) {
      // The treatment is set first and the explicit size after, so cornerSize wins over any size
      // taken from the treatment.
      return setTopRightCorner(ShapeUtils.createCornerTreatment(cornerType)).setTopRightSize(cornerSize);
    }

    public Builder setTopRightCorner(CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      // When the treatment carries a size, that size overwrites topRightSize as an absolute value.
      float cornerSize = getCornerSizeValue(topRightCorner);
      if (cornerSize != -1) {
        setTopRightSize(cornerSize);
      }
      return this;
    }

    public Builder setTopRightSize(float topRightCornerSize) {
      this.topRightSize = new AbsoluteCornerSize(topRightCornerSize);
      return this;
    }

    public Builder setTopRightSize(CornerSize topRightCornerSize) {
      this.topRightSize = topRightCornerSize;
      return this;
    }

    /**
     * The model copies the builder's current references into its own fields, so later setter calls
     * on this builder do not change it.
     */
    public ShapeModel build() {
      return new ShapeModel(this);
    }

    /**
     * Sets all four corners to the same absolute size and leaves the corner treatments untouched.
     */
    public Builder setAllCornerSizes(float cornerSize) {
      return setTopLeftSize(cornerSize)
          .setTopRightSize(cornerSize)
          .setBottomLeftSize(cornerSize)
          .setBottomRightSize(cornerSize);
    }

    /**
     * All four corners share the same CornerSize instance.
     */
    public Builder setAllCornerSizes(CornerSize cornerSize) {
      return setTopLeftSize(cornerSize)
          .setTopRightSize(cornerSize)
          .setBottomLeftSize(cornerSize)
          .setBottomRightSize(cornerSize);
    }

    public Builder setBottomRightCorner(int cornerType, CornerSize cornerSize) {
      return setBottomRightCorner(ShapeUtils.createCornerTreatment(cornerType))
          .setBottomRightSize(cornerSize);
    }

    /**
     * Same rule as for the top-right corner: the treatment is stored as given, and a size found in
     * it replaces bottomRightSize.
     */
    public Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float cornerSize = getCornerSizeValue(bottomRightCorner);
      if (cornerSize != -1) {
        this.setBottomRightSize(cornerSize);
      }
      return this;
    }

    public Builder setBottomRightSize(float bottomRightCornerSize) {
      this.bottomRightSize = new AbsoluteCornerSize(bottomRightCornerSize);
      return this;
    }

    public Builder setBottomRightSize(CornerSize bottomRightCornerSize) {
      this.bottomRightSize = bottomRightCornerSize;
      return this;
    }

    public Builder setBottomLeftCorner(int cornerType, CornerSize cornerSize) {
      return setBottomLeftCorner(ShapeUtils.createCornerTreatment(cornerType))
          .setBottomLeftSize(cornerSize);
    }

    /**
     * The treatment is stored as given; when getCornerSizeValue finds a size, bottomLeftSize
     * becomes that absolute value.
     */
    public Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float cornerSize = getCornerSizeValue(bottomLeftCorner);
      if (cornerSize != -1) {
        this.setBottomLeftSize(cornerSize);
      }
      return this;
    }

    public Builder setBottomLeftSize(float bottomLeftCornerSize) {
      this.bottomLeftSize = new AbsoluteCornerSize(bottomLeftCornerSize);
      return this;
    }

    public Builder setBottomLeftSize(CornerSize bottomLeftCornerSize) {
      this.bottomLeftSize = bottomLeftCornerSize;
      return this;
    }

    public Builder setTopLeftCorner(int cornerType, CornerSize cornerSize) {
      return setTopLeftCorner(ShapeUtils.createCornerTreatment(cornerType))
          .setTopLeftSize(cornerSize);
    }

    /**
     * When getCornerSizeValue finds a size in the treatment, topLeftSize becomes that absolute
     * value; otherwise the previous size stays.
     */
    public Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float cornerSize = getCornerSizeValue(topLeftCorner);
      if (cornerSize != -1) {
        this.setTopLeftSize(cornerSize);
      }
      return this;
    }
  }

  /**
   * Copies each field reference from the builder; only Builder.build calls this constructor.
   */
  private ShapeModel(Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;
    bottomRightCorner = builder.bottomRightCorner;

    topLeftSize = builder.topLeftSize;
    topRightSize = builder.topRightSize;
    bottomLeftSize = builder.bottomLeftSize;
    bottomRightSize = builder.bottomRightSize;

    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  /**
   * Produces the same shape as new Builder().build(): ShapeUtils default treatments, absolute 0
   * sizes and default edges, each corner and edge with its own instance.
   */
  public ShapeModel() {
    topLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    topRightCorner = ShapeUtils.createDefaultCornerTreatment();
    bottomLeftCorner = ShapeUtils.createDefaultCornerTreatment();
    bottomRightCorner = ShapeUtils.createDefaultCornerTreatment();

    topLeftSize = new AbsoluteCornerSize(0);
    topRightSize = new AbsoluteCornerSize(0);
    bottomLeftSize = new AbsoluteCornerSize(0);
    bottomRightSize = new AbsoluteCornerSize(0);

    topEdge = ShapeUtils.createDefaultEdgeTreatment();
    rightEdge = ShapeUtils.createDefaultEdgeTreatment();
    bottomEdge = ShapeUtils.createDefaultEdgeTreatment();
    leftEdge = ShapeUtils.createDefaultEdgeTreatment();
  }
}
