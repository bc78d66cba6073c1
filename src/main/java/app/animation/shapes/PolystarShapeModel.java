package app.animation.shapes;

public class PolystarShapeModel implements ContentModel {

    private final String name;
    private final PolystarType type;
    private final y1.b_2 outerRadius;
    private final y1.m_2 position;
    private final y1.b_2 innerRadius;
    private final y1.b_2 rotation;
    private final y1.b_2 pointCount;
    private final y1.b_2 innerRoundness;
    private final y1.b_2 outerRoundness;
    private final boolean hidden;
    private final boolean reversed;

    /**
     * hidden comes before reversed here, the opposite of GradientFillModel, and swapping the two
     * still compiles. Several float-valued properties share one type, so a misplaced argument goes
     * unnoticed.
     */
    public PolystarShapeModel(String name, PolystarType type, y1.b_2 outerRadius, y1.m_2 position, y1.b_2 innerRadius, y1.b_2 rotation, y1.b_2 pointCount, y1.b_2 innerRoundness, y1.b_2 outerRoundness, boolean hidden, boolean reversed) {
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
    public u1.c_2 toContent(com.airbnb.lottie.n_2 drawable, a2.b_2 layer) {
        return new u1.n_2(drawable, layer, this);
    }

    public y1.b_2 getRotation() {
        return this.rotation;
    }

    public y1.b_2 getInnerRoundness() {
        return this.innerRoundness;
    }

    public String getName() {
        return this.name;
    }

    public y1.b_2 getPointCount() {
        return this.pointCount;
    }

    public y1.b_2 getOuterRoundness() {
        return this.outerRoundness;
    }

    public y1.b_2 getOuterRadius() {
        return this.outerRadius;
    }

    public y1.m_2 getPosition() {
        return this.position;
    }

    public y1.b_2 getInnerRadius() {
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

    public static enum PolystarType {
        /**
         * Lookup uses these numbers, not ordinals. Reordering the constants is harmless, but
         * changing a number changes what fromValue maps.
         */
        STAR(1),
        POLYGON(2);

        private final int value;

        private PolystarType(int value) {
            this.value = value;
        }

        // Returns null when no type has the given value.
        public static PolystarType fromValue(int value) {
            PolystarType[] types = values();

            // values() returns a new array on every call.
            for(int index = 0; index < types.length; ++index) {
                PolystarType type = types[index];
                // The first match wins, so a duplicate value would hide the later constant; inputs
                // such as 0 or 3 give null.
                if (type.value == value) {
                    return type;
                }
            }

            return null;
        }
    }
}
