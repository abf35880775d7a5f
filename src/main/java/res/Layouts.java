/*
 * Layout ids copied from R.layout into non-final static fields at class initialization. Each field
 * is named exactly like its layout resource, so renaming a layout file breaks the build here
 * rather than at inflation.
 */
package res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class Layouts {
    public static int account_activity_select_method = R.layout.account_activity_select_method;
    public static int account_activity_set_pwd = R.layout.account_activity_set_pwd;
    public static int account_activity_title = R.layout.account_activity_title;
    public static int account_activity_verify_pwd = R.layout.account_activity_verify_pwd;
    public static int xn_acc_activity_edit_address = R.layout.xn_acc_activity_edit_address;
    public static int xn_acc_activity_my_address = R.layout.xn_acc_activity_my_address;
}
