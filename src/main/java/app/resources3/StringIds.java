/*
 * Lists fixed resource ids as public static, non-final int literals with no link to R, read only
 * through the static fields of this abstract class.
 */
package app.resources3;

public abstract class StringIds {

    /**
     * 0x7F130000 is 2131951616; adding 0x101 (257) gives 2131951873, and the last field, 0x252
     * (594), gives 2131952210.
     */
    public static int res_7f130101 = 2131951873;

    public static int res_7f130102 = 2131951874;

    public static int res_7f13012b = 2131951915;

    public static int res_7f13012d = 2131951917;

    public static int res_7f130155 = 2131951957;

    public static int res_7f130165 = 2131951973;

    public static int res_7f130166 = 2131951974;

    public static int res_7f130167 = 2131951975;

    public static int res_7f130196 = 2131952022;

    public static int res_7f1301ad = 2131952045;

    public static int res_7f1301f6 = 2131952118;

    public static int res_7f1301f7 = 2131952119;

    public static int res_7f1301fb = 2131952123;

    public static int res_7f1301fd = 2131952125;

    public static int res_7f1301fe = 2131952126;

    public static int res_7f1301ff = 2131952127;

    public static int res_7f130200 = 2131952128;

    public static int res_7f130204 = 2131952132;

    public static int res_7f130212 = 2131952146;

    public static int res_7f130214 = 2131952148;

    public static int res_7f130252 = 2131952210;

}
