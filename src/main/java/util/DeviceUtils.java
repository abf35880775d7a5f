package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Device facts the account module asks for: the device id sent with the key registration, system
 * properties, and whether an image crop screen exists.
 */
public abstract class DeviceUtils {

    /** The Android id of this device and user, or "" when there is none. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A boolean system property, or def when it is unset or can't be read. */
    public static boolean getSystemBoolean(Context context, String key, boolean def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method getBoolean = properties.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) getBoolean.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** True when no app takes the crop intent, so a picked image is used as it is. */
    public static boolean isCropUnsupported(Context context) {
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        return crop.resolveActivity(context.getPackageManager()) == null;
    }
}
