/*
 * Immutable description of a gradient stroke: gradient type, color ramp, the animated start, end
 * and opacity values, stroke width, line cap and join, miter limit, dash pattern and offset, and a
 * hidden flag. The constructor stores each argument by reference, toContent rebuilds a Lottie
 * GradientStroke from them, and the getters hand back the same objects, so code that reads the
 * model and code that renders it see identical values.
 */
package app.animation.shapes;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableGradientColorValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.content.GradientStroke;
import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.List;

public class GradientStrokeModel implements ContentModel {
    private final String name;
    private final GradientType gradientType;
    private final AnimatableGradientColorValue colorRamp;
    private final AnimatableIntegerValue startPoint;
    private final AnimatablePointValue endPoint;
    private final AnimatablePointValue opacity;
    private final AnimatableFloatValue strokeWidth;
    private final ShapeStroke.LineCapType capType;
    private final ShapeStroke.LineJoinType joinType;
    /**
     * A plain float fixed for the whole animation, unlike the animatable stroke width and dash
     * offset.
     */
    private final float miterLimit;
    /**
     * A raw List kept as the very object passed in; any later change to it, through getDashPattern
     * or the caller's own reference, is seen by the next toContent call.
     */
    private final List dashPattern;
    private final AnimatableFloatValue dashOffset;
    private final boolean hidden;

    public GradientStrokeModel(String name, GradientType gradientType, AnimatableGradientColorValue colorRamp, AnimatableIntegerValue startPoint, AnimatablePointValue endPoint, AnimatablePointValue opacity, AnimatableFloatValue strokeWidth, ShapeStroke.LineCapType capType, ShapeStroke.LineJoinType joinType, float miterLimit, List dashPattern, AnimatableFloatValue dashOffset, boolean hidden) {
        this.name = name;
        this.gradientType = gradientType;
        this.colorRamp = colorRamp;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.opacity = opacity;
        this.strokeWidth = strokeWidth;
        this.capType = capType;
        this.joinType = joinType;
        this.miterLimit = miterLimit;
        this.dashPattern = dashPattern;
        this.dashOffset = dashOffset;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Builds a fresh GradientStroke on every call, passing all thirteen fields positionally in
        // the same order this constructor takes them, then returns that stroke's content for the
        // drawable and layer; nothing is cached here.
        return new GradientStroke(this.name, this.gradientType, this.colorRamp, this.startPoint, this.endPoint, this.opacity, this.strokeWidth, this.capType, this.joinType, this.miterLimit, this.dashPattern, this.dashOffset, this.hidden).toContent(drawable, layer);
    }

    public ShapeStroke.LineCapType getCapType() {
        return this.capType;
    }

    public AnimatableFloatValue getDashOffset() {
        return this.dashOffset;
    }

    public AnimatablePointValue getOpacity() {
        return this.opacity;
    }

    public AnimatableGradientColorValue getColorRamp() {
        return this.colorRamp;
    }

    public GradientType getGradientType() {
        return this.gradientType;
    }

    public ShapeStroke.LineJoinType getJoinType() {
        return this.joinType;
    }

    /**
     * Returns the stored list itself, not a copy, so changing it changes this model.
     */
    public List getDashPattern() {
        return this.dashPattern;
    }

    public float getMiterLimit() {
        return this.miterLimit;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableIntegerValue getStartPoint() {
        return this.startPoint;
    }

    public AnimatablePointValue getEndPoint() {
        return this.endPoint;
    }

    public AnimatableFloatValue getStrokeWidth() {
        return this.strokeWidth;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
