package app.res;

/**
 * Holds integer ids grouped by letter case. The fields are static but not final, so any code can
 * reassign them at runtime, and readers always get the current value.
 */
public abstract class StringResources {

    /**
     * Uppercase letter Resources
     */
    public static int resUpperA = 2131951893;
    public static int resUpperB = 2131951894;
    public static int resUpperC = 2131951895;
    public static int resUpperD = 2131951901;
    public static int resUpperE = 2131951907;
    public static int resUpperF = 2131951908;
    public static int resUpperG = 2131951909;
    public static int resUpperH = 2131951922;
    public static int resUpperI = 2131951923;
    public static int resUpperJ = 2131951926;
    public static int resUpperK = 2131951929;
    public static int resUpperL = 2131951930;
    public static int resUpperM = 2131951931;
    public static int resUpperN = 2131951932;
    public static int resUpperO = 2131951935;
    public static int resUpperP = 2131951936;
    public static int resUpperQ = 2131951939;
    public static int resUpperR = 2131951943;
    public static int resUpperS = 2131951945;
    public static int resUpperT = 2131951946;
    public static int resUpperU = 2131951949;
    public static int resUpperV = 2131951950;
    public static int resUpperW = 2131951951;
    public static int resUpperX = 2131951952;
    public static int resUpperY = 2131951953;
    public static int resUpperZ = 2131951954;
    /**
     * The 0 and 1 suffixed fields form separate series from the plain letters. For example,
     * resUpperA is 2131951893 while resUpperA0 is 2131952008, so a suffix does not mean a fixed
     * distance from the base letter.
     */
    public static int resUpperA0 = 2131952008;
    public static int resUpperA1 = 2131952107;
    public static int resUpperB0 = 2131952010;
    public static int resUpperB1 = 2131952108;
    public static int resUpperC0 = 2131952011;
    public static int resUpperC1 = 2131952109;
    public static int resUpperD0 = 2131952012;
    public static int resUpperD1 = 2131952110;
    public static int resUpperE0 = 2131952013;
    public static int resUpperE1 = 2131952111;
    public static int resUpperF0 = 2131952014;
    public static int resUpperF1 = 2131952114;
    public static int resUpperG0 = 2131952015;
    public static int resUpperG1 = 2131952116;
    /**
     * From H on, the uppercase series has only the 0 variant, so there is no resUpperH1 through
     * resUpperZ1.
     */
    public static int resUpperH0 = 2131952016;
    public static int resUpperI0 = 2131952017;
    public static int resUpperJ0 = 2131952018;
    public static int resUpperK0 = 2131952019;
    public static int resUpperL0 = 2131952020;
    public static int resUpperM0 = 2131952021;
    public static int resUpperN0 = 2131952022;
    public static int resUpperO0 = 2131952023;
    public static int resUpperP0 = 2131952024;
    public static int resUpperQ0 = 2131952025;
    public static int resUpperR0 = 2131952027;
    public static int resUpperS0 = 2131952028;
    public static int resUpperT0 = 2131952029;
    public static int resUpperU0 = 2131952030;
    public static int resUpperV0 = 2131952035;
    public static int resUpperW0 = 2131952036;
    public static int resUpperX0 = 2131952041;
    public static int resUpperY0 = 2131952042;
    public static int resUpperZ0 = 2131952055;

    /**
     * Lowercase letter Resources
     */
    public static int resLowerA = 2131951796;
    public static int resLowerB = 2131951797;
    public static int resLowerC = 2131951822;
    public static int resLowerD = 2131951825;
    public static int resLowerE = 2131951826;
    public static int resLowerF = 2131951828;
    public static int resLowerG = 2131951829;
    public static int resLowerH = 2131951830;
    public static int resLowerI = 2131951831;
    public static int resLowerJ = 2131951845;
    public static int resLowerK = 2131951846;
    public static int resLowerL = 2131951856;
    public static int resLowerM = 2131951858;
    public static int resLowerN = 2131951859;
    public static int resLowerO = 2131951861;
    public static int resLowerP = 2131951862;
    public static int resLowerQ = 2131951863;
    public static int resLowerR = 2131951864;
    public static int resLowerS = 2131951865;
    public static int resLowerT = 2131951866;
    public static int resLowerU = 2131951867;
    public static int resLowerV = 2131951869;
    public static int resLowerW = 2131951871;
    public static int resLowerX = 2131951875;
    public static int resLowerY = 2131951877;
    public static int resLowerZ = 2131951880;
    /**
     * Every lowercase letter has both a 0 and a 1 variant, unlike the uppercase series.
     */
    public static int resLowerA0 = 2131951955;
    public static int resLowerA1 = 2131952066;
    public static int resLowerB0 = 2131951956;
    public static int resLowerB1 = 2131952068;
    public static int resLowerC0 = 2131951957;
    public static int resLowerC1 = 2131952070;
    public static int resLowerD0 = 2131951958;
    public static int resLowerD1 = 2131952081;
    public static int resLowerE0 = 2131951959;
    public static int resLowerE1 = 2131952082;
    public static int resLowerF0 = 2131951960;
    public static int resLowerF1 = 2131952083;
    public static int resLowerG0 = 2131951962;
    public static int resLowerG1 = 2131952086;
    public static int resLowerH0 = 2131951963;
    public static int resLowerH1 = 2131952087;
    public static int resLowerI0 = 2131951967;
    public static int resLowerI1 = 2131952088;
    public static int resLowerJ0 = 2131951968;
    public static int resLowerJ1 = 2131952089;
    public static int resLowerK0 = 2131951972;
    public static int resLowerK1 = 2131952091;
    public static int resLowerL0 = 2131951975;
    public static int resLowerL1 = 2131952092;
    public static int resLowerM0 = 2131951976;
    public static int resLowerM1 = 2131952093;
    public static int resLowerN0 = 2131951977;
    public static int resLowerN1 = 2131952094;
    public static int resLowerO0 = 2131951988;
    public static int resLowerO1 = 2131952095;
    public static int resLowerP0 = 2131951989;
    public static int resLowerP1 = 2131952096;
    public static int resLowerQ0 = 2131951990;
    public static int resLowerQ1 = 2131952097;
    public static int resLowerR0 = 2131951991;
    public static int resLowerR1 = 2131952098;
    public static int resLowerS0 = 2131951993;
    public static int resLowerS1 = 2131952099;
    public static int resLowerT0 = 2131951998;
    public static int resLowerT1 = 2131952100;
    public static int resLowerU0 = 2131951999;
    public static int resLowerU1 = 2131952101;
    public static int resLowerV0 = 2131952000;
    public static int resLowerV1 = 2131952102;
    public static int resLowerW0 = 2131952001;
    public static int resLowerW1 = 2131952103;
    public static int resLowerX0 = 2131952002;
    public static int resLowerX1 = 2131952104;
    public static int resLowerY0 = 2131952004;
    public static int resLowerY1 = 2131952105;
    public static int resLowerZ0 = 2131952005;
    public static int resLowerZ1 = 2131952106;
}
