package elements;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class BulletFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration visitor, RenderProps configuration) {
        // Non-BULLET types get an ordered marker. A value 3 yields "3." plus a no-break space,
        // which keeps the marker on the text's line.
        if (io.noties.markwon.core.CoreProps.ListItemType.BULLET == io.noties.markwon.core.CoreProps.LIST_ITEM_TYPE.require(configuration)) {
            return new io.noties.markwon.core.spans.BulletListItemSpan(visitor.theme(), io.noties.markwon.core.CoreProps.BULLET_LIST_ITEM_LEVEL.require(configuration));
        }
        String value = io.noties.markwon.core.CoreProps.ORDERED_LIST_ITEM_NUMBER.require(configuration) + ".\u00A0";
        return new io.noties.markwon.core.spans.OrderedListItemSpan(visitor.theme(), value);
    }
}
