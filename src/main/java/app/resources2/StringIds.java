/*
 * Holds string resource IDs as static int fields, in a group of five "stringUpper" names followed
 * by lettered names from stringA to stringZ.
 */
package app.resources2;

public abstract class StringIds {

    /**
     * The fields are not final, so the compiler does not inline them; every reference reads the
     * field's current value at run time.
     */
    public static int stringUpperA = 2132017620;

    public static int stringUpperB = 2132018485;

    public static int stringUpperC = 2132018546;

    public static int stringUpperD = 2132018547;

    public static int stringUpperE = 2132018548;

    /**
     * The values do not follow letter order: for example, stringN holds a smaller number than
     * stringA, so nothing should assume the IDs are sorted or contiguous.
     */
    public static int stringA = 2132017543;

    public static int stringB = 2132017544;

    public static int stringC = 2132017545;

    public static int stringD = 2132017564;

    public static int stringE = 2132017567;

    public static int stringF = 2132017568;

    public static int stringG = 2132017569;

    public static int stringH = 2132017570;

    public static int stringI = 2132017571;

    public static int stringJ = 2132017572;

    public static int stringK = 2132017573;

    public static int stringL = 2132017574;

    public static int stringM = 2132017592;

    public static int stringN = 2132017474;

    public static int stringO = 2132017475;

    public static int stringP = 2132017477;

    public static int stringQ = 2132017478;

    public static int stringR = 2132017480;

    public static int stringS = 2132017481;

    public static int stringT = 2132017486;

    public static int stringU = 2132017487;

    public static int stringV = 2132017490;

    public static int stringW = 2132017491;

    public static int stringX = 2132017494;

    public static int stringY = 2132017495;

    public static int stringZ = 2132017604;
}
