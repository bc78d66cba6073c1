package app.animation.shapes;

import java.util.List;

/**
 * The fields are fixed after construction, except for the contents of the dashPattern list, which
 * is shared.
 */
public class GradientStrokeModel implements ContentModel {
    private final String name;
    private final GradientType gradientType;
    private final y1.c_2 colorRamp;
    private final y1.d_2 startPoint;
    private final y1.f_2 endPoint;
    private final y1.f_2 opacity;
    private final y1.b_2 strokeWidth;
    private final StrokeModel.LineCapType capType;
    private final StrokeModel.LineJoinType joinType;
    private final float miterLimit;
    private final List dashPattern;
    private final y1.b_2 dashOffset;
    private final boolean hidden;

    /**
     * All thirteen arguments are stored as given, with no null or range check. dashPattern is kept
     * by reference, so later changes to it show through getDashPattern.
     */
    public GradientStrokeModel(String name, GradientType gradientType, y1.c_2 colorRamp, y1.d_2 startPoint, y1.f_2 endPoint, y1.f_2 opacity, y1.b_2 strokeWidth, StrokeModel.LineCapType capType, StrokeModel.LineJoinType joinType, float miterLimit, List dashPattern, y1.b_2 dashOffset, boolean hidden) {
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
    public u1.c_2 toContent(com.airbnb.lottie.n_2 drawable, a2.b_2 layer) {
        // Every call builds a new content object, each handed this same model.
        return new u1.i_2(drawable, layer, this);
    }

    public StrokeModel.LineCapType getCapType() {
        return this.capType;
    }

    public y1.b_2 getDashOffset() {
        return this.dashOffset;
    }

    public y1.f_2 getOpacity() {
        return this.opacity;
    }

    public y1.c_2 getColorRamp() {
        return this.colorRamp;
    }

    public GradientType getGradientType() {
        return this.gradientType;
    }

    public StrokeModel.LineJoinType getJoinType() {
        return this.joinType;
    }

    public List getDashPattern() {
        return this.dashPattern;
    }

    public float getMiterLimit() {
        return this.miterLimit;
    }

    public String getName() {
        return this.name;
    }

    public y1.d_2 getStartPoint() {
        return this.startPoint;
    }

    public y1.f_2 getEndPoint() {
        return this.endPoint;
    }

    public y1.b_2 getStrokeWidth() {
        return this.strokeWidth;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
