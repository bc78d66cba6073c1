/*
 * Immutable content model holding a name, an animated start point, an end point and the reversed
 * and hidden flags, all set once by the constructor. toContent turns it into drawable content by
 * building a Lottie CircleShape from the same five values, in the same order. The getters return
 * the stored objects themselves.
 */
package app.animation.shapes;

import android.graphics.PointF;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.model.content.CircleShape;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.layer.BaseLayer;

public class GradientFillModel implements ContentModel {
    
    private final String name;
    private final AnimatableValue<PointF, PointF> startPoint;
    private final AnimatablePointValue endPoint;
    private final boolean reversed;
    private final boolean hidden;

    public GradientFillModel(String name, AnimatableValue<PointF, PointF> startPoint, AnimatablePointValue endPoint, boolean reversed, boolean hidden) {
        this.name = name;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.reversed = reversed;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // A new CircleShape is built on every call and its content is returned directly; this
        // model caches nothing, so each call starts from the current field values.
        return new CircleShape(this.name, this.startPoint, this.endPoint, this.reversed, this.hidden).toContent(drawable, layer);
    }

    public String getName() {
        return this.name;
    }

    public AnimatableValue<PointF, PointF> getStartPoint() {
        return this.startPoint;
    }

    public AnimatablePointValue getEndPoint() {
        return this.endPoint;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isReversed() {
        return this.reversed;
    }
}
