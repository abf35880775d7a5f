/*
 * Holds resource ids as non-final public static ints: literals named by their hex value, and two
 * ids copied from R.layout of the imported R class when the class initializes.
 */
package app.resources3;

import com.transsion.theme.R;

public abstract class LayoutResIds {

    /**
     * 0x7F0D0000 is 2131558400; adding 0xC1 (193) gives 2131558593.
     */
    public static int res_7f0d00c1 = 2131558593;

    public static int res_7f0d00c6 = 2131558598;

    public static int res_7f0d00d0 = 2131558608;

    public static int res_7f0d00d1 = 2131558609;

    public static int res_7f0d00d2 = 2131558610;

    public static int res_7f0d00dd = 2131558621;

    public static int res_7f0d00de = 2131558622;

    public static int res_7f0d00df = 2131558623;

    public static int res_7f0d00e4 = 2131558628;

    public static int res_7f0d00e5 = 2131558629;

    public static int res_7f0d00e6 = 2131558630;

    public static int res_7f0d00e7 = 2131558631;

    public static int res_7f0d00e8 = 2131558632;

    public static int res_7f0d00e9 = 2131558633;

    public static int res_7f0d00eb = 2131558635;

    public static int res_7f0d00ee = 2131558638;

    public static int res_7f0d00ef = 2131558639;

    public static int res_7f0d00f0 = 2131558640;

    public static int res_7f0d00f1 = 2131558641;

    public static int res_7f0d0110 = 2131558672;

    public static int res_7f0d0111 = 2131558673;

    /**
     * These are copied from R.layout at class initialization, so they follow R's ids, unlike the
     * literal fields above.
     */
    public static int dateTimePickerDialog = R.layout.date_time_picker_dialog;
    public static int loadingDialog = R.layout.loading_dialog;
}
