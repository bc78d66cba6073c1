package app.animation.shapes;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements ContentModel {

    private final String name;
    private final List shapes;
    private final boolean hidden;

    public ShapeGroup(String name, List shapes, boolean hidden) {
        this.name = name;
        // The list is kept by reference, so the caller's later changes appear in getShapes.
        this.shapes = shapes;
        this.hidden = hidden;
    }

    @Override
    public u1.c_2 toContent(com.airbnb.lottie.n_2 drawable, a2.b_2 layer) {
        return new u1.d_2(drawable, layer, this);
    }

    public List getShapes() {
        return this.shapes;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // Throws if shapes is null. Each child prints itself, so nested groups print recursively.
        return "ShapeGroup{name='" + this.name + "' Shapes: " + Arrays.toString(this.shapes.toArray()) + '}';
    }
}
