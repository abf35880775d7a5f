/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * The two string readers share one cached get Method, looked up on first use, while the int reader
 * looks up getInt on every call. Failures are swallowed: getProperty then yields an empty string,
 * and the other two return the caller's default.
 */
package app.recycler2;

import android.text.TextUtils;
import android.util.Log;

import app.util.DebugConfig;

import java.lang.reflect.Method;

public abstract class SystemPropertiesUtils {
	private static Method cachedGetMethod;

	public static String getProperty(String key){
		String ret="";   
		Class<?> systemPropertiesClass;  
		try {
			if(cachedGetMethod == null){
				systemPropertiesClass = Class.forName("android.os.SystemProperties");  
				cachedGetMethod = systemPropertiesClass.getMethod("get", String.class);
			}
			// A null result is replaced by an empty string, and ret starts out empty, so this
			// method never returns null.
			ret = (String)cachedGetMethod.invoke(null,key);
			if (DebugConfig.debugEnabled) Log.d("SystemProperties","SystemProperties ret is "+ret+",key is "+key);
			if(ret==null)
				ret = "";
		} catch (Exception e) {}
		return ret;
	}
	
	public static String getPropertyOrDefault(String key, String defaultValue) {
		String ret;
		Class<?> systemPropertiesClass;
		try {
			if (cachedGetMethod == null) {
				systemPropertiesClass = Class.forName("android.os.SystemProperties");
				cachedGetMethod = systemPropertiesClass.getMethod("get", String.class);
			}
			ret = (String) cachedGetMethod.invoke(null, key);
			if (DebugConfig.debugEnabled)
				Log.d("SystemProperties", "SystemProperties ret is " + ret + ",key is " + key);
			// An empty value counts as unset, so a property that exists but is empty also yields
			// defaultValue.
			if (TextUtils.isEmpty(ret)) {
				return defaultValue;
			}
		} catch (Exception e) {
			return defaultValue;
		}
		return ret;
	}

	public static int getIntProperty(String key, int defaultValue) {
		try {
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method getInt = systemPropertiesClass.getMethod("getInt", String.class, int.class);
			return (int) getInt.invoke(null, key, defaultValue);

		} catch (Exception e) {
			if (DebugConfig.debugEnabled)
				Log.e("SystemProperties", "SystemProperties.getInt error : " + e);
			return defaultValue;
		}
	}
}
