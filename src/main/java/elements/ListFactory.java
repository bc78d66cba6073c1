package elements;

import z8.g_2;
import z8.q_2;
import z8.s_2;

public class ListFactory implements s_2 {

    @Override
    public Object a(g_2 visitor, q_2 configuration) {
        // Each call returns a new instance built from visitor.e(); the configuration is ignored.
        return new c9.c_2(visitor.e());
    }
}
