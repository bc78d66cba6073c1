/*
 * Holds a name and a y1.m_2 offset, both set once at construction; toContent passes the drawable,
 * the layer and this whole model to a new u1.q_2.
 */
package app.animation.shapes;

public class OffsetShapeModel implements ContentModel {

    private final String name;
    private final y1.m_2 offset;

    public OffsetShapeModel(String name, y1.m_2 offset) {
        this.name = name;
        this.offset = offset;
    }

    @Override
    public u1.c_2 toContent(com.airbnb.lottie.n_2 drawable, a2.b_2 layer) {
        return new u1.q_2(drawable, layer, this);
    }

    public y1.m_2 getOffset() {
        return this.offset;
    }

    public String getName() {
        return this.name;
    }
}
