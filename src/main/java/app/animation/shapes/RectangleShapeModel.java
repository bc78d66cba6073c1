package app.animation.shapes;

public class RectangleShapeModel implements ContentModel {
    private final String name;
    private final y1.m_2 position;
    private final y1.m_2 size;
    private final y1.b_2 cornerRadius;
    private final boolean hidden;

    /**
     * position and size share a type, so swapping them compiles but draws wrongly.
     */
    public RectangleShapeModel(String name, y1.m_2 position, y1.m_2 size, y1.b_2 cornerRadius, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

    @Override
    public u1.c_2 toContent(com.airbnb.lottie.n_2 drawable, a2.b_2 layer) {
        return new u1.o_2(drawable, layer, this);
    }

    public y1.b_2 getCornerRadius() {
        return this.cornerRadius;
    }

    public String getName() {
        return this.name;
    }

    public y1.m_2 getPosition() {
        return this.position;
    }

    public y1.m_2 getSize() {
        return this.size;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // Name, corner radius and hidden are left out of this text.
        return "RectangleShape{position=" + this.position + ", size=" + this.size + '}';
    }
}
