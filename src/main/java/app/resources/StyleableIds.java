/*
 * Gathers the int id arrays that Android's styled-attribute lookup takes, plus int fields giving
 * fixed positions inside them. A reader passes one styleableN array to a lookup such as
 * obtainStyledAttributes and gets back a TypedArray laid out in that array's order. It then reads
 * that TypedArray at a styleableNIndexK position, whose value is K. A position is tied to its own
 * array, since one id often sits at different positions in different arrays. The named fields at
 * the end take their arrays and positions from R rather than from literals. Every member is static
 * and set once at class initialization, and there are no methods and no call order to keep.
 */
package app.resources;

import com.appseleration.speedtest.R;

/**
 * Attribute id arrays used to read styled attributes, and the positions of single attributes within those arrays.
 */
public abstract class StyleableIds {
    /**
     * K is 4 here, so with a TypedArray built from styleable29 this reads the value for
     * styleable29[4], which is 16843039. The number only works against its own array: the same 4
     * applied to a TypedArray from styleable74 would land on 16843194, a different id.
     */
    public static int styleable29Index4 = 4;
    /**
     * styleable74 has 22 entries, so its valid positions are 0 through 21, and this one selects
     * styleable74[1], 16843191. The field is not final, so it is not a compile-time constant.
     * Every user reads its current value at run time, and assigning to it would move every later
     * lookup to another slot.
     */
    public static int styleable74Index1 = 1;
    /**
     * styleable78 has 13 entries, and position 11 holds 2130969601. Position 12, declared a few
     * lines below, is the last. The same id 2130969601 sits at position 19 of styleable74, which
     * is why each array carries its own index fields.
     */
    public static int styleable78Index11 = 11;
    /**
     * styleable127 starts with a run of consecutive ids from 2130969623, so position 11 holds
     * 2130969634, exactly eleven above the first. That arithmetic holds only through position 21:
     * position 22 holds 2130969646, not 2130969645. A position therefore has to come from these
     * fields, never from subtracting ids.
     */
    public static int styleable127Index11 = 11;
    /**
     * Within styleable130, positions 7 to 17 hold a consecutive run from 2130968688 to 2130968698,
     * and position 18 jumps to 2130968895. Position 20 therefore holds 2130968897.
     */
    public static int styleable130Index20 = 20;
    public static int styleable29Index5 = 5;
    public static int styleable74Index2 = 2;
    public static int styleable78Index12 = 12;
    public static int styleable127Index12 = 12;
    public static int styleable130Index21 = 21;
    public static int styleable29Index6 = 6;
    public static int styleable74Index3 = 3;
    public static int styleable127Index13 = 13;
    public static int styleable130Index22 = 22;
    public static int styleable29Index7 = 7;
    public static int styleable74Index4 = 4;
    /**
     * No initializer is given, so Java sets this static int to 0, which names the first entry of
     * styleable79, 16843015. Every IndexN field written here without a value means position 0 in
     * the same way.
     */
    public static int styleable79Index0;
    public static int styleable127Index14 = 14;
    public static int styleable130Index23 = 23;
    public static int styleable29Index8 = 8;
    public static int styleable74Index5 = 5;
    public static int styleable79Index1 = 1;
    public static int styleable127Index15 = 15;
    public static int styleable130Index24 = 24;
    /**
     * Declared without a value, so it is 0 and refers to styleable20[0], 2130968646. styleable20
     * has twelve entries, and this class declares positions 0 through 11, one for each of them.
     */
    public static int styleable20Index0;
    public static int styleable29Index9 = 9;
    public static int styleable74Index6 = 6;
    public static int styleable79Index2 = 2;
    /**
     * styleable112 holds a single id, so 0, the value Java gives this uninitialized field, is its
     * only valid position.
     */
    public static int styleable112Index0;
    public static int styleable127Index16 = 16;
    public static int styleable130Index25 = 25;
    public static int styleable20Index1 = 1;
    public static int styleable29Index10 = 10;
    public static int styleable74Index7 = 7;
    public static int styleable79Index3 = 3;
    public static int styleable127Index17 = 17;
    public static int styleable130Index26 = 26;
    public static int styleable20Index2 = 2;
    public static int styleable29Index11 = 11;
    public static int styleable74Index8 = 8;
    public static int styleable79Index4 = 4;
    public static int styleable127Index18 = 18;
    public static int styleable130Index27 = 27;
    public static int styleable20Index3 = 3;
    public static int styleable29Index12 = 12;
    public static int styleable74Index9 = 9;
    public static int styleable79Index6 = 6;
    /**
     * styleable114 has ten entries, and fields for positions 0 through 9 are all declared. This
     * one is 0 by default and picks 2130968884.
     */
    public static int styleable114Index0;
    public static int styleable127Index19 = 19;
    public static int styleable130Index28 = 28;
    public static int styleable20Index4 = 4;
    public static int styleable29Index13 = 13;
    /**
     * styleable48 holds 2130968666 and 2130968667. The first of those ids is also the only entry
     * of styleable50, so position 0 reads that same id from a TypedArray built from either array.
     */
    public static int styleable48Index0;
    public static int styleable74Index10 = 10;
    public static int styleable79Index7 = 7;
    public static int styleable114Index1 = 1;
    public static int styleable127Index20 = 20;
    public static int styleable130Index29 = 29;
    public static int styleable20Index5 = 5;
    public static int styleable29Index14 = 14;
    public static int styleable48Index1 = 1;
    public static int styleable74Index11 = 11;
    public static int styleable79Index8 = 8;
    public static int styleable114Index2 = 2;
    public static int styleable127Index21 = 21;
    public static int styleable130Index30 = 30;
    public static int styleable20Index6 = 6;
    public static int styleable29Index15 = 15;
    public static int styleable74Index12 = 12;
    public static int styleable79Index9 = 9;
    public static int styleable114Index3 = 3;
    public static int styleable127Index22 = 22;
    public static int styleable130Index31 = 31;
    public static int styleable20Index7 = 7;
    public static int styleable29Index16 = 16;
    public static int styleable74Index13 = 13;
    /**
     * The last valid position among styleable79's eleven entries, reading 2130969802.
     */
    public static int styleable79Index10 = 10;
    public static int styleable114Index4 = 4;
    public static int styleable127Index23 = 23;
    public static int styleable130Index32 = 32;
    public static int styleable20Index8 = 8;
    public static int styleable29Index17 = 17;
    /**
     * Position 0 is the only entry of styleable50. It matches the value of styleable48Index0
     * because 2130968666 leads both arrays.
     */
    public static int styleable50Index0;
    public static int styleable74Index14 = 14;
    public static int styleable114Index5 = 5;
    public static int styleable127Index24 = 24;
    public static int styleable130Index33 = 33;
    public static int styleable20Index9 = 9;
    public static int styleable29Index18 = 18;
    public static int styleable74Index15 = 15;
    public static int styleable114Index6 = 6;
    /**
     * Reads the final entry of styleable127, 2130969650, since that array has 26 entries.
     */
    public static int styleable127Index25 = 25;
    public static int styleable130Index34 = 34;
    public static int styleable20Index10 = 10;
    public static int styleable29Index19 = 19;
    public static int styleable74Index16 = 16;
    public static int styleable114Index7 = 7;
    public static int styleable130Index35 = 35;
    public static int styleable20Index11 = 11;
    public static int styleable29Index20 = 20;
    /**
     * Position 19 of styleable74 holds 2130969601. In styleable78 the same id sits at position 11,
     * the slot named by styleable78Index11.
     */
    public static int styleable74Index19 = 19;
    /**
     * styleable82 is {2130968715, 2130969802}. Position 0, left at Java's default, reads
     * 2130968715, which is also position 5 of styleable79.
     */
    public static int styleable82Index0;
    public static int styleable114Index8 = 8;
    /**
     * Left at 0, it picks styleable128[0], 16842901. styleable128 has sixteen entries, so position
     * 15 is its last valid slot.
     */
    public static int styleable128Index0;
    public static int styleable130Index36 = 36;
    public static int styleable29Index21 = 21;
    public static int styleable74Index20 = 20;
    public static int styleable82Index1 = 1;
    public static int styleable114Index9 = 9;
    public static int styleable128Index1 = 1;
    public static int styleable130Index37 = 37;
    public static int styleable29Index22 = 22;
    /**
     * styleable54 has three entries, and positions 0, 1 and 2 are each declared. This one is 0 and
     * reads 16843017.
     */
    public static int styleable54Index0;
    public static int styleable74Index21 = 21;
    public static int styleable128Index2 = 2;
    public static int styleable130Index38 = 38;
    public static int styleable29Index23 = 23;
    public static int styleable54Index1 = 1;
    /**
     * styleable83 holds only 2130969535 and 2130969543, at positions 0 and 1. The same pair
     * appears at positions 20 and 21 of styleable24, at 8 and 9 of styleable118, and at 57 and 58
     * of styleable130. So styleable83Index0 and styleable24Index20 name one id at two different
     * positions.
     */
    public static int styleable83Index0;
    public static int styleable128Index3 = 3;
    public static int styleable130Index39 = 39;
    public static int styleable29Index24 = 24;
    public static int styleable54Index2 = 2;
    /**
     * styleable75 is {2130968748, 2130969532, 2130969562}, so 0 here reads 2130968748.
     */
    public static int styleable75Index0;
    public static int styleable83Index1 = 1;
    public static int styleable128Index4 = 4;
    public static int styleable130Index40 = 40;
    /**
     * styleable24 has 22 entries starting with 16843039, and this position is 0 by default.
     */
    public static int styleable24Index0;
    public static int styleable29Index25 = 25;
    public static int styleable75Index1 = 1;
    public static int styleable128Index5 = 5;
    public static int styleable130Index41 = 41;
    public static int styleable24Index1 = 1;
    public static int styleable29Index26 = 26;
    public static int styleable75Index2 = 2;
    /**
     * Reads styleable118[0], 16843039, the same id that styleable24Index0 reads from styleable24.
     * styleable118 has ten entries, each given a position field here.
     */
    public static int styleable118Index0;
    public static int styleable128Index6 = 6;
    public static int styleable130Index42 = 42;
    public static int styleable24Index2 = 2;
    public static int styleable29Index27 = 27;
    /**
     * styleable85 and styleable86 differ only at position 0 (16843958 versus 16842804). At
     * positions 1 and 2 they hold the same ids, so styleable85Index1 and styleable86Index1 reach
     * the same id in their own arrays.
     */
    public static int styleable85Index0;
    public static int styleable118Index1 = 1;
    public static int styleable128Index7 = 7;
    public static int styleable130Index43 = 43;
    public static int styleable24Index3 = 3;
    public static int styleable29Index28 = 28;
    public static int styleable76Index1 = 1;
    public static int styleable85Index1 = 1;
    public static int styleable118Index2 = 2;
    public static int styleable128Index8 = 8;
    public static int styleable130Index44 = 44;
    public static int styleable24Index4 = 4;
    public static int styleable29Index29 = 29;
    public static int styleable76Index2 = 2;
    public static int styleable85Index2 = 2;
    public static int styleable118Index3 = 3;
    public static int styleable128Index9 = 9;
    public static int styleable130Index45 = 45;
    public static int styleable24Index5 = 5;
    public static int styleable29Index30 = 30;
    public static int styleable76Index3 = 3;
    public static int styleable118Index4 = 4;
    public static int styleable128Index10 = 10;
    public static int styleable130Index46 = 46;
    public static int styleable24Index6 = 6;
    public static int styleable29Index31 = 31;
    public static int styleable76Index4 = 4;
    public static int styleable86Index0;
    public static int styleable118Index5 = 5;
    /**
     * Reads styleable128[12], 2130969051, and position 14 below reads 2130969655. 2130969051 is
     * also position 16 of styleable18, so the same value cannot be reused there.
     */
    public static int styleable128Index12 = 12;
    public static int styleable130Index47 = 47;
    public static int styleable24Index7 = 7;
    public static int styleable29Index32 = 32;
    public static int styleable76Index6 = 6;
    public static int styleable86Index1 = 1;
    public static int styleable118Index6 = 6;
    public static int styleable128Index14 = 14;
    public static int styleable130Index48 = 48;
    public static int styleable24Index8 = 8;
    public static int styleable29Index33 = 33;
    public static int styleable76Index7 = 7;
    public static int styleable86Index2 = 2;
    public static int styleable118Index7 = 7;
    public static int styleable130Index49 = 49;
    public static int styleable24Index9 = 9;
    public static int styleable29Index34 = 34;
    public static int styleable76Index8 = 8;
    public static int styleable118Index8 = 8;
    /**
     * styleable129 has one entry, 2130969705, so this 0 is its only usable position.
     */
    public static int styleable129Index0;
    public static int styleable130Index50 = 50;
    public static int styleable24Index10 = 10;
    public static int styleable29Index35 = 35;
    public static int styleable76Index9 = 9;
    public static int styleable118Index9 = 9;
    public static int styleable130Index51 = 51;
    public static int styleable24Index11 = 11;
    public static int styleable29Index36 = 36;
    /**
     * styleable130 has 67 entries, so valid positions are 0 through 66. This first one, 0 by
     * default, reads 16842766.
     */
    public static int styleable130Index0;
    public static int styleable130Index52 = 52;
    public static int styleable24Index12 = 12;
    public static int styleable29Index37 = 37;
    /**
     * styleable77 has ten entries, and positions 0 to 9 are declared. Position 0 reads 16843191,
     * the same id found at position 1 of styleable74.
     */
    public static int styleable77Index0;
    public static int styleable130Index1 = 1;
    public static int styleable130Index53 = 53;
    public static int styleable24Index13 = 13;
    public static int styleable29Index39 = 39;
    public static int styleable77Index1 = 1;
    public static int styleable130Index2 = 2;
    public static int styleable130Index54 = 54;
    public static int styleable24Index14 = 14;
    public static int styleable29Index40 = 40;
    public static int styleable77Index2 = 2;
    public static int styleable130Index3 = 3;
    public static int styleable130Index55 = 55;
    public static int styleable24Index15 = 15;
    public static int styleable29Index41 = 41;
    public static int styleable77Index3 = 3;
    public static int styleable130Index4 = 4;
    public static int styleable130Index56 = 56;
    /**
     * styleable11 has eight entries, each with a position field here. Position 3 reads 2130968959,
     * an id that styleable74 keeps at position 9 and styleable118 at position 6.
     */
    public static int styleable11Index0;
    public static int styleable24Index16 = 16;
    public static int styleable77Index4 = 4;
    public static int styleable130Index5 = 5;
    /**
     * Reads styleable130[59], 2130969584. The two entries before it, 2130969535 and 2130969543,
     * are the same pair that styleable83 keeps at positions 0 and 1.
     */
    public static int styleable130Index59 = 59;
    public static int styleable11Index1 = 1;
    public static int styleable24Index17 = 17;
    /**
     * styleable71 holds four ids, and positions 0 through 3 are declared. This one, 0, reads
     * 2130968647.
     */
    public static int styleable71Index0;
    public static int styleable77Index5 = 5;
    public static int styleable130Index6 = 6;
    public static int styleable130Index60 = 60;
    public static int styleable11Index2 = 2;
    public static int styleable24Index18 = 18;
    public static int styleable71Index1 = 1;
    public static int styleable77Index6 = 6;
    public static int styleable130Index7 = 7;
    public static int styleable130Index61 = 61;
    public static int styleable11Index3 = 3;
    public static int styleable24Index19 = 19;
    /**
     * Position 0 of the two-entry styleable32 reads 2130968792, and styleable32Index1 reads
     * 2130968795.
     */
    public static int styleable32Index0;
    public static int styleable71Index2 = 2;
    public static int styleable77Index7 = 7;
    public static int styleable130Index8 = 8;
    public static int styleable130Index62 = 62;
    public static int styleable11Index4 = 4;
    public static int styleable24Index20 = 20;
    public static int styleable32Index1 = 1;
    public static int styleable71Index3 = 3;
    public static int styleable77Index8 = 8;
    public static int styleable127Index0;
    public static int styleable130Index9 = 9;
    public static int styleable130Index63 = 63;
    public static int styleable11Index5 = 5;
    public static int styleable77Index9 = 9;
    public static int styleable127Index1 = 1;
    public static int styleable130Index10 = 10;
    public static int styleable130Index64 = 64;
    public static int styleable11Index6 = 6;
    /**
     * styleable33 has three entries. Its position 1 holds 2130969331, the sole entry of
     * styleable107, which reaches that id through styleable107Index0 instead.
     */
    public static int styleable33Index0;
    public static int styleable127Index2 = 2;
    public static int styleable130Index11 = 11;
    public static int styleable130Index65 = 65;
    public static int styleable11Index7 = 7;
    public static int styleable33Index1 = 1;
    /**
     * styleable73 has six entries, each with a field here, and position 0 reads 16843296.
     */
    public static int styleable73Index0;
    /**
     * Reads styleable78[0], 16843237, which styleable74 keeps at position 5 and styleable29 at
     * position 6.
     */
    public static int styleable78Index0;
    public static int styleable127Index3 = 3;
    public static int styleable130Index12 = 12;
    public static int styleable130Index66 = 66;
    /**
     * The only position field here for styleable27. It reads styleable27[3], 2130968725, in an
     * array of thirteen entries.
     */
    public static int styleable27Index3 = 3;
    public static int styleable33Index2 = 2;
    public static int styleable73Index1 = 1;
    public static int styleable78Index1 = 1;
    public static int styleable127Index4 = 4;
    public static int styleable130Index13 = 13;
    public static int styleable73Index2 = 2;
    public static int styleable78Index2 = 2;
    public static int styleable127Index5 = 5;
    public static int styleable130Index14 = 14;
    /**
     * styleable131 has three entries, covered by positions 0, 1 and 2, and this one reads
     * 16842804.
     */
    public static int styleable131Index0;
    /**
     * styleable13 is three consecutive ids from 2130969248, each reachable through positions 0 to
     * 2.
     */
    public static int styleable13Index0;
    public static int styleable73Index3 = 3;
    public static int styleable78Index3 = 3;
    public static int styleable127Index6 = 6;
    public static int styleable130Index15 = 15;
    public static int styleable131Index1 = 1;
    public static int styleable13Index1 = 1;
    /**
     * The first position of styleable29, whose 42 entries make 0 through 41 valid. It reads
     * 16842804.
     */
    public static int styleable29Index0;
    public static int styleable73Index4 = 4;
    public static int styleable78Index4 = 4;
    public static int styleable127Index7 = 7;
    public static int styleable130Index16 = 16;
    public static int styleable131Index2 = 2;
    public static int styleable13Index2 = 2;
    public static int styleable29Index1 = 1;
    /**
     * The last of styleable73's six positions, reading 2130969559.
     */
    public static int styleable73Index5 = 5;
    public static int styleable78Index5 = 5;
    public static int styleable127Index8 = 8;
    public static int styleable130Index17 = 17;
    public static int styleable29Index2 = 2;
    public static int styleable78Index6 = 6;
    public static int styleable127Index9 = 9;
    public static int styleable130Index18 = 18;
    public static int styleable29Index3 = 3;
    /**
     * Position 0 of styleable74 reads 16842964, the same id that styleable11 keeps at position 0.
     */
    public static int styleable74Index0;
    public static int styleable78Index7 = 7;
    /**
     * styleable107 has the single entry 2130969331, so 0 is its only position.
     */
    public static int styleable107Index0;
    public static int styleable127Index10 = 10;
    public static int styleable130Index19 = 19;
    /**
     * Holds 29 ids in ascending order, and the order fixes each position. 2130969072 sits at
     * position 13 here but at position 3 of styleable5. Moving, adding or removing an element
     * shifts every later position and any number recorded for it. Every reader shares this one
     * array object, so writing to an element changes what later lookups see.
     */
    public static int[] styleable1 = {2130968645, 2130968652, 2130968653, 2130968867, 2130968868, 2130968869, 2130968870,
            2130968871, 2130968872, 2130968910, 2130968927, 2130968928, 2130968959, 2130969072, 2130969079, 2130969085,
            2130969086, 2130969090, 2130969111, 2130969134, 2130969275, 2130969423, 2130969475, 2130969483, 2130969484,
            2130969609, 2130969613, 2130969742, 2130969756};
    /**
     * A single-entry array, so a TypedArray obtained with it has one value, at position 0.
     */
    public static int[] styleable2 = {16842931};
    public static int[] styleable3 = {16843071};
    /**
     * Empty, so a lookup with it yields no positions at all, and no index field can apply to it.
     */
    public static int[] styleable4 = new int[0];
    /**
     * Shares its first two ids with styleable1, at the same positions 0 and 1. From position 2 on
     * the two arrays diverge, so positions cannot be carried from one to the other.
     */
    public static int[] styleable5 = {2130968645, 2130968652, 2130968803, 2130969072, 2130969613, 2130969756};
    public static int[] styleable6 = {2130968983, 2130969117};
    public static int[] styleable7 = {16842994, 2130968708, 2130968711, 2130969263, 2130969264, 2130969419, 2130969554,
            2130969560};
    /**
     * Holds the same six ids in the same order as styleable121, so a position means the same id in
     * both. They are still two separate array objects, since each initializer creates its own.
     */
    public static int[] styleable8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleable9 = {16842960, 16843161};
    public static int[] styleable10 = {16843161, 16843849, 16843850, 16843851};
    public static int[] styleable11 = {16842964, 16843919, 16844096, 2130968959, 2130968984, 2130969253, 2130969254, 2130969599};
    public static int[] styleable12 = {2130969590, 2130969591, 2130969595, 2130969596};
    public static int[] styleable13 = {2130969248, 2130969249, 2130969250};
    /**
     * Empty like styleable4 but a distinct object, since each new int[0] creates a new array, so
     * comparing the two with == gives false.
     */
    public static int[] styleable14 = new int[0];
    public static int[] styleable15 = {16843033, 2130969578, 2130969740, 2130969741};
    public static int[] styleable16 = {16843074, 2130969736, 2130969737, 2130969738};
    public static int[] styleable17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] styleable18 = {16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130968940,
            2130968941, 2130968942, 2130968943, 2130968945, 2130968946, 2130968947, 2130968948, 2130968963, 2130969015,
            2130969051, 2130969060, 2130969164, 2130969256, 2130969655, 2130969710};
    /**
     * The entries ascend from 16842839. No position fields are declared for this array here, so a
     * reader has to supply positions that match this exact order.
     */
    public static int[] styleable19 = {16842839, 16842926, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587,
            2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968596, 2130968597,
            2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968618,
            2130968619, 2130968620, 2130968621, 2130968622, 2130968638, 2130968681, 2130968700, 2130968701, 2130968702,
            2130968703, 2130968704, 2130968713, 2130968714, 2130968747, 2130968758, 2130968816, 2130968817, 2130968818,
            2130968820, 2130968821, 2130968822, 2130968823, 2130968841, 2130968843, 2130968854, 2130968882, 2130968924,
            2130968925, 2130968926, 2130968930, 2130968935, 2130968952, 2130968953, 2130968956, 2130968957, 2130968958,
            2130969085, 2130969105, 2130969259, 2130969260, 2130969261, 2130969262, 2130969265, 2130969266, 2130969267,
            2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969452, 2130969453, 2130969454,
            2130969474, 2130969476, 2130969497, 2130969502, 2130969503, 2130969504, 2130969528, 2130969529, 2130969530,
            2130969531, 2130969570, 2130969571, 2130969621, 2130969678, 2130969680, 2130969681, 2130969682, 2130969684,
            2130969685, 2130969686, 2130969687, 2130969698, 2130969699, 2130969759, 2130969760, 2130969762, 2130969763,
            2130969807, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828,
            2130969829, 2130969830};
    /**
     * Twelve ids, and styleable20Index0 through styleable20Index11 cover every one. The last reads
     * 2130969806.
     */
    public static int[] styleable20 = {2130968646, 2130968656, 2130968657, 2130968659, 2130968660, 2130968661, 2130969087,
            2130969088, 2130969349, 2130969429, 2130969805, 2130969806};
    public static int[] styleable21 = {16843065, 2130969077, 2130969112, 2130969361, 2130969547, 2130969549, 2130969771,
            2130969774, 2130969779};
    public static int[] styleable22 = {2130968654, 2130968959, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005,
            2130969006, 2130969007, 2130969080, 2130969357, 2130969422, 2130969445, 2130969447, 2130969448, 2130969514};
    public static int[] styleable23 = {16843072, 2130969128};
    /**
     * 22 ids. The declared positions reach 20, which reads 2130969535, while position 21,
     * 2130969543, is the final entry.
     */
    public static int[] styleable24 = {16843039, 16843040, 16843840, 2130968654, 2130968668, 2130968669, 2130968670, 2130968671,
            2130968672, 2130968674, 2130968675, 2130968676, 2130969066, 2130969300, 2130969301, 2130969302, 2130969445,
            2130969447, 2130969448, 2130969451, 2130969535, 2130969543};
    public static int[] styleable25 = {2130968623};
    public static int[] styleable26 = {2130969496, 2130969546};
    /**
     * Thirteen ids. Its entries at positions 8 to 12 (2130968873, 2130968874, 2130968876,
     * 2130968877 and 2130968879) also appear in styleable115, at positions 0, 1, 3, 4 and 6.
     */
    public static int[] styleable27 = {16843071, 16843072, 2130968724, 2130968725, 2130968726, 2130968728, 2130968729,
            2130968730, 2130968873, 2130968874, 2130968876, 2130968877, 2130968879};
    public static int[] styleable28 = {16843016, 2130968744, 2130968745, 2130968746};
    /**
     * 42 ids in ascending order, so positions 0 through 41 are valid, and styleable29Index41 reads
     * the final entry, 2130969715.
     */
    public static int[] styleable29 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968750,
            2130968751, 2130968755, 2130968756, 2130968759, 2130968760, 2130968761, 2130968763, 2130968764, 2130968765,
            2130968766, 2130968767, 2130968768, 2130968769, 2130968774, 2130968775, 2130968776, 2130968778, 2130968796,
            2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968973, 2130969078, 2130969091,
            2130969095, 2130969516, 2130969535, 2130969543, 2130969551, 2130969700, 2130969715};
    public static int[] styleable30 = {2130968749, 2130968770, 2130968771, 2130968772, 2130969532, 2130969561, 2130969562};
    public static int[] styleable31 = {2130969113, 2130969115, 2130969116};
    public static int[] styleable32 = {2130968792, 2130968795};
    public static int[] styleable33 = {2130968793, 2130969331, 2130969533};
    public static int[] styleable34 = {2130968807, 2130968808, 2130968809, 2130968880, 2130968986, 2130968987, 2130968988,
            2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130969000, 2130969062, 2130969352, 2130969523,
            2130969525, 2130969600, 2130969742, 2130969744, 2130969745, 2130969752, 2130969755, 2130969758};
    public static int[] styleable35 = {2130969178, 2130969179};
    public static int[] styleable36 = {16843173, 16843551, 16844359, 2130968624, 2130969160};
    public static int[] styleable37 = {16843015, 2130968705, 2130968715, 2130968716};
    public static int[] styleable38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968629,
            2130968663, 2130968664, 2130968665, 2130968743, 2130968862, 2130968863, 2130968939, 2130969031, 2130969032,
            2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
            2130969042, 2130969043, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969068, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
            2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
            2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
            2130969239, 2130969252, 2130969411, 2130969412, 2130969460, 2130969467, 2130969472, 2130969491, 2130969492,
            2130969493, 2130969782, 2130969784, 2130969786, 2130969812};
    public static int[] styleable39 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968663, 2130968664, 2130968665, 2130968743,
            2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968859, 2130968862, 2130968863, 2130969031,
            2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040,
            2130969041, 2130969042, 2130969043, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969068,
            2130969171, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969239, 2130969247, 2130969252};
    public static int[] styleable40 = {2130968865, 2130969471};
    public static int[] styleable41 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968628, 2130968629, 2130968663, 2130968664, 2130968665, 2130968743, 2130968858, 2130968862, 2130968863,
            2130968923, 2130968939, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037,
            2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969045, 2130969046, 2130969047,
            2130969048, 2130969049, 2130969068, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969239, 2130969252, 2130969411, 2130969412, 2130969460, 2130969467, 2130969472,
            2130969493, 2130969784, 2130969786};
    public static int[] styleable42 = {2130969159, 2130969598};
    public static int[] styleable43 = {16842931, 2130969174, 2130969175, 2130969177, 2130969226, 2130969237, 2130969238};
    public static int[] styleable44 = {2130968636, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909,
            2130968911, 2130968912, 2130968913, 2130969359};
    public static int[] styleable45 = {2130968634, 2130968635, 2130968662, 2130968815, 2130968944, 2130969065, 2130969569,
            2130969721};
    public static int[] styleable46 = {2130968959};
    public static int[] styleable47 = {2130968806, 2130968959, 2130968994, 2130969078, 2130969551, 2130969555};
    public static int[] styleable48 = {2130968666, 2130968667};
    public static int[] styleable49 = {16842766, 2130968654, 2130968655, 2130968680, 2130968959, 2130968973, 2130969008,
            2130969009, 2130969078, 2130969089, 2130969351, 2130969481, 2130969516, 2130969535, 2130969543, 2130969551,
            2130969801};
    /**
     * One id, 2130968666, which is also the first entry of styleable48.
     */
    public static int[] styleable50 = {2130968666};
    public static int[] styleable51 = {2130969145, 2130969257};
    public static int[] styleable52 = {2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058};
    public static int[] styleable53 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969050, 2130969059, 2130969060,
            2130969061, 2130969791};
    /**
     * Three ids, each with a position field: 16843017 at 0, 16843264 at 1 and 2130969063 at 2.
     */
    public static int[] styleable54 = {16843017, 16843264, 2130969063};
    public static int[] styleable55 = {16842755, 16842960, 16842961};
    public static int[] styleable56 = {16842755, 16842961};
    public static int[] styleable57 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static int[] styleable58 = {16843173, 16844052};
    public static int[] styleable59 = {2130968626, 2130968677, 2130968699, 2130968881, 2130968901, 2130969106, 2130969107,
            2130969108, 2130969109, 2130969443, 2130969518, 2130969519, 2130969520, 2130969814};
    public static int[] styleable60 = {2130969300, 2130969301, 2130969302, 2130969445, 2130969447, 2130969448, 2130969451};
    public static int[] styleable61 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968903, 2130969064, 2130969411, 2130969413, 2130969782, 2130969784,
            2130969786};
    public static int[] styleable62 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968903, 2130969064, 2130969411, 2130969413, 2130969784, 2130969786, 2130969816, 2130969817,
            2130969818, 2130969819, 2130969820};
    public static int[] styleable63 = {2130968903, 2130968939, 2130969064, 2130969157, 2130969413, 2130969460, 2130969462,
            2130969463, 2130969464, 2130969465, 2130969563, 2130969784};
    public static int[] styleable64 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968903, 2130969064, 2130969411, 2130969413, 2130969784, 2130969786, 2130969815, 2130969816,
            2130969817, 2130969818, 2130969819};
    public static int[] styleable65 = {2130969064, 2130969413, 2130969414, 2130969415, 2130969435, 2130969437, 2130969438,
            2130969788, 2130969789, 2130969790, 2130969809, 2130969810, 2130969811};
    public static int[] styleable66 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968663, 2130968664, 2130968665, 2130968743, 2130968862, 2130968863, 2130969068, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
            2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969239, 2130969252,
            2130969350, 2130969354, 2130969360, 2130969364};
    public static int[] styleable67 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968928, 2130968933, 2130969355,
            2130969550};
    public static int[] styleable68 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleable69 = {2130969110, 2130969114};
    public static int[] styleable70 = {16843436, 16843437};
    public static int[] styleable71 = {2130968647, 2130968648, 2130968649, 2130968650};
    public static int[] styleable72 = {2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308};
    public static int[] styleable73 = {16843296, 16843916, 2130969556, 2130969557, 2130969558, 2130969559};
    /**
     * 22 ids, with position fields declared above up to 21, which reads the last entry,
     * 2130969757.
     */
    public static int[] styleable74 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968654, 2130968655,
            2130968889, 2130968959, 2130969090, 2130969092, 2130969093, 2130969094, 2130969096, 2130969097, 2130969516,
            2130969535, 2130969543, 2130969601, 2130969602, 2130969757};
    public static int[] styleable75 = {2130968748, 2130969532, 2130969562};
    public static int[] styleable76 = {16843277, 2130968914, 2130968915, 2130968916, 2130968917, 2130969428, 2130969498,
            2130969831, 2130969832, 2130969833};
    public static int[] styleable77 = {16843191, 16843192, 16843193, 16843194, 2130969126, 2130969138, 2130969139, 2130969146,
            2130969147, 2130969151};
    /**
     * Thirteen ids, the last at position 12, 2130969602.
     */
    public static int[] styleable78 = {16843237, 2130968727, 2130968750, 2130968752, 2130968753, 2130968754, 2130968755,
            2130969516, 2130969535, 2130969543, 2130969592, 2130969601, 2130969602};
    /**
     * Eleven ids. Position 10 holds 2130969802, the same id that is the sole entry of styleable125
     * and the second entry of styleable82.
     */
    public static int[] styleable79 = {16843015, 2130968705, 2130968707, 2130968709, 2130968710, 2130968715, 2130968742,
            2130968757, 2130968974, 2130968980, 2130969802};
    public static int[] styleable80 = {2130969593, 2130969594};
    public static int[] styleable81 = {2130968929, 2130968931, 2130968932, 2130968934, 2130969165};
    public static int[] styleable82 = {2130968715, 2130969802};
    public static int[] styleable83 = {2130969535, 2130969543};
    public static int[] styleable84 = {2130969724, 2130969725, 2130969726, 2130969775, 2130969776, 2130969777};
    public static int[] styleable85 = {16843958, 16844159, 2130969256};
    public static int[] styleable86 = {16842804, 16844159, 2130969256};
    public static int[] styleable87 = {2130968794, 2130969158};
    public static int[] styleable88 = {2130969276, 2130969278, 2130969422, 2130969610, 2130969743};
    public static int[] styleable89 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] styleable90 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968595, 2130968615, 2130968617, 2130968625, 2130968866,
            2130969096, 2130969097, 2130969430, 2130969548, 2130969765};
    public static int[] styleable91 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969480,
            2130969603};
    public static int[] styleable92 = {2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370};
    public static int[] styleable93 = {2130968628, 2130968629, 2130968939, 2130969410, 2130969412, 2130969460, 2130969491,
            2130969492, 2130969493, 2130969784};
    public static int[] styleable94 = {2130969436, 2130969439};
    public static int[] styleable95 = {2130968632, 2130968902, 2130969171, 2130969371, 2130969411, 2130969552};
    public static int[] styleable96 = {2130968918, 2130969172};
    public static int[] styleable97 = {2130969652, 2130969653, 2130969654};
    public static int[] styleable98 = {16843093, 16843097, 16843173, 2130969299, 2130969535};
    public static int[] styleable99 = {2130968654, 2130968959, 2130969124, 2130969125, 2130969130, 2130969131, 2130969135,
            2130969136, 2130969137, 2130969149, 2130969150, 2130969151, 2130969163, 2130969356};
    public static int[] styleable100 = {2130969071, 2130969133, 2130969358, 2130969445, 2130969451};
    public static int[] styleable101 = {16842931, 16842964, 16842973, 16843039, 2130968683, 2130968931, 2130968932, 2130968950,
            2130968959, 2130969071, 2130969125, 2130969127, 2130969129, 2130969130, 2130969131, 2130969132, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969148, 2130969151,
            2130969152, 2130969356, 2130969535, 2130969543, 2130969604, 2130969605, 2130969606, 2130969607, 2130969766};
    public static int[] styleable102 = {2130968791, 2130969651};
    public static int[] styleable103 = {2130968637, 2130968936, 2130968937, 2130968938, 2130969255, 2130969346, 2130969353,
            2130969416, 2130969426, 2130969441, 2130969517, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577,
            2130969767, 2130969768, 2130969769};
    public static int[] styleable104 = {16843126, 16843465, 2130969442};
    public static int[] styleable105 = {2130969589};
    public static int[] styleable106 = {16842972, 16843551, 2130969214, 2130969411, 2130969812};
    public static int[] styleable107 = {2130969331};
    public static int[] styleable108 = {2130969362, 2130969804};
    public static int[] styleable109 = {2130969444, 2130969450};
    public static int[] styleable110 = {16842948, 16842987, 16842993, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014,
            2130969173, 2130969515, 2130969568, 2130969582};
    public static int[] styleable111 = {2130969119};
    public static int[] styleable112 = {2130968673};
    public static int[] styleable113 = {16842970, 16843039, 16843296, 16843364, 2130968796, 2130968857, 2130968919, 2130969067,
            2130969098, 2130969170, 2130969494, 2130969495, 2130969526, 2130969527, 2130969608, 2130969617, 2130969813};
    public static int[] styleable114 = {2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968890, 2130968891,
            2130968892, 2130968893, 2130968894};
    public static int[] styleable115 = {2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879,
            2130969535, 2130969543, 2130969601, 2130969602};
    public static int[] styleable116 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969069, 2130969070, 2130969161,
            2130969162, 2130969722, 2130969723, 2130969727, 2130969728, 2130969729, 2130969733, 2130969734, 2130969735,
            2130969739, 2130969771, 2130969772, 2130969773, 2130969778};
    public static int[] styleable117 = {2130969565, 2130969566, 2130969567};
    public static int[] styleable118 = {16843039, 2130968616, 2130968630, 2130968651, 2130968654, 2130968655, 2130968959,
            2130969347, 2130969535, 2130969543};
    public static int[] styleable119 = {16842930, 16843126, 16843131, 16843362, 2130969475};
    public static int[] styleable120 = {16842960, 2130968864};
    /**
     * Equal in content to styleable8, so a position written for either array selects the same id
     * in a TypedArray built from the other.
     */
    public static int[] styleable121 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleable122 = {16843161};
    public static int[] styleable123 = {2130968920};
    public static int[] styleable124 = {16843044, 16843045, 16843074, 2130969553, 2130969572, 2130969619, 2130969620, 2130969622,
            2130969730, 2130969731, 2130969732, 2130969770, 2130969780, 2130969781};
    public static int[] styleable125 = {2130969802};
    public static int[] styleable126 = {16842754, 16842994, 16843087};
    /**
     * 26 ids, and positions 0 through 25 are each declared above.
     */
    public static int[] styleable127 = {2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629,
            2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638,
            2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969646, 2130969648, 2130969649,
            2130969650};
    /**
     * Sixteen ids. Position 12 holds 2130969051 and position 14 holds 2130969655, and both ids
     * also appear in styleable18 at other positions.
     */
    public static int[] styleable128 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969051, 2130969060, 2130969655, 2130969710};
    public static int[] styleable129 = {2130969705};
    /**
     * 67 ids in ascending order, the longest array that has position fields here. Valid positions
     * are 0 through 66, and styleable130Index66 reads the last entry, 2130969616.
     */
    public static int[] styleable130 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968688,
            2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968965, 2130968966,
            2130968967, 2130968968, 2130968969, 2130968970, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979,
            2130968981, 2130968982, 2130968985, 2130969073, 2130969074, 2130969075, 2130969076, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969468, 2130969469,
            2130969470, 2130969477, 2130969478, 2130969479, 2130969535, 2130969543, 2130969584, 2130969585, 2130969586,
            2130969587, 2130969588, 2130969614, 2130969615, 2130969616};
    public static int[] styleable131 = {16842804, 2130968971, 2130968972};
    public static int[] styleable132 = {16842927, 16843072, 2130968706, 2130968804, 2130968805, 2130968867, 2130968868,
            2130968869, 2130968870, 2130968871, 2130968872, 2130969275, 2130969277, 2130969348, 2130969356, 2130969420,
            2130969421, 2130969475, 2130969609, 2130969611, 2130969612, 2130969742, 2130969746, 2130969747, 2130969748,
            2130969749, 2130969750, 2130969751, 2130969753, 2130969754};
    public static int[] styleable133 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968654};
    public static int[] styleable134 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969782};
    public static int[] styleable135 = {16842960, 2130968644, 2130968860, 2130968861, 2130968954, 2130969172, 2130969408,
            2130969460, 2130969583, 2130969783, 2130969785};
    public static int[] styleable136 = {2130968864, 2130969510, 2130969511, 2130969512, 2130969513};
    public static int[] styleable137 = {16842752, 16842970, 2130969446, 2130969449, 2130969720};
    public static int[] styleable138 = {16842964, 2130968654, 2130968655};
    public static int[] styleable139 = {16842948};
    public static int[] styleable140 = {16842960, 16842994, 16842995};

    // Named fields read by the app; they refer to the app's R.
    public static int LINE_HEIGHT = R.styleable.MaterialTextAppearance_android_lineHeight;
    /**
     * Like LINE_HEIGHT, this is a position inside TEXT_APPEARANCE, not inside STYLE_ATTRS. The two
     * name the android-prefixed and the unprefixed lineHeight entries of that same array.
     */
    public static int LINE_HEIGHT_FALLBACK = R.styleable.MaterialTextAppearance_lineHeight;
    /**
     * Holds a reference to R's MaterialCheckBox array, assigned when this class initializes, so it
     * and R name one array object. The positions on the next two lines index into it.
     */
    public static int[] MaterialCheckBox = R.styleable.MaterialCheckBox;
    public static int MaterialCheckBox_buttonTint = R.styleable.MaterialCheckBox_buttonTint;
    public static int MaterialCheckBox_useMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;
    /**
     * Holds R's MaterialTextView array. STYLE_ATTR_ID, THEME_STYLE_ATTR and
     * THEME_STYLE_ATTR_FALLBACK are all positions within it.
     */
    public static int[] STYLE_ATTRS = R.styleable.MaterialTextView;
    /**
     * The position of MaterialTextView's android_textAppearance entry inside STYLE_ATTRS.
     */
    public static int STYLE_ATTR_ID = R.styleable.MaterialTextView_android_textAppearance;
    /**
     * Holds R's ShapeAppearance array, shared by reference with R. The ten position fields that
     * follow index into it.
     */
    public static int[] ShapeAppearance = R.styleable.ShapeAppearance;
    /**
     * One general corner-family position comes first, then one per corner. This class only
     * supplies the positions and sets no precedence between the general entry and the per-corner
     * entries.
     */
    public static int ShapeAppearance_cornerFamily = R.styleable.ShapeAppearance_cornerFamily;
    public static int ShapeAppearance_cornerFamilyBottomLeft = R.styleable.ShapeAppearance_cornerFamilyBottomLeft;
    public static int ShapeAppearance_cornerFamilyBottomRight = R.styleable.ShapeAppearance_cornerFamilyBottomRight;
    public static int ShapeAppearance_cornerFamilyTopLeft = R.styleable.ShapeAppearance_cornerFamilyTopLeft;
    public static int ShapeAppearance_cornerFamilyTopRight = R.styleable.ShapeAppearance_cornerFamilyTopRight;
    /**
     * As with the families, a general cornerSize position comes first and four per-corner
     * positions follow, each an index into ShapeAppearance.
     */
    public static int ShapeAppearance_cornerSize = R.styleable.ShapeAppearance_cornerSize;
    public static int ShapeAppearance_cornerSizeBottomLeft = R.styleable.ShapeAppearance_cornerSizeBottomLeft;
    public static int ShapeAppearance_cornerSizeBottomRight = R.styleable.ShapeAppearance_cornerSizeBottomRight;
    public static int ShapeAppearance_cornerSizeTopLeft = R.styleable.ShapeAppearance_cornerSizeTopLeft;
    public static int ShapeAppearance_cornerSizeTopRight = R.styleable.ShapeAppearance_cornerSizeTopRight;
    /**
     * Named ShapeAttributes here but assigned R's MaterialShape array. The two positions that
     * follow index into it.
     */
    public static int[] ShapeAttributes = R.styleable.MaterialShape;
    public static int ShapeAttributes_shapeAppearance = R.styleable.MaterialShape_shapeAppearance;
    public static int ShapeAttributes_shapeAppearanceOverlay = R.styleable.MaterialShape_shapeAppearanceOverlay;
    /**
     * Holds R's MaterialTextAppearance array. LINE_HEIGHT and LINE_HEIGHT_FALLBACK, at the top of
     * this block, are positions in it.
     */
    public static int[] TEXT_APPEARANCE = R.styleable.MaterialTextAppearance;
    /**
     * A position inside STYLE_ATTRS, taken from MaterialTextView's android_lineHeight entry.
     * THEME_STYLE_ATTR_FALLBACK on the next line takes the unprefixed lineHeight entry of the same
     * array. Both values come from MaterialTextView's layout, so they pair only with STYLE_ATTRS,
     * while TEXT_APPEARANCE keeps its own lineHeight positions.
     */
    public static int THEME_STYLE_ATTR = R.styleable.MaterialTextView_android_lineHeight;
    public static int THEME_STYLE_ATTR_FALLBACK = R.styleable.MaterialTextView_lineHeight;
    /**
     * Holds R's MaterialAlertDialog array. The four inset fields below are positions in it.
     */
    public static int[] dialogInsets = R.styleable.MaterialAlertDialog;
    public static int insetBottom = R.styleable.MaterialAlertDialog_backgroundInsetBottom;
    /**
     * insetLeft takes the backgroundInsetStart position, and insetRight, on the next line, takes
     * the backgroundInsetEnd position.
     */
    public static int insetLeft = R.styleable.MaterialAlertDialog_backgroundInsetStart;
    public static int insetRight = R.styleable.MaterialAlertDialog_backgroundInsetEnd;
    public static int insetTop = R.styleable.MaterialAlertDialog_backgroundInsetTop;
}
