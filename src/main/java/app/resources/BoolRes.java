package app.resources;

import com.transsion.theme.R;

/**
 * Flag ids (bool resources), taken from R so they follow the build.
 */
public abstract class BoolRes {
    public static int compactPraise = R.bool.compactPraise;
}
