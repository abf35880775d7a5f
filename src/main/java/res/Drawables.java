package res;

import com.transsion.theme.R;

/**
 * Drawable ids, taken from R so they follow the build.
 */
public abstract class Drawables {
    public static int xn_acc_ic_finish = R.drawable.xn_acc_ic_finish;
}
