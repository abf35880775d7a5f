/*
 * Content URI for the provider's theme table, plus the BaseColumns column names.
 */
package app.apps;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class ThemesUsingContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.transsion.xui_theme.theme.TecnoThemesUsingProvider/theme");
}
