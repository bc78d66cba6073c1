package elements;

import z8.g_2;
import z8.q_2;
import z8.s_2;

public class ImageFactory implements s_2 {

    @Override
    public Object a(g_2 visitor, q_2 configuration) {
        // Ignores both arguments and returns a new argument-free instance on every call.
        return new c9.e_2();
    }
}
