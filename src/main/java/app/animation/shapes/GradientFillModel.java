package app.animation.shapes;

public class GradientFillModel implements ContentModel {
    
    private final String name;
    private final y1.m_2 startPoint;
    private final y1.f_2 endPoint;
    private final boolean reversed;
    private final boolean hidden;

    /**
     * Nothing is checked; nulls are stored as given. hidden comes after reversed here.
     */
    public GradientFillModel(String name, y1.m_2 startPoint, y1.f_2 endPoint, boolean reversed, boolean hidden) {
        this.name = name;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.reversed = reversed;
        this.hidden = hidden;
    }

    @Override
    public u1.c_2 toContent(com.airbnb.lottie.n_2 drawable, a2.b_2 layer) {
        // Every call builds a new content object, each handed this same model.
        return new u1.f_2(drawable, layer, this);
    }

    public String getName() {
        return this.name;
    }

    public y1.m_2 getStartPoint() {
        return this.startPoint;
    }

    public y1.f_2 getEndPoint() {
        return this.endPoint;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isReversed() {
        return this.reversed;
    }
}
