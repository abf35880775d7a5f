package app.theme.resource;

import android.net.Uri;

/**
 * Content URI of the VideoShow usage provider.
 */
public abstract class VsInfoProvider {
    /**
     * Parsed once when the class loads and shared by every caller.
     */
    public static final Uri contentUri = Uri.parse("content://com.transsion.hitheme.VsUsingProvider/vsinfo");
}
