/*
 * Indexes from R.styleable for the LoginStyle attribute set, copied at class initialization. Each
 * is a position in the LoginStyle int array, read with a TypedArray getter after
 * obtainStyledAttributes was called with that same array. Used with a different array, an index
 * reads the wrong slot.
 */
package res;

import com.transsion.theme.R;

/**
 * Styleable arrays and their indexes, taken from R so they follow the build.
 */
public abstract class StyleableIndices {
    public static int LoginStyle_dialogLayout = R.styleable.LoginStyle_dialogLayout;
    public static int LoginStyle_firstPolicy = R.styleable.LoginStyle_firstPolicy;
    public static int LoginStyle_firstPolicyLink = R.styleable.LoginStyle_firstPolicyLink;
    public static int LoginStyle_hideActionBar = R.styleable.LoginStyle_hideActionBar;
    public static int LoginStyle_loginTitle = R.styleable.LoginStyle_loginTitle;
    public static int LoginStyle_secondPolicy = R.styleable.LoginStyle_secondPolicy;
    public static int LoginStyle_secondPolicyLink = R.styleable.LoginStyle_secondPolicyLink;
    public static int LoginStyle_showClose = R.styleable.LoginStyle_showClose;
    public static int LoginStyle_showHomeUp = R.styleable.LoginStyle_showHomeUp;
    public static int LoginStyle_thirdPolicy = R.styleable.LoginStyle_thirdPolicy;
    public static int LoginStyle_thirdPolicyLink = R.styleable.LoginStyle_thirdPolicyLink;
}
