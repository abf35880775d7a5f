/*
 * Holds ten dimension resource IDs as static int fields for lookup by name elsewhere.
 */
package app.resources2;

public abstract class DimenIds {

    /**
     * These fields are not final, so each use reads the current value at run time instead of
     * having it inlined.
     */
    public static int dimenOne = 2131165408;

    public static int dimenTwo = 2131166391;

    public static int dimenThree = 2131166415;

    public static int dimenFour = 2131166428;

    public static int dimenFive = 2131166429;

    public static int dimenSix = 2131166435;

    public static int dimenSeven = 2131166437;

    public static int dimenEight = 2131166494;

    public static int dimenNine = 2131166507;

    public static int dimenTen = 2131166520;
}
