package elements;

import z8.g_2;
import z8.q_2;
import z8.s_2;

public class LinkFactory implements s_2 {

    @Override
    public Object a(g_2 visitor, q_2 configuration) {
        // Takes visitor.e(), a configuration value and visitor.b().
        return new c9.g_2(visitor.e(), a9.b_2.e.c(configuration), visitor.b());
    }
}
