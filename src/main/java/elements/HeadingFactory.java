/*
 * Builds a heading span from the configuration's theme and the heading level read from the render
 * props with require.
 */
package elements;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class HeadingFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration visitor, RenderProps configuration) {
        return new io.noties.markwon.core.spans.HeadingSpan(visitor.theme(), io.noties.markwon.core.CoreProps.HEADING_LEVEL.require(configuration));
    }
}
