package elements;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class TableFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration visitor, RenderProps configuration) {
        // Each call returns a new instance built from visitor.theme(); the configuration is ignored.
        return new io.noties.markwon.core.spans.CodeSpan(visitor.theme());
    }
}
