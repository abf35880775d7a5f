/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or setter from the
 * simple class name of the default or value. The supported types are String, Integer, Boolean,
 * Float and Long. For any other type, getPreference returns null, and putPreference calls apply
 * but stores nothing. With a null context, reads return the default and writes are skipped.
 */
package app.recycler2;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceUtils {

	public static Object getPreference(Context context, String PREFS_NAME,
                                       String key, Object defaultValue) {
		// defaultValue must be non-null because its class picks the getter, and a null value
		// throws here. Example: passing 5 autoboxes to Integer, so getInt is used.
		String type = defaultValue.getClass().getSimpleName();
		if (context != null) {
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			if ("String".equals(type)) {
				return prefs.getString(key, (String) defaultValue);
			} else if ("Integer".equals(type)) {
				return prefs.getInt(key, (Integer) defaultValue);
			} else if ("Boolean".equals(type)) {
				return prefs.getBoolean(key, (Boolean) defaultValue);
			} else if ("Float".equals(type)) {
				return prefs.getFloat(key, (Float) defaultValue);
			} else if ("Long".equals(type)) {
				return prefs.getLong(key, (Long) defaultValue);
			}
		} else {
			if ("String".equals(type)) {
				return (String) defaultValue;
			} else if ("Integer".equals(type)) {
				return (Integer) defaultValue;
			} else if ("Boolean".equals(type)) {
				return (Boolean) defaultValue;
			} else if ("Float".equals(type)) {
				return (Float) defaultValue;
			} else if ("Long".equals(type)) {
				return (Long) defaultValue;
			}
		}
		return null;
	}

	public static void putPreference(Context context, String PREFS_NAME,
                                     String key, Object value) {
		if (context == null)
			return;
		
		String type = value.getClass().getSimpleName();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) value);
		}
		// apply updates the in-memory preferences at once and writes them to disk asynchronously,
		// so this method does not block.
		editor.apply();
	}

}
