/*
 * Holds eight dimension resource ids as public static ints; they are not final, so any code can
 * overwrite them.
 */
package app.res2;

public abstract class DimenResources {

    public static int dimenA = 2131951804;
    public static int dimenB = 2131951805;
    public static int dimenC = 2131951807;
    public static int dimenD = 2131951808;
    public static int dimenE = 2131951809;
    public static int dimenF = 2131951810;
    public static int dimenG = 2131951811;
    public static int dimenH = 2131951816;

}
