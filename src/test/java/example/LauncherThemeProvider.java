package example;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OS launcher's theme provider (content://<launcher>.SystemThemeContentProvider,
 * app/util/LauncherPackage.java), a host program: it records each call() the app makes, its method
 * and extras, and answers nothing, except the theme in use ({@link #usingTheme}) when a test set it.
 * With no ROM version set, the launcher is com.transsion.hilauncher.
 */
public class LauncherThemeProvider extends ContentProvider {
    public static final String AUTHORITY = "com.transsion.hilauncher.SystemThemeContentProvider";

    /** One call the app made: its method and extras. */
    public static final class Call {
        public final String method;
        public final Bundle extras;

        Call(String method, Bundle extras) {
            this.method = method;
            this.extras = extras;
        }
    }

    public static final List<Call> calls = new ArrayList<>();
    /** What the launcher answers to method_get_using_theme (theme_path, ...); null for none. */
    public static Bundle usingTheme;

    /** Registers the stand-in under the launcher's authority and forgets earlier calls. */
    public static void register() {
        synchronized (calls) {
            calls.clear();
        }
        usingTheme = null;
        Robolectric.buildContentProvider(LauncherThemeProvider.class).create(AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        synchronized (calls) {
            calls.add(new Call(method, extras));
        }
        return "method_get_using_theme".equals(method) ? usingTheme : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
