package resources;

import com.transsion.theme.R;

/**
 * Layout ids, taken from R so they follow the build.
 */
public abstract class LayoutIds {
    public static int activityPalmPrev = R.layout.activity_palm_prev;
}
