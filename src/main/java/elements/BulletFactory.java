package elements;

import z8.g_2;
import z8.q_2;
import z8.s_2;

public class BulletFactory implements s_2 {

    @Override
    public Object a(g_2 visitor, q_2 configuration) {
        // Non-BULLET types get an ordered marker. A value 3 yields "3." plus a no-break space,
        // which keeps the marker on the text's line.
        if (a9.b_2.a_2.BULLET == a9.b_2.a.c(configuration)) {
            return new c9.b_2(visitor.e(), a9.b_2.b.c(configuration));
        }
        String value = a9.b_2.c.c(configuration) + ".\u00A0";
        return new c9.i_2(visitor.e(), value);
    }
}
