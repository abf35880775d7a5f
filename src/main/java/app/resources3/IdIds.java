/*
 * Collects resource ids as public static int fields of an abstract class. Most are fixed literals
 * named by their hex spelling, and three are copied from R.id of the imported R class at class
 * initialization. No field is final, so a write to any field from elsewhere changes what every
 * later reader gets. The literal fields keep their numbers even if R is regenerated; only the
 * three R-backed fields pick up new ids.
 */
package app.resources3;

import com.transsion.theme.R;

public abstract class IdIds {

    /**
     * Hex check: 0x7F0A0000 is 2131361792, and adding 0x35C (860) gives 2131362652.
     */
    public static int res_7f0a035c = 2131362652;

    public static int res_7f0a035d = 2131362653;

    public static int res_7f0a035e = 2131362654;

    public static int res_7f0a035f = 2131362655;

    public static int res_7f0a0360 = 2131362656;

    public static int res_7f0a0361 = 2131362657;

    public static int res_7f0a0362 = 2131362658;

    public static int res_7f0a0363 = 2131362659;

    public static int res_7f0a0364 = 2131362660;

    public static int res_7f0a0365 = 2131362661;

    public static int res_7f0a0366 = 2131362662;

    public static int res_7f0a0367 = 2131362663;

    public static int res_7f0a0368 = 2131362664;

    public static int res_7f0a0369 = 2131362665;

    public static int res_7f0a036a = 2131362666;

    /**
     * There is no res_7f0a036b field, so this one follows res_7f0a036a (2131362666) with
     * 2131362668.
     */
    public static int res_7f0a036c = 2131362668;

    public static int res_7f0a036d = 2131362669;

    public static int res_7f0a036e = 2131362670;

    public static int res_7f0a036f = 2131362671;

    public static int res_7f0a0370 = 2131362672;

    public static int res_7f0a0371 = 2131362673;

    public static int res_7f0a0372 = 2131362674;

    public static int res_7f0a0373 = 2131362675;

    public static int res_7f0a0374 = 2131362676;

    public static int res_7f0a0375 = 2131362677;

    /**
     * From here to res_7f0a0596, two ascending runs are interleaved, one starting at 0x7F0A0381
     * and one at 0x7F0A00A8, so neighbouring fields can be far apart. For example, res_7f0a00a8 is
     * 2131361792 + 168 = 2131361960.
     */
    public static int res_7f0a0381 = 2131362689;

    public static int res_7f0a00a8 = 2131361960;

    public static int res_7f0a0382 = 2131362690;

    public static int res_7f0a00b0 = 2131361968;

    public static int res_7f0a0383 = 2131362691;

    public static int res_7f0a00b1 = 2131361969;

    public static int res_7f0a0390 = 2131362704;

    public static int res_7f0a00b2 = 2131361970;

    public static int res_7f0a0394 = 2131362708;

    public static int res_7f0a010a = 2131362058;

    public static int res_7f0a04e1 = 2131363041;

    public static int res_7f0a010e = 2131362062;

    public static int res_7f0a04e8 = 2131363048;

    public static int res_7f0a0110 = 2131362064;

    public static int res_7f0a04e9 = 2131363049;

    public static int res_7f0a01a7 = 2131362215;

    public static int res_7f0a04ef = 2131363055;

    public static int res_7f0a01b3 = 2131362227;

    public static int res_7f0a04f0 = 2131363056;

    public static int res_7f0a01f1 = 2131362289;

    public static int res_7f0a055d = 2131363165;

    public static int res_7f0a01f3 = 2131362291;

    public static int res_7f0a0596 = 2131363222;

    /**
     * After the interleaved part, the lower run continues alone up to res_7f0a035b (2131362651),
     * just below the first field's value.
     */
    public static int res_7f0a02aa = 2131362474;

    public static int res_7f0a02ae = 2131362478;

    public static int res_7f0a02c4 = 2131362500;

    public static int res_7f0a02ec = 2131362540;

    public static int res_7f0a02ef = 2131362543;

    public static int res_7f0a02f2 = 2131362546;

    public static int res_7f0a02f3 = 2131362547;

    public static int res_7f0a033c = 2131362620;

    public static int res_7f0a0346 = 2131362630;

    public static int res_7f0a034f = 2131362639;

    public static int res_7f0a0350 = 2131362640;

    public static int res_7f0a0351 = 2131362641;

    public static int res_7f0a0359 = 2131362649;

    public static int res_7f0a035a = 2131362650;

    public static int res_7f0a035b = 2131362651;

    /**
     * These three read R.id when the class is initialized instead of holding literals.
     */
    public static int dateTimePicker = R.id.dateTimePicker;
    public static int loadingMessage = R.id.loadingMessage;
    public static int loadingView = R.id.loadingView;
}
