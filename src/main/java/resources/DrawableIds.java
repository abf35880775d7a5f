package resources;

import com.transsion.theme.R;

/**
 * Drawable ids, taken from R so they follow the build.
 */
public abstract class DrawableIds {
    public static int defaultAvatar = R.drawable.default_avatar;
}
