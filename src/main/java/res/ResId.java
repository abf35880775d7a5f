/*
 * View ids in camelCase, copied from R.id at class initialization. Some match other holders by
 * value: ResId.scrollView and ViewIds.scrollView both hold R.id.scrollView, and cancelButton
 * equals the cancelButton field of ViewIds in package resources.
 */
package res;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class ResId {
    public static int accountInput = R.id.accountInput;
    public static int cancelButton = R.id.cancelButton;
    public static int captchaInput = R.id.captchaInput;
    public static int captchaTag = R.id.captchaTag;
    public static int confirmButton = R.id.confirmButton;
    public static int emailInput = R.id.emailInput;
    public static int errorView = R.id.errorView;
    public static int navigationBar = R.id.navigationBar;
    public static int rootLayout = R.id.rootLayout;
    public static int scrollView = R.id.scrollView;
    public static int skipButton = R.id.skipButton;
    public static int skipHint = R.id.skipHint;
    public static int smsInput = R.id.smsInput;
    public static int titleText = R.id.titleText;
}
