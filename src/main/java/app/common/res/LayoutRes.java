/*
 * Holds layout ids copied from R.layout when the class loads, for callers to inflate through these
 * fields; the fields are not final and can be reassigned.
 */
package app.common.res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class LayoutRes {
    /**
     * accountIdDialog and addressItem copy account_id_dialog and address_item; the other fields
     * keep their R name.
     */
    public static int accountIdDialog = R.layout.account_id_dialog;
    public static int activity_bind_list = R.layout.activity_bind_list;
    public static int activity_cloud_clear_data = R.layout.activity_cloud_clear_data;
    public static int activity_cloud_sync = R.layout.activity_cloud_sync;
    public static int activity_verify_phone = R.layout.activity_verify_phone;
    public static int addressItem = R.layout.address_item;
    public static int layout_bind_third_verify = R.layout.layout_bind_third_verify;
}
