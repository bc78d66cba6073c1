/*
 * Immutable rectangle model with an animatable position, size and corner radius and a hidden flag.
 * toContent hands all five values, in constructor order, to a new Lottie RectangleShape and
 * returns its content. The getters return the stored objects, and toString gives a short debug
 * form.
 */
package app.animation.shapes;

import android.graphics.PointF;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.content.RectangleShape;
import com.airbnb.lottie.model.layer.BaseLayer;

public class RectangleShapeModel implements ContentModel {
    private final String name;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableValue<PointF, PointF> size;
    private final AnimatableFloatValue cornerRadius;
    private final boolean hidden;

    public RectangleShapeModel(String name, AnimatableValue<PointF, PointF> position, AnimatableValue<PointF, PointF> size, AnimatableFloatValue cornerRadius, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Nothing is cached: each call builds a new RectangleShape from the current fields.
        return new RectangleShape(this.name, this.position, this.size, this.cornerRadius, this.hidden).toContent(drawable, layer);
    }

    public AnimatableFloatValue getCornerRadius() {
        return this.cornerRadius;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatableValue<PointF, PointF> getSize() {
        return this.size;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // Prints only position and size, each through its own toString, under the RectangleShape
        // label; the name, corner radius and hidden flag are left out.
        return "RectangleShape{position=" + this.position + ", size=" + this.size + '}';
    }
}
