/*
 * Attribute resource ids from R.attr, copied at class initialization. These are the ids of the
 * attributes themselves, the kind Theme.resolveAttribute takes. They are not the positions used to
 * read a TypedArray; StyleableIndices holds those under LoginStyle_ names.
 */
package res;

import com.transsion.theme.R;

/**
 * Attribute ids, taken from R so they follow the build.
 */
public abstract class StyleableAttrs {
    public static int dialogLayout = R.attr.dialogLayout;
    public static int firstPolicy = R.attr.firstPolicy;
    public static int firstPolicyLink = R.attr.firstPolicyLink;
    public static int hideActionBar = R.attr.hideActionBar;
    public static int loginTitle = R.attr.loginTitle;
    public static int secondPolicy = R.attr.secondPolicy;
    public static int secondPolicyLink = R.attr.secondPolicyLink;
    public static int showClose = R.attr.showClose;
    public static int showHomeUp = R.attr.showHomeUp;
    public static int thirdPolicy = R.attr.thirdPolicy;
    public static int thirdPolicyLink = R.attr.thirdPolicyLink;
}
