/*
 * Ignores both arguments and returns a new emphasis span on every call.
 */
package elements;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class ImageFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration visitor, RenderProps configuration) {
        return new io.noties.markwon.core.spans.EmphasisSpan();
    }
}
