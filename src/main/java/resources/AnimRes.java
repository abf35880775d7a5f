package resources;

import com.transsion.theme.R;

/**
 * Animation ids, taken from R so they follow the build.
 */
public abstract class AnimRes {
    public static int splashCover = R.anim.splash_cover;
}
