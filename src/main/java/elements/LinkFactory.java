/*
 * Builds a link span from the theme, the link destination required from the render props, and the
 * configuration's link resolver.
 */
package elements;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class LinkFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration visitor, RenderProps configuration) {
        // Takes visitor.theme(), a configuration value and visitor.linkResolver().
        return new io.noties.markwon.core.spans.LinkSpan(visitor.theme(), io.noties.markwon.core.CoreProps.LINK_DESTINATION.require(configuration), visitor.linkResolver());
    }
}
