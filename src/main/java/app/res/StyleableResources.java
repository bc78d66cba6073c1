package app.res;

public abstract class StyleableResources {

    /**
     * These values restart at 0 within each run. Wherever one is used as an array index, it must
     * stay below the length of the array it reads.
     */
    public static int attrUpperA = 2;
    public static int attrUpperC = 0;
    public static int attrUpperD = 1;
    public static int attrLowerB = 0;
    public static int attrLowerC = 1;
    public static int attrLowerD = 2;
    public static int attrLowerF = 0;
    public static int attrLowerG = 1;
    public static int attrLowerI = 0;
    public static int attrLowerJ = 1;
    public static int attrLowerK = 2;
    public static int attrLowerL = 3;
    public static int attrLowerN = 0;
    public static int attrLowerO = 1;
    public static int attrLowerP = 2;
    public static int attrLowerQ = 3;
    public static int attrLowerR = 4;
    public static int attrLowerT = 0;
    public static int attrLowerU = 1;
    public static int attrLowerV = 2;
    public static int attrLowerW = 3;
    public static int attrLowerY = 0;
    public static int attrLowerZ = 1;

    /**
     * The arrays are mutable and shared through static fields, so writing an element changes it
     * for every reader.
     */
    public static int[] styleableUpperB = new int[]{16842927, 2130969618};
    public static int[] styleableLowerA = new int[]{2130969579, 2130969580, 2130969581};
    public static int[] styleableLowerE = new int[]{2130969099, 2130969100};
    public static int[] styleableLowerH = new int[]{2130969153, 2130969154, 2130969155, 2130969156};
    public static int[] styleableLowerM = new int[]{2130969118, 2130969345, 2130969417, 2130969418, 2130969482};
    public static int[] styleableLowerS = new int[]{2130969431, 2130969432, 2130969433, 2130969434};
    public static int[] styleableLowerX = new int[]{2130969499, 2130969500, 2130969501};
}
