package elements;

import z8.g_2;
import z8.q_2;
import z8.s_2;

public class HeadingFactory implements s_2 {

    @Override
    public Object a(g_2 visitor, q_2 configuration) {
        // Like the others, but also passes a value read from the configuration.
        return new c9.f_2(visitor.e(), a9.b_2.d.c(configuration));
    }
}
