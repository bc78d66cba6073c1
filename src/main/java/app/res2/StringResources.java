/*
 * Holds four string resource ids as public static ints that any code can reassign.
 */
package app.res2;

public abstract class StringResources {

    public static int stringTitle = 2131100297;
    public static int stringSubtitle = 2131100298;
    public static int stringMessage = 2131100308;
    public static int stringLabel = 2131100309;

}
