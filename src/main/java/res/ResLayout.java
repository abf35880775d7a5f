package res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class ResLayout {
    public static int activityVerifyAccount = R.layout.activity_verify_account;
    public static int activityVerifyEmail = R.layout.activity_verify_email;
}
