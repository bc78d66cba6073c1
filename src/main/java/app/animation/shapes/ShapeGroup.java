/*
 * Named, possibly hidden group of child shape models. toContent delegates to Lottie's own class of
 * the same simple name, and toString lists the children.
 */
package app.animation.shapes;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements ContentModel {

    private final String name;
    private final List shapes;
    private final boolean hidden;

    public ShapeGroup(String name, List shapes, boolean hidden) {
        this.name = name;
        this.shapes = shapes;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Fully qualified because this class's own name hides the Lottie ShapeGroup; the child
        // list is passed on as the same object, not copied.
        return new com.airbnb.lottie.model.content.ShapeGroup(this.name, this.shapes, this.hidden).toContent(drawable, layer);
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
        // Throws NullPointerException if shapes is null; otherwise each child appears through its
        // own toString.
        return "ShapeGroup{name='" + this.name + "' Shapes: " + Arrays.toString(this.shapes.toArray()) + '}';
    }
}
