/*
 * Returns a new strong emphasis span on every call, using neither the configuration nor the render
 * props.
 */
package elements;

import io.noties.markwon.core.spans.StrongEmphasisSpan;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class QuoteFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration visitor, RenderProps configuration) {
        return new StrongEmphasisSpan();
    }
}
