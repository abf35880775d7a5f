package res;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class FeatureFlags {
    public static int authLayout = R.layout.auth_layout;
    public static int PRIVACY_LAYOUT = R.layout.privacy_layout;
}
