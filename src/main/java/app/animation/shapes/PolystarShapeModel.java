/*
 * Immutable description of a star or polygon shape with animatable radii, position, rotation,
 * point count and roundness, plus hidden and reversed flags. toContent converts its own
 * PolystarType to the Lottie type through their integer codes, builds a Lottie PolystarShape from
 * the stored values and returns that shape's content. The nested enum also offers a reverse lookup
 * from code to type.
 */
package app.animation.shapes;

import android.graphics.PointF;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.model.layer.BaseLayer;

public class PolystarShapeModel implements ContentModel {

    private final String name;
    /**
     * Must be non-null by the time toContent runs, because that method reads its integer code
     * directly.
     */
    private final PolystarType type;
    private final AnimatableFloatValue outerRadius;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableFloatValue innerRadius;
    private final AnimatableFloatValue rotation;
    private final AnimatableFloatValue pointCount;
    private final AnimatableFloatValue innerRoundness;
    private final AnimatableFloatValue outerRoundness;
    private final boolean hidden;
    private final boolean reversed;

    public PolystarShapeModel(String name, PolystarType type, AnimatableFloatValue outerRadius, AnimatableValue<PointF, PointF> position, AnimatableFloatValue innerRadius, AnimatableFloatValue rotation, AnimatableFloatValue pointCount, AnimatableFloatValue innerRoundness, AnimatableFloatValue outerRoundness, boolean hidden, boolean reversed) {
        this.name = name;
        this.type = type;
        this.outerRadius = outerRadius;
        this.position = position;
        this.innerRadius = innerRadius;
        this.rotation = rotation;
        this.pointCount = pointCount;
        this.innerRoundness = innerRoundness;
        this.outerRoundness = outerRoundness;
        this.hidden = hidden;
        this.reversed = reversed;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Types are matched by numeric code: POLYGON carries 2, so forValue(2) selects the Lottie
        // type with code 2. A new PolystarShape is built on each call.
        return new PolystarShape(this.name, PolystarShape.Type.forValue(this.type.value), this.outerRadius, this.position, this.innerRadius, this.rotation, this.pointCount, this.innerRoundness, this.outerRoundness, this.hidden).toContent(drawable, layer);
    }

    public AnimatableFloatValue getRotation() {
        return this.rotation;
    }

    public AnimatableFloatValue getInnerRoundness() {
        return this.innerRoundness;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableFloatValue getPointCount() {
        return this.pointCount;
    }

    public AnimatableFloatValue getOuterRoundness() {
        return this.outerRoundness;
    }

    public AnimatableFloatValue getOuterRadius() {
        return this.outerRadius;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatableFloatValue getInnerRadius() {
        return this.innerRadius;
    }

    public PolystarType getType() {
        return this.type;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * The codes are distinct, so fromValue finds at most one match, and they are the values
     * toContent hands to the Lottie type lookup.
     */
    public static enum PolystarType {
        STAR(1),
        POLYGON(2);

        /**
         * Private, yet read directly by the enclosing class's toContent, which Java allows for
         * nested types.
         */
        private final int value;

        private PolystarType(int value) {
            this.value = value;
        }

        // Returns null when no type has the given value.
        public static PolystarType fromValue(int value) {
            // values() returns a fresh array copy on each call, so a lookup costs one allocation
            // plus a linear scan over both constants.
            PolystarType[] types = values();

            for(int index = 0; index < types.length; ++index) {
                PolystarType type = types[index];
                // The first match wins; for example, fromValue(2) skips STAR and returns POLYGON.
                if (type.value == value) {
                    return type;
                }
            }

            return null;
        }
    }
}
